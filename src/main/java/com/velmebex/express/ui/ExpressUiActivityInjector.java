package com.velmebex.express.ui;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface ExpressUiActivityInjector {
  void injectMaterialOrderActivity(MaterialOrderActivity materialOrderActivity);
}
