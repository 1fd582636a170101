package com.velmebex.common.activity.me;

/** Inject methods that the app's activity component (HiltComponents.ActivityComponent) takes from this package. */
public interface MeActivityInjector extends AddressListActivity_GeneratedInjector,
    WarehouseActivity_GeneratedInjector {
  void injectAddressListActivity(AddressListActivity addressListActivity);
  void injectSettingActivity(SettingActivity settingActivity);
  void injectWarehouseActivity(WarehouseActivity warehouseActivity);
}
