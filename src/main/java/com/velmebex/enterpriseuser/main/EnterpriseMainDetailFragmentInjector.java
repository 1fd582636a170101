package com.velmebex.enterpriseuser.main;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface EnterpriseMainDetailFragmentInjector {
}
