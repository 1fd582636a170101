package com.velmebex.express.email;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface EmailFragmentInjector extends EmailEditFragment_GeneratedInjector {
}
