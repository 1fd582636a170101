// Stand-in for the HMS map kit's SupportMapFragment: an empty view (where the map puts a shown info
// window); the map is handed to the callbacks on the main thread once asked for, centred on the device
// position the run set (if any).
package com.huawei.hms.maps;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import com.huawei.hms.location.DevicePosition;
import com.huawei.hms.maps.model.LatLng;

public class SupportMapFragment extends Fragment {
    private HuaweiMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                Location position = DevicePosition.get();
                map = new HuaweiMap(position == null ? new LatLng(0, 0)
                        : new LatLng(position.getLatitude(), position.getLongitude()));
            }
            map.view = (ViewGroup) getView();
            MapPick.shown(map);
            callback.onMapReady(map);
        });
    }
}
