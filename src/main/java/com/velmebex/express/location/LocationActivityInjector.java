package com.velmebex.express.location;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface LocationActivityInjector extends RequestLocationPermissionActivity_GeneratedInjector {
}
