package com.velmebex.enterpriseuser.fill;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface EnterpriseFillListFragmentInjector {
}
