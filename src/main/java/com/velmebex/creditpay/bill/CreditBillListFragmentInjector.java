/*
 * Declares one inject method for each of the six credit bill pages, so the fragment component that
 * takes this interface can inject any of them.
 */
package com.velmebex.creditpay.bill;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface CreditBillListFragmentInjector {
  /**
   * None of these six page classes has an injected field, so each method here has nothing to set.
   */
  void injectBillDetailedFragment(BillDetailedFragment billDetailedFragment);
  void injectCreditBillFragment(CreditBillFragment creditBillFragment);
  void injectCreditPayBillFragment(CreditPayBillFragment creditPayBillFragment);
  void injectHistoryCreditBillFragment(HistoryCreditBillFragment historyCreditBillFragment);
  void injectMonthBillFragment(MonthBillFragment monthBillFragment);
  void injectOverdueBillFragment(OverdueBillFragment overdueBillFragment);
}
