/*
 * Checks the device state AppHelper stores and the request headers it builds from that state. Each
 * test creates AppHelper instances over the Robolectric application and reads back what it set.
 * The registration test steps the synced flag through a series of setRegistrationId calls, then
 * raises the package versionCode to show that the stored id is no longer returned. The header test
 * adds an access token, a Wi-Fi connection and a GPS fix one at a time. The hash test checks the
 * hash format and its check digit while the default locale is Arabic.
 */
package com.lornedor.lornedor;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lornedor.lornedor.model.AppHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18 and 7: the device's stored state and the headers every API request carries. */
public class AppHelperTest extends AppTestCase {

    /** GCM registration id: kept per app version; marked synced only for the current id. */
    @Test
    public void registrationIdBelongsToTheAppVersion() {
        AppHelper helper = new AppHelper(app());
        // With no id stored the getter returns the empty string, and the missing id counts as
        // synced, so there is nothing to send.
        assertEquals("", helper.getRegistrationId());
        assertTrue(helper.isRegistrationIdSync());
        helper.setRegistrationId("reg-1");
        assertEquals("reg-1", helper.getRegistrationId());
        assertFalse(helper.isRegistrationIdSync());
        // The flag stays false because "reg-0" is not the current id "reg-1". Marking sync with
        // the two-argument form only works for the id currently held.
        helper.setRegistrationId("reg-0", true);
        assertFalse(helper.isRegistrationIdSync());
        helper.setRegistrationId("reg-1", true);
        assertTrue(helper.isRegistrationIdSync());
        // Storing a new id through the one-argument form clears the synced flag again.
        helper.setRegistrationId("reg-2");
        assertFalse(helper.isRegistrationIdSync());
        // Raising the installed versionCode to 2 (App-Version reads "1" in the header test) hides
        // the id stored under version 1, so the getter falls back to "" and the flag to true.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
        assertEquals("", helper.getRegistrationId());
        assertTrue(helper.isRegistrationIdSync());
    }

    /** Headers: device, platform and version always; token, hotspot and coordinates when known. */
    @Test
    public void headersCarryWhatIsKnown() {
        AppHelper helper = new AppHelper(app());
        Map<String, String> headers = helper.getExtraHeaders();
        // Sorting the keys makes the check independent of map order. With no token, Wi-Fi or
        // location known, only these four keys are present.
        assertEquals("[App-Version, Device-Hash, Platform, locale]", new TreeSet<>(headers.keySet()).toString());
        assertEquals("1", headers.get("App-Version"));
        assertEquals("android", headers.get("Platform"));
        // A second AppHelper yields the same hash, so the device hash is stable across instances.
        assertEquals(new AppHelper(app()).getDeviceHash(), headers.get("Device-Hash"));
        helper.setAccessToken("tok");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Loja");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The hotspot is read from the shadowed connection when this is called, and the following
        // getExtraHeaders includes it.
        assertTrue(helper.updateHotspotInfo());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.5505);
        location.setLongitude(-46.6333);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        headers = helper.getExtraHeaders();
        assertEquals("tok", headers.get("Access-Token"));
        // The SSID keeps its quotes and the unset address reads as 0.0.0.0. Only this prefix is
        // checked, and the message argument prints the whole value on failure.
        assertTrue(headers.get("Hotspot"), headers.get("Hotspot").startsWith("\"Loja\"|0.0.0.0|"));
        // Latitude comes first, then longitude, each with six decimals, joined by "|".
        assertEquals("-23.550500|-46.633300", headers.get("coordinates"));
        // After expiry the token reads as null and the Access-Token header is left out.
        helper.setExpired();
        assertNull(helper.getAccessToken());
        assertTrue(helper.isExpired());
        assertFalse(helper.getExtraHeaders().containsKey("Access-Token"));
    }

    /** Hash: type char, 14 chars of the set, check digit = sum of the char codes mod 10, in any locale. */
    @Test
    public void hashHasTypeAndCheckDigit() {
        // Formatting under an Arabic default locale can produce non-ASCII digits, yet the hash
        // must still match ASCII 0-9.
        Locale.setDefault(new Locale("ar"));
        // Twenty calls, so more than one generated hash is checked.
        for (int i = 0; i < 20; i++) {
            String hash = AppHelper.createHash('d');
            assertTrue(hash, hash.matches("d[0-9a-zA-Z_-]{14}[0-9]"));
            int sum = 0;
            // The sum covers the type char and the 14 body chars. For example, 'd' alone adds 100,
            // which never changes the last digit.
            for (char c : hash.substring(0, 15).toCharArray()) {
                sum += c;
            }
            assertEquals(hash, sum % 10, hash.charAt(15) - '0');
        }
    }
}
