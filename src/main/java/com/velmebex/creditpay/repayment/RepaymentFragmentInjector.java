package com.velmebex.creditpay.repayment;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface RepaymentFragmentInjector {
  void injectRepaymentCode711Fragment(RepaymentCode711Fragment repaymentCode711Fragment);
  void injectRepaymentCodeFragment(RepaymentCodeFragment repaymentCodeFragment);
  void injectRepaymentFragment(RepaymentFragment repaymentFragment);
}
