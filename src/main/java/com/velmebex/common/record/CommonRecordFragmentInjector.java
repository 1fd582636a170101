package com.velmebex.common.record;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface CommonRecordFragmentInjector extends MyOtherParcelListFragment_GeneratedInjector,
    MyParcelListFragment_GeneratedInjector,
    MyReceivedParcelListFragment_GeneratedInjector {
}
