package com.velmebex.express.record;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface RecordBaseFragmentInjector extends CAlterParcelFragment_GeneratedInjector,
    CMyReceiveOtherDeliveringParcelListFragment_GeneratedInjector,
    CMyReceiveOtherParcelListFragment_GeneratedInjector,
    CMyReceiveReceivedParcelListFragment_GeneratedInjector,
    CMyReceiverFragment_GeneratedInjector,
    CMySendFragment_GeneratedInjector,
    CParcelDetailFragment_GeneratedInjector,
    CParcelInfoFragment_GeneratedInjector,
    CParcelTaskDetailFragment_GeneratedInjector,
    CReceivePackageSearchFragment_GeneratedInjector,
    CRecordListFragment_GeneratedInjector,
    CRecordListIndexFragment_GeneratedInjector,
    CRouteFragment_GeneratedInjector,
    CUserMyParcelListFragment_GeneratedInjector,
    CUserMyReceivedParcelListFragment_GeneratedInjector,
    UpdateParcelFragment_GeneratedInjector {
}
