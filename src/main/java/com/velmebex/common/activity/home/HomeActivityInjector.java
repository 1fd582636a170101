package com.velmebex.common.activity.home;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface HomeActivityInjector extends CheckPriceActivity_GeneratedInjector, CodApplyActivity_GeneratedInjector,
    CompensationActivity_GeneratedInjector {
  void injectCheckPriceActivity(CheckPriceActivity checkPriceActivity);
  void injectCodApplyActivity(CodApplyActivity codApplyActivity);
  void injectCompensationActivity(CompensationActivity compensationActivity);
}
