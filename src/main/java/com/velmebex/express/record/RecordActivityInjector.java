package com.velmebex.express.record;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface RecordActivityInjector {
}
