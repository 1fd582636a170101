package com.velmebex.common.invoice;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface InvoiceDetailFragmentInjector extends EditInvoiceFragment_GeneratedInjector,
    InvoiceApplyFragment_GeneratedInjector,
    InvoiceFragment_GeneratedInjector,
    InvoiceTitleFragment_GeneratedInjector {
}
