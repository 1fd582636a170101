package com.velmebex.creditpay;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface CreditHomeActivityInjector {
}
