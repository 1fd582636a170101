// Stand-in for the HMS map kit's BitmapDescriptor: the image a marker is drawn with (a drawable id).
package com.huawei.hms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
