package com.velmebex.express.ui;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface ExpressUiFragmentInjector extends MaterialDetailFragment_GeneratedInjector,
    MaterialListFragment_GeneratedInjector,
    MaterialOrderFragment_GeneratedInjector,
    MaterialRecordListFragment_GeneratedInjector,
    OrderSuccessFragment_GeneratedInjector {
}
