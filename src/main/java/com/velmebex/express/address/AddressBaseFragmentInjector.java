package com.velmebex.express.address;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface AddressBaseFragmentInjector extends AddressListFragment_GeneratedInjector,
    AddressManageFragment_GeneratedInjector,
    AddressSupplierFragment_GeneratedInjector,
    AddressUpdateFragment_GeneratedInjector,
    CChooseReceiverFragment_GeneratedInjector,
    DeliverAddressSupplierFragment_GeneratedInjector,
    ReceiverAddressFragment_GeneratedInjector,
    ReceiverAddressSupplierFragment_GeneratedInjector,
    UpdateReceiverAddressSupplierFragment_GeneratedInjector {
}
