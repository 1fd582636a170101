package com.velmebex.express.parcel.query.ui;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface ParcelQueryListFragmentInjector {
}
