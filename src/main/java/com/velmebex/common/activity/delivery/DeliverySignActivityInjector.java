package com.velmebex.common.activity.delivery;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface DeliverySignActivityInjector {
}
