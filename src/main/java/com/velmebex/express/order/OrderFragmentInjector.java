package com.velmebex.express.order;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface OrderFragmentInjector extends AddInsuranceFragment_GeneratedInjector {
}
