/*
 * Gathers this package's activity inject methods for the activity component. It extends six
 * generated injectors and declares one inject method for each of the same six activities.
 */
package com.velmebex.common.activity.delivery;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface DeliveryActivityInjector extends CallCourierActivity_GeneratedInjector,
    BatchPrintOrderActivity_GeneratedInjector, PrintOrderActivity_GeneratedInjector,
    DeliveryActivity_GeneratedInjector, IssueOrderActivity_GeneratedInjector, OrderHistoryActivity_GeneratedInjector {
  /**
   * Each method fills in the members of the activity it is given.
   */
  void injectBatchPrintOrderActivity(BatchPrintOrderActivity batchPrintOrderActivity);
  void injectCallCourierActivity(CallCourierActivity callCourierActivity);
  void injectDeliveryActivity(DeliveryActivity deliveryActivity);
  void injectIssueOrderActivity(IssueOrderActivity issueOrderActivity);
  void injectOrderHistoryActivity(OrderHistoryActivity orderHistoryActivity);
  void injectPrintOrderActivity(PrintOrderActivity printOrderActivity);
}
