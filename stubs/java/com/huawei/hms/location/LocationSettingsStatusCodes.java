// Stand-in for the HMS location kit's LocationSettingsStatusCodes: why a settings check failed.
package com.huawei.hms.location;

public final class LocationSettingsStatusCodes {
    /** The user can change the settings in a dialog. */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The settings cannot be changed to serve the request (location is off). */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
