package com.velmebex.common.receipt;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface ReceiptFragmentInjector extends ElectronicReceiptFragment_GeneratedInjector {
}
