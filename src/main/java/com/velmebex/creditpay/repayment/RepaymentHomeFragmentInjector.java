package com.velmebex.creditpay.repayment;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface RepaymentHomeFragmentInjector {
}
