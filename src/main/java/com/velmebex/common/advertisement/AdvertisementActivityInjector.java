package com.velmebex.common.advertisement;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface AdvertisementActivityInjector extends AdvertisementActivity_GeneratedInjector {
  void injectAdvertisementActivity(AdvertisementActivity advertisementActivity);
}
