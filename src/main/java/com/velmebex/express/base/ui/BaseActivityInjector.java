package com.velmebex.express.base.ui;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface BaseActivityInjector {
  void injectUserShellActivity(UserShellActivity userShellActivity);
}
