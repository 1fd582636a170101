package com.velmebex.express.placeorder;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface PlaceOrderActivityInjector {
  void injectFillOrderActivity(FillOrderActivity fillOrderActivity);
}
