package com.velmebex.express.order.print;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface OrderPrintListFragmentInjector {
}
