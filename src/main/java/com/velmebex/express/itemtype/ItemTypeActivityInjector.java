package com.velmebex.express.itemtype;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface ItemTypeActivityInjector extends ItemTypeActivity_GeneratedInjector {
  void injectItemTypeActivity(ItemTypeActivity itemTypeActivity);
}
