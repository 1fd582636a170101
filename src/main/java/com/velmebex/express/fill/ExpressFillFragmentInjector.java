package com.velmebex.express.fill;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface ExpressFillFragmentInjector extends CFillFragment_GeneratedInjector {
}
