package com.beldalio.express.launcher;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface LauncherActivityInjector extends WelcomeActivity_GeneratedInjector {
}
