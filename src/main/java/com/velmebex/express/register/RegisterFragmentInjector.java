package com.velmebex.express.register;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface RegisterFragmentInjector extends RegisterFragment_GeneratedInjector {
}
