package com.velmebex.express.parcel.query.ui;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface ParcelQueryActivityInjector extends ParcelQueryActivity_GeneratedInjector {
}
