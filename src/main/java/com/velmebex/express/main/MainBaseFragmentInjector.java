package com.velmebex.express.main;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface MainBaseFragmentInjector extends CDeliveryFragment_GeneratedInjector,
    CDeliveryIndexFragment_GeneratedInjector,
    CHomeFragment_GeneratedInjector,
    DeliveryIndexFragment_GeneratedInjector,
    IDBarcodeFragment_GeneratedInjector,
    MineHomeFragment_GeneratedInjector {
}
