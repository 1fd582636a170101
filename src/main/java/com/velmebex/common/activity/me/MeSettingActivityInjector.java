package com.velmebex.common.activity.me;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface MeSettingActivityInjector extends SettingActivity_GeneratedInjector {
}
