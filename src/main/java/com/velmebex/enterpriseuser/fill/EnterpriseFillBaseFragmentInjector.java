package com.velmebex.enterpriseuser.fill;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface EnterpriseFillBaseFragmentInjector extends BFillFragment_GeneratedInjector,
    BaseFillFeeCalcFragment_GeneratedInjector,
    BaseFillFragment_GeneratedInjector,
    FillFragment_GeneratedInjector {
}
