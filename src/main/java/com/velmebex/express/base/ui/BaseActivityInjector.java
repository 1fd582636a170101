package com.velmebex.express.base.ui;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface BaseActivityInjector extends UserShellActivity_GeneratedInjector {
  void injectUserShellActivity(UserShellActivity userShellActivity);
}
