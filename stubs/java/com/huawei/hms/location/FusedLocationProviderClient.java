// Stand-in for the HMS location kit's FusedLocationProviderClient: it hands out the position the run has
// set (DevicePosition). A request delivers that position once on the request's looper (while the
// callback is still registered); the last location is that position, or null when none is set.
package com.huawei.hms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderClient {
    private static final Set<LocationCallback> registered = Collections.newSetFromMap(new ConcurrentHashMap<>());

    FusedLocationProviderClient() {
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(DevicePosition.get());
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        registered.add(callback);
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(() -> {
            Location position = DevicePosition.get();
            if (position != null && registered.contains(callback)) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(position)));
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        registered.remove(callback);
        return Tasks.forResult(null);
    }
}
