package com.velmebex.express.person;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface PersonFragmentInjector extends PersonalFragment_GeneratedInjector {
}
