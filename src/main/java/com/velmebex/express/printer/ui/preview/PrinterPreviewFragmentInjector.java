package com.velmebex.express.printer.ui.preview;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface PrinterPreviewFragmentInjector extends PrintPreviewSeniorFragment_GeneratedInjector {
}
