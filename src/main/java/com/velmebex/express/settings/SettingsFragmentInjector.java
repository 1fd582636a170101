package com.velmebex.express.settings;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface SettingsFragmentInjector extends PrivacyManagerFragment_GeneratedInjector,
    SettingsFragment_GeneratedInjector {
}
