package com.velmebex.common.invoice;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface InvoiceActivityInjector extends InvoiceActivity_GeneratedInjector {
}
