// Stand-in for the device's position source behind the HMS location kit (this machine has none): the run
// (the start host or a test) sets the position here; null means location is off, and the kit then
// refuses the settings check and has no last location.
package com.huawei.hms.location;

import android.location.Location;

public final class DevicePosition {
    private static volatile Location current;

    private DevicePosition() {
    }

    public static void set(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        current = location;
    }

    public static void clear() {
        current = null;
    }

    public static Location get() {
        return current;
    }
}
