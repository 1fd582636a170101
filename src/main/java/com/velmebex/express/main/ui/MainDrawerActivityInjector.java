package com.velmebex.express.main.ui;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface MainDrawerActivityInjector {
}
