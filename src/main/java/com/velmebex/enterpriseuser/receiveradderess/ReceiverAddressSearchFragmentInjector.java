package com.velmebex.enterpriseuser.receiveradderess;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface ReceiverAddressSearchFragmentInjector {
}
