// Stand-in for the HMS location kit's LocationSettingsResponse: the answer of a passed settings check.
package com.huawei.hms.location;

public class LocationSettingsResponse {
    private final boolean locationUsable;

    LocationSettingsResponse(boolean locationUsable) {
        this.locationUsable = locationUsable;
    }

    public boolean isLocationUsable() {
        return locationUsable;
    }
}
