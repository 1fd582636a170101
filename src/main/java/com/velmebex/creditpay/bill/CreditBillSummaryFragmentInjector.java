package com.velmebex.creditpay.bill;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface CreditBillSummaryFragmentInjector {
}
