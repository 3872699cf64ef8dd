package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the API responses. Gson fills status, "ok" on success.
 */
public class OkResponse {
    @SerializedName("status")
    private String mStatus;

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }
}
