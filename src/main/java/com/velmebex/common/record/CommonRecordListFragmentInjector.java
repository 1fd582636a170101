package com.velmebex.common.record;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface CommonRecordListFragmentInjector {
}
