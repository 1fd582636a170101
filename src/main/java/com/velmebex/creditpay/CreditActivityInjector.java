package com.velmebex.creditpay;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface CreditActivityInjector extends CreditPayShellActivity_GeneratedInjector {
  void injectCreditPayShellActivity(CreditPayShellActivity creditPayShellActivity);
  void injectFullscreenActivity(FullscreenActivity fullscreenActivity);
}
