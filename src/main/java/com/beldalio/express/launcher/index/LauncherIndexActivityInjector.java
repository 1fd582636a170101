package com.beldalio.express.launcher.index;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface LauncherIndexActivityInjector extends LoginActivity_GeneratedInjector {
}
