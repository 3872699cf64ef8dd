/*
 * Gson mapping for the registration status reply. content carries a status text that is compared
 * with the three REG_STATUS constants, city and state ids guessed by the server, a phone, and a
 * Versions object with version strings for user info and messages. Versions is also reused by
 * ValidateResponse, both when parsing JSON and when reading from or writing to a Parcel.
 */
package com.lornedor.lornedor.service.data;

import com.google.gson.annotations.SerializedName;

/**
 * Classe usada para conversão da resposta JSON após a requisição da API de status de registro
 */
public class RegStatusResponse extends OkResponse {
    public static final String REG_STATUS_NOT_REGISTERED = "not_registered";
    public static final String REG_STATUS_NOT_ACTIVATED = "not_activated";
    public static final String REG_STATUS_ACTIVATED = "activated";

    @SerializedName("content")
    private RegStatus mContent;

    public RegStatus getContent() {
        return mContent;
    }

    public void setContent(RegStatus content) {
        mContent = content;
    }

    public static class RegStatus {
        @SerializedName("status")
        private String mStatus;
        /**
         * Primitive ids, so a missing guess reads as 0 rather than null.
         */
        @SerializedName("guessed_city_id")
        private int mGuessedCityId;
        @SerializedName("guessed_state_id")
        private int mGuessedStateId;
        @SerializedName("phone")
        private String mPhone;
        @SerializedName("versions")
        private Versions mVersions;

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String status) {
            mStatus = status;
        }

        public int getGuessedCityId() {
            return mGuessedCityId;
        }

        public void setGuessedCityId(int guessedCityId) {
            mGuessedCityId = guessedCityId;
        }

        public int getGuessedStateId() {
            return mGuessedStateId;
        }

        public void setGuessedStateId(int guessedStateId) {
            mGuessedStateId = guessedStateId;
        }

        public String getPhone() {
            return mPhone;
        }

        public void setPhone(String phone) {
            mPhone = phone;
        }

        public Versions getVersions() {
            return mVersions;
        }

        public void setVersions(Versions versions) {
            mVersions = versions;
        }
    }

    /**
     * Public and static so ValidateResponse can create one directly when reading a Parcel. There
     * its setters are called in the order the parcel fields were written: messages first, then
     * user info.
     */
    public static class Versions {
        @SerializedName("user_info")
        private String mUserInfo;
        @SerializedName("messages")
        private String mMessages;

        public String getUserInfo() {
            return mUserInfo;
        }

        public String getMessages() {
            return mMessages;
        }

        public void setUserInfo(String userInfo) {
            mUserInfo = userInfo;
        }

        public void setMessages(String messages) {
            mMessages = messages;
        }
    }
}
