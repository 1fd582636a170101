package com.velmebex.express.ui;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface ExpressUiActivityInjector extends MaterialOrderActivity_GeneratedInjector {
  void injectMaterialOrderActivity(MaterialOrderActivity materialOrderActivity);
}
