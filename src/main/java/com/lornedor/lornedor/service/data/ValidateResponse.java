/*
 * Gson mapping for the social token validation reply: an access token, the Versions pair from
 * RegStatusResponse and a nested UserInfo. It is also Parcelable: it flattens the status, token,
 * both version strings and the user info into a Parcel, and rebuilds the nested Validate and
 * Versions objects when reading back.
 */
package com.lornedor.lornedor.service.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Classe usada para conversão da resposta JSON após a requisição da API de validação de token da rede social
 */
public class ValidateResponse extends OkResponse implements Parcelable {
    @SerializedName("content")
    private Validate mContent;

    public Validate getContent() {
        return mContent;
    }

    public void setContent(Validate content) {
        mContent = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Reads through mContent and its Versions, so both must be set before writing. The order
        // is status, token, messages version, user info version, then the UserInfo parcelable, and
        // createFromParcel must read in exactly that order.
        out.writeString(getStatus());
        out.writeString(mContent.getAccessToken());
        out.writeString(mContent.getVersions().getMessages());
        out.writeString(mContent.getVersions().getUserInfo());
        // Delegates to UserInfo.writeToParcel. A null user info is written as null by
        // writeParcelable and read back as null.
        out.writeParcelable(getContent().getUserInfo(), flags);
    }

    public static final Creator<ValidateResponse> CREATOR
            = new Creator<ValidateResponse>() {

        @Override
        public ValidateResponse createFromParcel(Parcel source) {
            // Creates new Validate and Versions objects and fills them in the order writeToParcel
            // wrote, then attaches them to the response at the end. The UserInfo class loader is
            // passed so the nested parcelable's class can be found.
            ValidateResponse vResponse =  new ValidateResponse();
            Validate content = new Validate();
            RegStatusResponse.Versions versions = new RegStatusResponse.Versions();

            vResponse.setStatus(source.readString());
            content.setAccessToken(source.readString());
            versions.setMessages(source.readString());
            versions.setUserInfo(source.readString());
            content.setUserInfo(source.<UserInfo>readParcelable(UserInfo.class.getClassLoader()));

            content.setVersions(versions);
            vResponse.setContent(content);
            return vResponse;
        }

        @Override
        public ValidateResponse[] newArray(int size) {
            return new ValidateResponse[size];
        }
    };

    public static class Validate {
        @SerializedName("access_token")
        private String mAccessToken;
        @SerializedName("versions")
        private RegStatusResponse.Versions mVersions;
        @SerializedName("user_info")
        private UserInfo mUserInfo;

        public String getAccessToken() {
            return mAccessToken;
        }

        public void setAccessToken(String accessToken) {
            mAccessToken = accessToken;
        }

        public RegStatusResponse.Versions getVersions() {
            return mVersions;
        }

        public void setVersions(RegStatusResponse.Versions versions) {
            mVersions = versions;
        }

        public UserInfo getUserInfo() {
            return mUserInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            mUserInfo = userInfo;
        }
    }
}
