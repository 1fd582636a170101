package com.velmebex.common;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface CommonFragmentBaseInjector extends CodApplyFragment_GeneratedInjector,
    DeliveryFragment_GeneratedInjector,
    HomeFragment_GeneratedInjector,
    TypeAndWeightFragment_GeneratedInjector {
}
