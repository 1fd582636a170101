package com.velmebex.creditpay.authentication;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface CreditAuthBaseFragmentInjector {
  void injectAuthenticationFragment(AuthenticationFragment authenticationFragment);
  void injectBiopsyFragment(BiopsyFragment biopsyFragment);
  void injectFirstStepFragment(FirstStepFragment firstStepFragment);
  void injectSecondStepFragment(SecondStepFragment secondStepFragment);
  void injectThirdStepFragment(ThirdStepFragment thirdStepFragment);
}
