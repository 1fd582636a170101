// Stand-in for the HMS map kit's HuaweiMap (this machine has no map service): a map that draws nothing
// but keeps its camera (centre and zoom), its markers and its listeners. Moving the camera, in code or
// by the run (MapPick), reports a camera move and then the camera at rest, on the main thread; a shown
// info window (the app's adapter view, put on the map's view) can be tapped, by a click or by the run
// (MapPick.tapInfoWindow).
package com.huawei.hms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.List;

public final class HuaweiMap {
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private float zoom = 10f;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    /** The map's view (SupportMapFragment's), where a shown info window is put. */
    ViewGroup view;

    HuaweiMap(LatLng cameraTarget) {
        this.cameraTarget = cameraTarget;
    }

    LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.target != null) {
            moveTo(update.target, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
    }

    /** The camera moves to target (by code or by the user's drag), then comes to rest. */
    void moveTo(LatLng target, int reason) {
        cameraTarget = target;
        handler.post(() -> {
            if (cameraMoveStartedListener != null) {
                cameraMoveStartedListener.onCameraMoveStarted(reason);
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(new Marker.Host() {
            @Override
            public void onRemoved(Marker removed) {
                markers.remove(removed);
                if (infoWindowMarker == removed) {
                    infoWindowMarker = null;
                    if (view != null) {
                        view.removeAllViews();
                    }
                }
            }

            @Override
            public void onShowInfoWindow(Marker shown) {
                infoWindowMarker = shown;
                View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(shown);
                if (window != null && view != null) {
                    view.removeAllViews();
                    window.setOnClickListener(v -> tapInfoWindow());
                    view.addView(window);
                }
            }
        }, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The marker whose info window shows, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The user taps the shown info window; false when none shows. */
    boolean tapInfoWindow() {
        if (infoWindowMarker == null || infoWindowClickListener == null) {
            return false;
        }
        infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        return true;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
