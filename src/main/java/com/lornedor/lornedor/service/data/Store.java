/*
 * Gson mapping for a store, with its id, title, image URLs and coordinates. getContentValues turns
 * it into a three-column row for local storage. getLatLng hands the position to Google Maps code
 * and treats 0,0 as no position.
 */
package com.lornedor.lornedor.service.data;

import android.content.ContentValues;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * Clase que representa uma loja
 */
public class Store {
    @SerializedName("store_id")
    private int mStoreId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("thumbnail")
    private String mThumbnail;
    @SerializedName("icon_map")
    private String mIconMap;
    @SerializedName("local_url")
    private String mLocalUrl;
    @SerializedName("latitude")
    private double mLatitude;
    @SerializedName("longitude")
    private double mLongitude;

    /**
     * Only store_id, title and thumbnail go into the row; icon_map, local_url and the coordinates
     * are not stored. Null strings become empty strings, and the capacity of 3 matches the three
     * puts.
     */
    public ContentValues getContentValues()
    {
        ContentValues v = new ContentValues(3);
        v.put("store_id", mStoreId);
        v.put("title", mTitle != null ? mTitle : "");
        v.put("thumbnail", mThumbnail != null ? mThumbnail :
                "");
        return v;
    }

    public int getStoreId() {
        return mStoreId;
    }

    public void setStoreId(int storeId) {
        mStoreId = storeId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setIconMap(String iconMap) {
        mIconMap = iconMap;
    }

    public String getIconMap() {
        return mIconMap;
    }

    public void setLocalUrl(String localUrl) {
        mLocalUrl = localUrl;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public LatLng getLatLng() {
        // Both values exactly 0 means no location and yields null. For example, latitude 0 with
        // longitude -46.6 still yields a LatLng, since only the pair 0,0 is rejected.
        return mLatitude == 0 && mLongitude == 0 ? null : new LatLng(mLatitude, mLongitude);
    }

}
