package com.beldalio.express.launcher;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface LauncherFragmentInjector extends WelcomeFragment_GeneratedInjector {
}
