package com.velmebex.creditpay.result;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface CreditResultFragmentInjector {
  void injectFcpScanResultFragment(FcpScanResultFragment fcpScanResultFragment);
  void injectRepaymentSuccessFragment(RepaymentSuccessFragment repaymentSuccessFragment);
}
