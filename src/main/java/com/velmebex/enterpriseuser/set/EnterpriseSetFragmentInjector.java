package com.velmebex.enterpriseuser.set;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface EnterpriseSetFragmentInjector {
}
