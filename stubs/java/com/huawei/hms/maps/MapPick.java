// Part of the HMS map kit stand-in, for the run (the start host or a test): what a user does on the
// shown map. The map's first centre is the device position the run set (DevicePosition), else 0,0.
package com.huawei.hms.maps;

import com.huawei.hms.maps.model.LatLng;

public final class MapPick {
    private static HuaweiMap current;

    private MapPick() {
    }

    static void shown(HuaweiMap map) {
        current = map;
    }

    /** The map last made ready, or null. */
    public static HuaweiMap current() {
        return current;
    }

    /** The user drags the map so that its centre (the pin) is at latitude, longitude. */
    public static void dragTo(double latitude, double longitude) {
        if (current != null) {
            current.moveTo(new LatLng(latitude, longitude), HuaweiMap.OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    /** The user taps the info window of the shown marker; false when none shows. */
    public static boolean tapInfoWindow() {
        return current != null && current.tapInfoWindow();
    }
}
