package com.velmebex.express.problematic;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface ProblematicDetailFragmentInjector {
}
