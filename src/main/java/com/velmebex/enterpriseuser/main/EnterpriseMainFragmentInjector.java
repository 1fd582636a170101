package com.velmebex.enterpriseuser.main;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface EnterpriseMainFragmentInjector extends BDeliveryFragment_GeneratedInjector,
    BDeliveryIndexFragment_GeneratedInjector,
    BHomeFragment_GeneratedInjector,
    BIDBarcodeFragment_GeneratedInjector {
}
