package com.velmebex.enterpriseuser.receiveradderess;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface ReceiverAddressBaseFragmentInjector extends AddReceiverFragment_GeneratedInjector,
    AddressFillFragment_GeneratedInjector,
    BAddressBookFragment_GeneratedInjector,
    BChooseReceiverFragment_GeneratedInjector,
    UpdateReceiverAddressFragment_GeneratedInjector {
}
