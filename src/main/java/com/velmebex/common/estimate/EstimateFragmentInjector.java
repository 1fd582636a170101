package com.velmebex.common.estimate;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface EstimateFragmentInjector extends StandardPriceFragment_GeneratedInjector {
}
