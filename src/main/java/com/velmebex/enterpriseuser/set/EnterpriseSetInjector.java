package com.velmebex.enterpriseuser.set;

/** Inject methods that the app's fragment component (HiltComponents.FragmentComponent) takes from this package. */
public interface EnterpriseSetInjector extends BSettingFragment_GeneratedInjector,
    KAMineHomeFragment_GeneratedInjector {
}
