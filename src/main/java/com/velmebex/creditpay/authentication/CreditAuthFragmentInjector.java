package com.velmebex.creditpay.authentication;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface CreditAuthFragmentInjector {
}
