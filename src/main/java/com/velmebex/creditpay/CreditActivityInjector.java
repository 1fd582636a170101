package com.velmebex.creditpay;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface CreditActivityInjector {
  void injectCreditPayShellActivity(CreditPayShellActivity creditPayShellActivity);
  void injectFullscreenActivity(FullscreenActivity fullscreenActivity);
}
