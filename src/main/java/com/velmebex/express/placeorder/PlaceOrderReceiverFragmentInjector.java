package com.velmebex.express.placeorder;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface PlaceOrderReceiverFragmentInjector {
}
