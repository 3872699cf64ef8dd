/*
 * Keeps per-installation state in one private SharedPreferences file and builds the REST client
 * that sends that state with every request. The constructor opens the preferences and reads the
 * package versionCode. createService installs an interceptor that calls getExtraHeaders on each
 * request, and that method gathers the device hash, access token, stored hotspot string, language
 * and last known location. Other methods persist the access token, content versions, spot id,
 * serialized user info and push registration ID. The device hash and user info are also cached in
 * fields, and setUserInfo and update clear the user info cache.
 */
package com.lornedor.lornedor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.service.LornedorService;
import com.lornedor.lornedor.service.data.RegStatusResponse;
import com.lornedor.lornedor.service.data.UserInfo;
import com.lornedor.lornedor.utils.AnswersHelper;

import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class AppHelper {

    private static final String PREF_DEVICE_HASH = "device_hash";
    private static final String PREF_GCM_REGISTRATION_ID = "registration_id";
    private static final String PREF_GCM_REGISTRATION_APP_VERSION = "registration_app_version";
    private static final String PREF_GCM_REGISTRATION_SYNC = "registration_sync";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_SPOT_ID = "spot_id";
    private static final String PREF_HOTSPOT_INFO = "hotspot";
    private static final String PREF_SOCIAL_USER_PHOTO_URL = "social_user_photo_url";
    /**
     * Holds the JSON written by Gson for the last UserInfo passed to setUserInfo.
     */
    public static final String PREF_USER_INFO = "user_info";

    public static final String PREF_VERSION_MESSAGES = "version_messages";
    public static final String PREF_VERSION_USER_INFO = "version_user_info";

    public static final String PREFERENCES = "com.lornedor.lornedor.model.device";

    private String mAppVersion;

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private UserInfo mCachedUserInfo;
    private String mDeviceHash;
    /**
     * 64 symbols, made up of digits, both letter cases, underscore and hyphen, from which
     * createHash draws.
     */
    private static char[] charSet = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-".toCharArray();

    /**
     * Builds a 16-character string from the type char, 14 characters drawn uniformly from charSet
     * with SecureRandom, and one final digit equal to the sum of all 15 char codes modulo 10. For
     * example, with type 'd' (code 100) and random characters whose codes add to 1205, the sum is
     * 1305 and the appended digit is 5.
     */
    public static String createHash(char type){
        SecureRandom rand = new SecureRandom();
        int bufLen = 14;
        StringBuilder str = new StringBuilder(String.valueOf(type));
        int sum = type;
        char randomChar;
        for (int i = 0; i < bufLen; i++) {
            randomChar = charSet[rand.nextInt(charSet.length)];
            sum += randomChar;
            str.append(randomChar);
        }
        str.append(sum % 10);

        return str.toString();
    }



    public AppHelper(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // Resolved once here and reused as the App-Version header on every request.
        mAppVersion = String.valueOf(getAppVersion());
    }

    public SharedPreferences getSharedPreferences(){
        return mSharedPreferences;
    }

    /**
     * Returns the installed versionCode; a missing package becomes an unchecked exception, so the
     * constructor fails instead of going on without a version.
     */
    private int getAppVersion() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Each call builds a new adapter. The interceptor runs getExtraHeaders on every request, so a
     * token or hotspot saved after this call is still sent; logging is off and the base URL comes
     * from the api_address resource.
     */
    public LornedorService createService(){
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        for (Map.Entry<String, String> entry : getExtraHeaders().entrySet()) {
                            request.addHeader(entry.getKey(), entry.getValue());
                        }
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(mContext.getString(R.string.api_address))
                .build();
        return restAdapter.create(LornedorService.class);
    }

    /**
     * Device-Hash, Platform and App-Version are always present. Access-Token, Hotspot and locale
     * are added only when non-empty, and coordinates only when a last known location exists.
     */
    public Map<String, String> getExtraHeaders() {
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Device-Hash", getDeviceHash());
        extraHeaders.put("Platform", "android");
        extraHeaders.put("App-Version", mAppVersion);
        String value = getAccessToken();
        if (!TextUtils.isEmpty(value)) {
            extraHeaders.put("Access-Token", value);
        }
        value = getHotspotInfo();
        if (!TextUtils.isEmpty(value)) {
            extraHeaders.put("Hotspot", value);
        }

        value = mContext.getResources().getConfiguration().locale.getLanguage();
        if (!TextUtils.isEmpty(value)) {
            extraHeaders.put("locale", value);
        }

        // Any exception while reading the location is logged as an Answers event and the
        // coordinates header is left out, so the request still goes out.
        try {
            Location location = getCurrentLocation();
            if(location != null){
                // Latitude and longitude are joined by '|', each with six decimal places from %f
                // and a '.' separator, whatever the device's locale.
                extraHeaders.put("coordinates", String.format(Locale.US, "%f|%f", location.getLatitude(), location.getLongitude()));
            }
        }catch (Exception e){
            Answers.getInstance().logCustom(new CustomEvent(AnswersHelper.ERROR).putCustomAttribute(AnswersHelper.NO_LOCATION_SERVICE, "getExtraHeaders"));
        }



        return extraHeaders;
    }


    /**
     * Loaded lazily: the first call reads the stored hash, and if there is none it generates one
     * with type 'd', commits it and reads it back, so the same value survives restarts.
     */
    public String getDeviceHash() {
        if(mDeviceHash == null) {
            mDeviceHash = mSharedPreferences.getString(PREF_DEVICE_HASH, null);
            if (mDeviceHash == null) {
                mSharedPreferences.edit().putString(PREF_DEVICE_HASH, createHash('d')).commit();
                mDeviceHash = mSharedPreferences.getString(PREF_DEVICE_HASH, null);
            }
        }
        return mDeviceHash;
    }

    /**
     * The "expired" marker written by setExpired counts as no token, so no Access-Token header is
     * sent; isExpired tells the two cases apart by reading the raw value.
     */
    public String getAccessToken() {
        String accessToken = mSharedPreferences.getString(PREF_ACCESS_TOKEN, null);
        if(TextUtils.isEmpty(accessToken) || accessToken.equals("expired")) {
            accessToken = null;
        }
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        mSharedPreferences.edit().putString(PREF_ACCESS_TOKEN, accessToken).commit();
    }

    public void setExpired() {
        setAccessToken("expired");
    }

    public boolean isExpired() {
        String accessToken = mSharedPreferences.getString(PREF_ACCESS_TOKEN, null);
        return "expired".equals(accessToken);
    }

    public boolean isConnected(){
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Needs an active network that reports both connected and available; with no active
        // network the result is false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public void setVersions(RegStatusResponse.Versions versions){
        mSharedPreferences.edit()
                .putString(PREF_VERSION_MESSAGES, versions.getMessages())
                .putString(PREF_VERSION_USER_INFO, versions.getUserInfo())
                .commit();
    }

    public void setVersion(String key, String value){
        mSharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * A key that was never written reads as "0".
     */
    public String getVersion(String key){
        return mSharedPreferences.getString(key, "0");
    }

    /**
     * Drops the cached user info so the next getUserInfo reparses storage, then refreshes the
     * stored hotspot string.
     */
    public void update(){
        mCachedUserInfo = null;
        updateHotspotInfo();
    }

    /**
     * Falls back to 59 when no spot id has been stored.
     */
    public int getSpotId(){
        return mSharedPreferences.getInt(PREF_SPOT_ID, 59);
    }

    public void setSpotId(int spotId){
        mSharedPreferences.edit().putInt(PREF_SPOT_ID, spotId).commit();
    }

    public String getHotspotInfo() {
                return mSharedPreferences.getString(PREF_HOTSPOT_INFO, null);
    }

    /**
     * Builds "SSID|IP|MAC" from the current Wi-Fi connection, with the IP int shown in dotted form
     * and the MAC part left off when empty. It writes the result only when it differs from the
     * stored value and returns true only in that case.
     */
    public boolean updateHotspotInfo() {
        boolean changed = false;
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo != null) {
            StringBuilder hotspotInfoBuilder = new StringBuilder();
                    hotspotInfoBuilder.append(wifiInfo.getSSID()).append('|');
                    hotspotInfoBuilder.append(Formatter.formatIpAddress(wifiInfo.getIpAddress())).append('|');
                    String macAddress = "";
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        // read the MAC from the wlan0 network interface
                        macAddress = getMacAddr();
                    }else {
                        if(!TextUtils.isEmpty(wifiInfo.getMacAddress())) macAddress = wifiInfo.getMacAddress();
                    }
                    if (!TextUtils.isEmpty(macAddress)) {
                        hotspotInfoBuilder.append(macAddress);
                    }



            String hotspotInfo = hotspotInfoBuilder.toString();
            if (!TextUtils.equals(getHotspotInfo(), hotspotInfo)) {
                if (TextUtils.isEmpty(hotspotInfo) || wifiInfo.equals("null")) {
                    mSharedPreferences.edit().remove(PREF_HOTSPOT_INFO).commit();
                } else {
                    mSharedPreferences.edit().putString(PREF_HOTSPOT_INFO, hotspotInfo).commit();
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Looks for a network interface named wlan0, ignoring case, and returns its hardware address
     * as colon-separated hex. Bytes are not zero-padded, so 0x0a and 0xff give "a:ff". An
     * interface with no hardware address gives "", and when there is no wlan0 or any exception
     * occurs, the fixed default held in s is returned.
     */
    public static String getMacAddr() {
        String s = "02:00:00:00:00:00";

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                // Removes the trailing colon left by the loop.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return s;
    }


    public interface OnAppHelperChangeListener {
        void onAppHelperChanged();
    }

    /**
     * Sets the crash-report email, identifier and name (the phone), stores the user as JSON and
     * clears the cache so getUserInfo reparses the new value.
     */
    public void setUserInfo(UserInfo userInfo) {
        Crashlytics.setUserEmail(userInfo.getEmail());
        Crashlytics.setUserIdentifier(String.valueOf(userInfo.getUserId()));
        Crashlytics.setUserName(userInfo.getPhone());
        Gson gson = new GsonBuilder().create();
        String jsonUserInfo = gson.toJson(userInfo);
        mSharedPreferences.edit().putString(PREF_USER_INFO, jsonUserInfo).commit();
        mCachedUserInfo = null;
    }

    /**
     * Returns null when nothing is stored; otherwise it parses the JSON once and serves the cached
     * object until update or setUserInfo clears it.
     */
    public UserInfo getUserInfo() {
        if(mCachedUserInfo == null) {
            String jsonUserInfo = mSharedPreferences.getString(PREF_USER_INFO, null);
            if(jsonUserInfo != null) {
                Gson gson = new GsonBuilder().create();
                mCachedUserInfo = gson.fromJson(jsonUserInfo, UserInfo.class);
            }
        }
        return mCachedUserInfo;
    }

    /**
     * An ID counts only if it was saved under the current versionCode. The Integer.MIN_VALUE
     * default makes a missing version mismatch, so an ID stored by another app version reads as
     * "".
     */
    public String getRegistrationId() {
        String value = mSharedPreferences.getString(PREF_GCM_REGISTRATION_ID, "");
        if(TextUtils.isEmpty(value)){
            value = "";
        }else {
            int registeredVersion = mSharedPreferences.getInt(PREF_GCM_REGISTRATION_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion();
            if(registeredVersion != currentVersion){
                value = "";
            }
        }
        return value;
    }

    public void setRegistrationId(String value) {
        setRegistrationId(value, false);
    }

    /**
     * With sync false, stores the new ID with the current versionCode and clears the sync flag.
     * With sync true, the flag is set only when value equals the current valid ID; otherwise
     * nothing is written.
     */
    public void setRegistrationId(String value, boolean sync) {
        if(sync){
            String currentValue = getRegistrationId();
            if (!TextUtils.isEmpty(currentValue) && currentValue.equals(value)) {
                mSharedPreferences.edit()
                        .putBoolean(PREF_GCM_REGISTRATION_SYNC, true)
                        .commit();
            }
        }
        else {
            int currentVersion = getAppVersion();
            mSharedPreferences.edit()
                    .putString(PREF_GCM_REGISTRATION_ID, value)
                    .putInt(PREF_GCM_REGISTRATION_APP_VERSION, currentVersion)
                    .putBoolean(PREF_GCM_REGISTRATION_SYNC, false)
                    .commit();
        }
    }

    /**
     * True when there is no valid ID, since there is nothing to sync, or when the sync flag is
     * set.
     */
    public boolean isRegistrationIdSync() {
        String currentRegistrationId = getRegistrationId();
        return TextUtils.isEmpty(currentRegistrationId) || mSharedPreferences.getBoolean(PREF_GCM_REGISTRATION_SYNC, false);
    }

    /**
     * Returns the last known fix from the first enabled provider that has one, in the order
     * getProviders gives, and null when none does. No new fix is requested.
     */
    public Location getCurrentLocation() {
        Location location = null;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        for (int i = 0; i < providers.size(); i++) {
            location = locationManager.getLastKnownLocation(providers.get(i) );
            if (location != null)
                break;
        }
        return location;
    }
}
