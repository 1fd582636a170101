package com.velmebex.express.order.batch;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface BatchOrderFragmentInjector {
}
