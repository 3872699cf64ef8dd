/*
 * Stand-in for the maps SDK's map: keeps camera, markers and listeners in a plain view; markers are image
 * views placed by a Web-Mercator projection (256 dp world at zoom 0), a tap on one shows its info window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Unlike the library's map, no tiles are drawn: markers and the single info window are child views
 * shifted by translation. animateCamera jumps at once and calls the camera listener synchronously.
 * My location is reported once, from the first enabled provider with a last known fix, after both
 * the flag and the listener are set. Projection scales the world by 256 times 2 to the power of
 * zoom: at the default zoom of 2 it is 1024 dp wide, so a marker at longitude 90 lands at 768,
 * which is 256 dp right of a camera at 0. Before layout, the visible region assumes a 256 dp
 * square.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final FrameLayout mView;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private int mMarkerCount;
    private View mInfoWindow;
    private boolean mMyLocationEnabled;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnCameraChangeListener mCameraListener;
    private OnMyLocationChangeListener mMyLocationListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;

    GoogleMap(FrameLayout view) {
        mView = view;
        view.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> placeAll());
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        reportMyLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationListener = listener;
        reportMyLocation();
    }

    public void animateCamera(CameraPosition update) {
        mCamera = update;
        placeAll();
        if (mCameraListener != null) {
            mCameraListener.onCameraChange(mCamera);
        }
    }

    public Projection getProjection() {
        boolean sized = mView.getWidth() > 0 && mView.getHeight() > 0;
        double w = sized ? mView.getWidth() / density() : 256;
        double h = sized ? mView.getHeight() / density() : 256;
        double[] c = toPoint(mCamera.target);
        return new Projection(new VisibleRegion(new LatLngBounds(
                toLatLng(c[0] - w / 2, c[1] + h / 2), toLatLng(c[0] + w / 2, c[1] - h / 2))));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + mMarkerCount++, options.getPosition());
        ImageView view = new ImageView(mView.getContext());
        view.setImageBitmap(options.getIcon().getBitmap());
        view.setContentDescription(options.getTitle());
        view.setOnClickListener(v -> marker.showInfoWindow());
        add(view, marker.getPosition());
        return marker;
    }

    /** Called by Marker.showInfoWindow(): shows the adapter's window (or contents) at the marker. */
    public void showInfoWindow(Marker marker) {
        View window = mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = mInfoWindowAdapter.getInfoContents(marker);
        }
        mView.removeView(mInfoWindow);
        mInfoWindow = window;
        window.setOnClickListener(v -> {
            if (mInfoWindowClickListener != null) {
                mInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        add(window, marker.getPosition());
    }

    private void add(View view, LatLng position) {
        view.setTag(position);
        mView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        place(view, position);
    }

    private void placeAll() {
        for (int i = 0; i < mView.getChildCount(); i++) {
            place(mView.getChildAt(i), (LatLng) mView.getChildAt(i).getTag());
        }
    }

    private void place(View view, LatLng position) {
        double[] p = toPoint(position);
        double[] c = toPoint(mCamera.target);
        view.setTranslationX((float) ((p[0] - c[0]) * density() + mView.getWidth() / 2f));
        view.setTranslationY((float) ((p[1] - c[1]) * density() + mView.getHeight() / 2f));
    }

    private float density() {
        return mView.getResources().getDisplayMetrics().density;
    }

    private double scale() {
        return 256 * Math.pow(2, mCamera.zoom);
    }

    private double[] toPoint(LatLng ll) {
        double sin = Math.sin(Math.toRadians(ll.latitude));
        return new double[]{(ll.longitude + 180) / 360 * scale(),
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale()};
    }

    private LatLng toLatLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale())))),
                x / scale() * 360 - 180);
    }

    private void reportMyLocation() {
        if (!mMyLocationEnabled || mMyLocationListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            LocationManager lm = (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    mMyLocationListener.onMyLocationChange(location);
                    return;
                }
            }
        });
    }
}
