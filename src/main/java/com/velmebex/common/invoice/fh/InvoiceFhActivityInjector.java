package com.velmebex.common.invoice.fh;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface InvoiceFhActivityInjector extends FhInvoiceActivity_GeneratedInjector {
}
