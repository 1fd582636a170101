package com.velmebex.creditpay.result;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface CreditResultDetailFragmentInjector {
}
