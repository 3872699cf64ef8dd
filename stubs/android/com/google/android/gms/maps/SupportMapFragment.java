/* Stand-in for the maps SDK's map fragment: a plain view whose map is handed out once the view exists. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> mCallbacks = new ArrayList<>();
    private GoogleMap mMap;

    /**
     * Neither a main-thread check nor a null check here, unlike the SDK, which throws for both.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        mCallbacks.add(callback);
        deliverMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        mMap = new GoogleMap(view);
        deliverMap();
        return view;
    }

    private void deliverMap() {
        if (mMap != null) {
            GoogleMap map = mMap;
            for (OnMapReadyCallback callback : mCallbacks) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
            }
            mCallbacks.clear();
        }
    }
}
