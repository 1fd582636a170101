package com.velmebex.express.main.ui;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface MainActivityInjector extends BMainActivity_GeneratedInjector,
    MainActivity_GeneratedInjector,
    UserMainActivity_GeneratedInjector {
}
