// Stand-in for the HMS map kit's Projection: the stand-in map draws nothing, so every screen point
// stands for the camera's centre (where the run has moved the map, see MapPick).
package com.huawei.hms.maps;

import android.graphics.Point;
import com.huawei.hms.maps.model.LatLng;

public final class Projection {
    private final HuaweiMap map;

    Projection(HuaweiMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return map.getCameraTarget();
    }
}
