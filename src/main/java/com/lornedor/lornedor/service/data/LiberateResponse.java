/*
 * Gson mapping for the hotspot login reply: the OkResponse fields plus a content object. That
 * object carries the hotspot status, the host and the arguments used to free access, and an
 * authorization code. The status text is compared by value with the three HOTSPOT_STATUS
 * constants, and any other text matches none of them.
 */
package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Classe usada para conversão da resposta JSON após a requisição da API de login do hotspot da LORNEDOR
 */
public class LiberateResponse extends OkResponse {
    /**
     * Possible hotspot_status values. Calling equals on the constant rather than on the parsed
     * status also works when the status is null.
     */
    public static final String HOTSPOT_STATUS_NOT_CONNECTED = "not_connected";
    public static final String HOTSPOT_STATUS_AUTHORIZED = "authorized";
    public static final String HOTSPOT_STATUS_NOT_AUTHORIZED = "not_authorized";

    @SerializedName("content")
    private LiberationContents mContent;

    public LiberationContents getContent() {
        return mContent;
    }

    public void setContent(LiberationContents content) {
        mContent = content;
    }

    public static class LiberationContents {
        @SerializedName("hotspot_status")
        private String mHotspotStatus;
        /**
         * Key/value pairs from the liberation_args object. It is null when the key is absent,
         * because Gson only creates the map when the JSON contains it.
         */
        @SerializedName("liberation_args")
        private Map<String, String> mLiberationArgs;
        @SerializedName("liberation_host")
        private String mLiberationHost;
        @SerializedName("authorization_code")
        private String mAuthorizationCode;

        public String getHotspotStatus() {
            return mHotspotStatus;
        }

        public void setHotspotStatus(String hotspotStatus) {
            mHotspotStatus = hotspotStatus;
        }

        public Map<String, String> getLiberationArgs() {
            return mLiberationArgs;
        }

        public void setLiberationArgs(Map<String, String> liberationArgs) {
            mLiberationArgs = liberationArgs;
        }

        public String getLiberationHost() {
            return mLiberationHost;
        }

        public void setLiberationHost(String liberationHost) {
            mLiberationHost = liberationHost;
        }

        public String getAuthorizationCode() {
            return mAuthorizationCode;
        }

        public void setAuthorizationCode(String authorizationCode) {
            mAuthorizationCode = authorizationCode;
        }
    }
}
