package com.velmebex.express.address;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface AddressListFragmentInjector {
}
