package com.velmebex.common.huaweisearch;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface HuaweiSearchActivityInjector {
  void injectHuaWeiActivity(HuaWeiActivity huaWeiActivity);
}
