package com.velmebex.common.advertisement;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface AdvertisementFragmentInjector extends AdvertisementFragment_GeneratedInjector {
}
