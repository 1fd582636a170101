package com.velmebex.express.placeorder;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface PlaceOrderActivityInjector extends FillOrderActivity_GeneratedInjector {
  void injectFillOrderActivity(FillOrderActivity fillOrderActivity);
}
