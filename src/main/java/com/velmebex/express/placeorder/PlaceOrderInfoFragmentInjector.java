package com.velmebex.express.placeorder;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface PlaceOrderInfoFragmentInjector extends BPackageAgainSendFillFragment_GeneratedInjector,
    BReceiverAlterFillFragment_GeneratedInjector,
    BReceiverFillFragment_GeneratedInjector,
    BUserDeliveryFragment_GeneratedInjector,
    BasePlaceOrderFragment_GeneratedInjector,
    CReceiverAlterFillFragment_GeneratedInjector,
    CReceiverFillFragment_GeneratedInjector,
    CUserDeliveryFragment_GeneratedInjector,
    FruitMaterialFragment_GeneratedInjector,
    NewDeliveryFragment_GeneratedInjector,
    PackageAgainSendFillFragment_GeneratedInjector,
    PrintOrderServiceFragment_GeneratedInjector,
    ServiceAndChargeFragment_GeneratedInjector {
}
