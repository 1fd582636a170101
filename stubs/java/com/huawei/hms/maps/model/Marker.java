// Stand-in for the HMS map kit's Marker: a pin on the map with its title and info window.
package com.huawei.hms.maps.model;

public final class Marker {
    /** What a marker reports to its map (the map is not a model class). */
    public interface Host {
        void onRemoved(Marker marker);

        void onShowInfoWindow(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private boolean removed;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void remove() {
        removed = true;
        host.onRemoved(this);
    }

    public void showInfoWindow() {
        if (!removed) {
            host.onShowInfoWindow(this);
        }
    }
}
