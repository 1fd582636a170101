package com.velmebex.common.invoice.fh;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface InvoiceFhDetailFragmentInjector {
}
