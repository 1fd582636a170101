// Stand-in for the HMS location kit's SettingsClient: the check passes while the run has set a device
// position (DevicePosition), and is refused as SETTINGS_CHANGE_UNAVAILABLE while it has none.
package com.huawei.hms.location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.huawei.hms.common.ApiException;

public class SettingsClient {
    SettingsClient() {
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (DevicePosition.get() == null) {
            return Tasks.forException(new ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                    "location is off"));
        }
        return Tasks.forResult(new LocationSettingsResponse(true));
    }
}
