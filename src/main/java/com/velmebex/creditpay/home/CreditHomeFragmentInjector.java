package com.velmebex.creditpay.home;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface CreditHomeFragmentInjector extends CreditPayHomeFragment_GeneratedInjector {
}
