/*
 * Checks the stores map in MainActivity after sign-in, with a fixed last-known GPS fix. Markers
 * are found as views in the map's view tree whose content description contains "Loja". The test
 * waits for the markers, pans the camera slightly and waits for the toolbar progress bar to hide,
 * checking that the overlapping reload still leaves one marker. It then clicks the marker and its
 * info window to open the store page in WebviewActivity.
 */
package com.lornedor.lornedor;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.lornedor.lornedor.ui.MainActivity;
import com.lornedor.lornedor.ui.WebviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the stores map. */
public class MapTest extends AppTestCase {

    @Test
    public void storesOfTheVisibleRegionOpenTheirPage() throws Exception {
        signIn();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and given a last-known fix, so the map can centre on it
        // without live updates.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5505);
        here.setLongitude(-46.6233);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup map = (ViewGroup) main.getFragment().getView();
        ArrayList<View> markers = new ArrayList<>();
        // findViewsWithText appends to the list, which is why the later recounts clear it first.
        waitFor(() -> {
            map.findViewsWithText(markers, "Loja", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !markers.isEmpty();
        });
        // A real sleep plus a looper drain lets late responses arrive and be drawn, so a second
        // marker added late would be counted.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        markers.clear();
        map.findViewsWithText(markers, "Loja", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, markers.size());
        assertEquals("Loja Centro", markers.get(0).getContentDescription());

        // A small pan reloads an overlapping region: the store keeps its one marker.
        View progress = main.findViewById(R.id.toolbar_progress_bar);
        ((SupportMapFragment) main.getFragment()).getMapAsync(m -> m.animateCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(-23.5515, -46.6243), 13)));
        // Advancing the main looper's clock lets the camera move and the reload it triggers begin.
        // The progress bar returning to GONE marks the end of that reload.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> progress.getVisibility() == View.GONE);
        markers.clear();
        map.findViewsWithText(markers, "Loja", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, markers.size());

        markers.get(0).performClick();
        // After the marker click, the info window is the map view's last child, and its click must
        // be handled, as shown by performClick returning true.
        View window = map.getChildAt(map.getChildCount() - 1);
        assertTrue(window.performClick());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is api_address followed by the store path with store id 1.
        assertEquals(app().getString(R.string.api_address) + "/pages/store/1", page.getDataString());
    }
}
