// Stand-in for the HMS location kit's LocationCallback: receives the updates of a location request.
package com.huawei.hms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
