package com.beldalio.express.launcher.index;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface LauncherIndexFragmentInjector extends AppIndexFragment_GeneratedInjector {
}
