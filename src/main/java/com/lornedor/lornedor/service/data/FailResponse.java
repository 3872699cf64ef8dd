/*
 * Gson mapping for an error reply carrying a status text, a numeric error id and a message; unlike
 * the other responses here it does not extend OkResponse.
 */
package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

public class FailResponse {
    public static final String STATUS_FAIL = "fail";

    @SerializedName("status")
    private String mStatus;
    /**
     * Primitive, so it stays 0 when the reply has no error_id.
     */
    @SerializedName("error_id")
    private int mErrorId;
    @SerializedName("message")
    private String mMessage;

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public int getErrorId() {
        return mErrorId;
    }

    public void setErrorId(int errorId) {
        mErrorId = errorId;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

}
