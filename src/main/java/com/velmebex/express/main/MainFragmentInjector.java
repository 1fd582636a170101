package com.velmebex.express.main;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface MainFragmentInjector {
}
