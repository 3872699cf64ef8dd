/* Stand-in for the maps SDK: a marker on its map. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final GoogleMap mMap;
    private final String mId;
    /**
     * Fixed here; SDK markers can move via setPosition.
     */
    private final LatLng mPosition;

    public Marker(GoogleMap map, String id, LatLng position) {
        mMap = map;
        mId = id;
        mPosition = position;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }
}
