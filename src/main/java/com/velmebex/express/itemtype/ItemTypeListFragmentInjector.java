package com.velmebex.express.itemtype;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface ItemTypeListFragmentInjector {
}
