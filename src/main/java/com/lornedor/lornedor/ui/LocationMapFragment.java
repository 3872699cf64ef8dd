/*
 * Shows stores on a map around the camera. onCreate sets up a headless ServiceFragment, a
 * debounced request runnable and the caches, then asks for the map; onMapReady installs the info
 * window adapter and the camera, location and info window listeners. Each camera move stores the
 * centre and visible bounds and, 500 ms after the moves stop, asks the service for the spots in
 * that region. The service calls back onSuccess, which adds one marker per store, either at once
 * with the default icon or after its icon downloads. Clicking an info window opens the store's
 * local URL in WebviewActivity.
 */
package com.lornedor.lornedor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.service.data.FailResponse;
import com.lornedor.lornedor.service.data.ListSpotsResponse;
import com.lornedor.lornedor.service.data.Store;
import com.lornedor.lornedor.ui.dialogs.OkDialogFragment;
import com.lornedor.lornedor.utils.ErrorUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import retrofit.RetrofitError;

public class LocationMapFragment extends SupportMapFragment
        implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener,
            GoogleMap.OnMyLocationChangeListener, GoogleMap.OnInfoWindowClickListener,
            ServiceFragment.ServiceFragmentListener<ListSpotsResponse> {

    /**
     * Options turn the compass off and allow rotate and tilt gestures, and travel in the fragment
     * arguments under MapOptions.
     */
    public static LocationMapFragment newInstance() {
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(true)
                .tiltGesturesEnabled(true);

        LocationMapFragment f = new LocationMapFragment();

        Bundle args = new Bundle();
        args.putParcelable("MapOptions", options);
        f.setArguments(args);

        return f;
    }

    private GoogleMap mMap;
    private BaseActivity mBaseActivity;
    /**
     * Marker ids whose thumbnail has loaded once, so later renders of the same info window load it
     * without a callback.
     */
    private Set<String> mMarkerLoadedImages;
    /**
     * Marker id to store, filled wherever a marker is added and read by the info window adapter
     * and the click handler.
     */
    private HashMap<String, Store> mMarkerStores;
    /**
     * Store ids already given a marker, used to drop repeats across requests.
     */
    private Set<Integer> mMarkedStoreIds;
    /**
     * Last camera centre and visible bounds, read by mUpdateSpots when it runs rather than when
     * posted.
     */
    private LatLng mMyLocation, mCurrentSW, mCurrentNE, mCurrentLL;
    private Handler mHandler;
    private Runnable mUpdateSpots;
    private ServiceFragment<ListSpotsResponse> mServiceFragment;
    private OkDialogFragment mFailDialogFragment;
    /**
     * Downloaded marker icons by URL, already scaled to the default marker's size, written from
     * the download tasks.
     */
    private HashMap<String, Bitmap> mUrlMarcadores;
    /**
     * Default marker bitmap; its size also fixes the size of downloaded icons.
     */
    private Bitmap mBitmapLorneDor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must be a BaseActivity or this cast throws.
        mBaseActivity = (BaseActivity)getActivity();

        mUpdateSpots = new Runnable() {
            @Override
            public void run() {
                mBaseActivity.setLoading(true);
                mServiceFragment.listSpots(mCurrentLL, mCurrentSW, mCurrentNE);
            }
        };

        mFailDialogFragment = OkDialogFragment.newInstance(
                R.string.connection_failed, R.string.connection_failed_message);

        FragmentManager fm = getFragmentManager();
        // On first creation the service fragment is added with this as target; after recreation
        // the fragment manager's restored instance under the tag service is reused.
        if (savedInstanceState == null) {
            mServiceFragment = new ServiceFragment<>();
            mServiceFragment.setTargetFragment(this, 0);
            fm.beginTransaction()
                    .add(mServiceFragment, "service")
                    .commit();
        } else {
            mServiceFragment =
                    (ServiceFragment<ListSpotsResponse>)fm.findFragmentByTag("service");
        }

        mMarkerStores = new HashMap<>();
        mMarkedStoreIds = new HashSet<>();
        mMarkerLoadedImages = new HashSet<>();
        mUrlMarcadores = new HashMap<>();
        mHandler = new Handler();

        mBitmapLorneDor = BitmapFactory.decodeResource(this.getResources(), R.drawable.marker);

        // Every field above is set before this call, since onMapReady and the listeners it
        // installs read them.
        getMapAsync(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        Toolbar toolbar = mBaseActivity.getActionBarToolbar();
        if (toolbar != null) {
            // setElevation exists only from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(0);
            }
        }

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // A second ready callback is ignored so the listeners and adapter are installed once.
        if (mMap != null) {
            return;
        }

        final LayoutInflater inflater = LayoutInflater.from(mBaseActivity);

        mMap = map;

        // Loading stays on until the first location fix or a spots response ends it.
        mBaseActivity.setLoading(true);

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and asks getInfoContents for the
                // inside.
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {

                // The map draws the info window as a still image, so a thumbnail that arrives
                // later only shows once showInfoWindow redraws it; the loaded-id set stops that
                // redraw from starting another callback and looping.
                View v = inflater.inflate(R.layout.map_info_window, null);

                Store store = mMarkerStores.get(marker.getId());

                TextView title = (TextView)v.findViewById(R.id.title);

                final ImageView image = (ImageView)v.findViewById(R.id.thumbnail);

                String thumbnail = store.getThumbnail();

                title.setText(store.getTitle());

                if (!TextUtils.isEmpty(thumbnail)) {
                    // Thumbnail paths starting with a slash are relative to the API address.
                    if (thumbnail.startsWith("/")) {
                        thumbnail = getString(R.string.api_address) + thumbnail;
                    }
                    RequestCreator req =
                            Picasso.with(getActivity()).load(thumbnail);

                    if (mMarkerLoadedImages.contains(marker.getId())) {
                        req.into(image);
                    }
                    else {
                        req.into(image, new Callback() {
                            @Override
                            public void onSuccess() {
                                mMarkerLoadedImages.add(marker.getId());
                                marker.showInfoWindow();
                            }

                            @Override
                            public void onError() {}
                        });
                    }
                }

                return v;
            }
        });

        mMap.setMyLocationEnabled(true);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMyLocationChangeListener(this);
        mMap.setOnInfoWindowClickListener(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (mMap != null) {
            mCurrentLL = cameraPosition.target;
            // The bounds hold the whole region even when the map is rotated or tilted.
            mCurrentNE = mMap.getProjection().getVisibleRegion().latLngBounds.northeast;
            mCurrentSW = mMap.getProjection().getVisibleRegion().latLngBounds.southwest;

            // Each change cancels the pending request and reposts it, e.g. changes at 0, 200 and
            // 400 ms give one request at 900 ms.
            mHandler.removeCallbacks(mUpdateSpots);
            mHandler.postDelayed(mUpdateSpots, 500);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (mMap != null) {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

            // Only the first fix moves the camera, to zoom 13, and ends loading; later fixes only
            // update mMyLocation.
            if (mMyLocation == null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
                mBaseActivity.setLoading(false);
            }

            mMyLocation = ll;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The marker must be in mMarkerStores, which every marker added here is.
        Store s = mMarkerStores.get(marker.getId());
        Intent i = new Intent(mBaseActivity, WebviewActivity.class)
                .setData(Uri.parse(s.getLocalUrl()));
        mBaseActivity.startActivity(i);
    }
    /**
     * Fetches a store's marker icon on a background thread, reusing the URL cache, and adds the
     * marker on the main thread.
     */
    private void getImage(final Store pStore)
    {
        class GetImage extends AsyncTask<String, Void, Bitmap> {
            Store store;

            public GetImage(Store store) {
                this.store = store;
            }

            /**
             * onPostExecute runs on the main thread, where the map may be changed.
             */
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(store.getLatLng())
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .title(store.getTitle()));
                mMarkerStores.put(marker.getId(), store);
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                String url = params[0];
                Bitmap icon = null;
                try {
                    icon = mUrlMarcadores.get(url);
                    if (icon == null) {
                        InputStream in = new URL(url).openStream();
                        icon = BitmapFactory.decodeStream(in);
                        in.close();
                        // A stream that fails to decode yields null, which makes
                        // createScaledBitmap throw; the catch below then leaves the default icon
                        // in use.
                        icon = Bitmap.createScaledBitmap(icon, mBitmapLorneDor.getWidth(), mBitmapLorneDor.getHeight(), false);
                        mUrlMarcadores.put(url, icon);
                    }
                } catch (Exception e) {
                    // falls back to the default marker below
                }
                if (icon == null) {
                    icon = mBitmapLorneDor;
                }
                return icon;
            }
        }

        // The icon URL is the API address, the mapa images path and the store's icon name.
        new GetImage(pStore).execute(getString(R.string.api_address) + "/public/images/mapa/" + pStore.getIconMap());
    }

    // ==========================================================================================
    //  ServiceFragmentListener methods
    // ==========================================================================================

    @Override
    public void onSuccess(int requestCode, ListSpotsResponse responseBody) {
        if (responseBody == null) {
            // A null body is only logged, and ends the loading state.
            Crashlytics.log("null response body received.");
            mBaseActivity.setLoading(false);
        }
        else {
            // Results arriving after the fragment left its activity are dropped.
            if (getActivity() != null) {
                mBaseActivity.setLoading(false);

                Marker marker;

                for (Store store : responseBody.getContent()) {
                    // A store gets one marker, however many loaded regions hold it. Stores without
                    // an icon get the default marker immediately. The others are added only after
                    // their download, so they can appear later and in a different order.
                    if (!mMarkedStoreIds.add(store.getStoreId())) {
                        continue;
                    }
                    // A store with no icon name skips the download and gets the default marker.
                    if (store.getIconMap() == null) {
                        marker = mMap.addMarker(new MarkerOptions()
                                .position(store.getLatLng())
                                .icon(BitmapDescriptorFactory.fromBitmap(mBitmapLorneDor))
                                .title(store.getTitle()));
                        mMarkerStores.put(marker.getId(), store);
                    }
                    else {
                        getImage(store);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, FailResponse responseBody, RetrofitError error) {
        // Results after detachment are ignored; otherwise the error is logged and loading ends.
        if (getActivity() != null) {
            ErrorUtils.logRetrofitError(error, responseBody);

            mBaseActivity.setLoading(false);

            FragmentManager fragmentManager = getFragmentManager();
            // isAdded keeps repeated failures from stacking dialogs, and showing after state is
            // saved throws IllegalStateException, which is logged rather than crashing.
            if (fragmentManager != null && !mFailDialogFragment.isAdded()) {
                try {
                    mFailDialogFragment.show(fragmentManager, "dialog");
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }
}
