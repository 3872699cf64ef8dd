package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cities of one state, read by Gson from the cities list.
 */
public class CitiesResponse extends OkResponse {
    @SerializedName("content")
    private List<City> mContent;

    public List<City> getContent() {
        return mContent;
    }

    public static class City {
        @SerializedName("city_id")
        private int mCityId;
        @SerializedName("name")
        private String mName;

        public int getCityId() {
            return mCityId;
        }

        public String getName() {
            return mName;
        }
    }
}
