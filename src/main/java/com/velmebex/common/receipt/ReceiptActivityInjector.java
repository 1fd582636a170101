package com.velmebex.common.receipt;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface ReceiptActivityInjector extends ElectronicReceiptActivity_GeneratedInjector {
}
