package com.velmebex.express.location;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface LocationFragmentInjector extends LocationConfirmFragment_GeneratedInjector,
    LocationConfirmFragmentHw_GeneratedInjector {
}
