// Stand-in for the Places SDK's Place (com.google.android.libraries.places, not served here): a place
// the user picked, of which the app reads only where it is.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
