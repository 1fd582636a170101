package com.velmebex.express.printer.ui;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface PrinterActivityInjector extends PrintMainActivity_GeneratedInjector {
}
