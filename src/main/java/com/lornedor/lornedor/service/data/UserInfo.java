/*
 * Holds a user's profile as parsed by Gson from the API and lets it move between Android
 * components as a Parcelable, for example under the EXTRA_USER_INFO key. writeToParcel and
 * CREATOR.createFromParcel must list the thirteen fields in exactly the same order and with the
 * same types, because a Parcel stores no field names. Two helpers reformat the CPF and the
 * birthday for display and return null when the stored value does not fit.
 */
package com.lornedor.lornedor.service.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lornedor.lornedor.utils.MaskUtils;

/**
 * Classe que guarda informações sobre o usuário. É usada para conversão da resposta após uma
 * requisição da API LORNEDOR de activate_register. Um objeto dessa classe é serializado pela biblioteca GSON.
 */
public class UserInfo implements Parcelable {
    public static final String EXTRA_USER_INFO = "com.lornedor.lornedor.extra.USER_INFO";

    @SerializedName("user_id")
    private int mUserId = 0;
    @SerializedName("name")
    private String mName;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("cpf")
    private String mCpf;
    @SerializedName("birthday")
    private String mBirthday;
    @SerializedName("gender")
    private String mGender;
    @SerializedName("city_id")
    private int mCityId;
    @SerializedName("state_id")
    private int mStateId;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("timeversion")
    private String mTimeversion;
    @SerializedName("photo_url")
    private String mPhotoUrl;
    @SerializedName("social_token")
    private String mSocialToken;
    @SerializedName("social_type")
    private String mSocialType;

    /**
     * No-argument constructor used by CREATOR. Gson also uses it, so the mUserId initializer runs
     * when parsing.
     */
    public UserInfo() {
    }

    public static final Parcelable.Creator<UserInfo> CREATOR
            = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserId(in.readInt());
            userInfo.setName(in.readString());
            userInfo.setEmail(in.readString());
            userInfo.setCpf(in.readString());
            userInfo.setBirthday(in.readString());
            userInfo.setGender(in.readString());
            userInfo.setCityId(in.readInt());
            userInfo.setStateId(in.readInt());
            userInfo.setPhone(in.readString());
            userInfo.setTimeversion(in.readString());
            userInfo.setPhotoUrl(in.readString());
            // Social type comes before social token, here and in writeToParcel, which is the
            // reverse of the field declaration order; both sides must keep this order.
            userInfo.setSocialType(in.readString());
            userInfo.setSocialToken(in.readString());
            return userInfo;
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(getUserId());
        out.writeString(getName());
        out.writeString(getEmail());
        out.writeString(getCpf());
        out.writeString(getBirthday());
        out.writeString(getGender());
        out.writeInt(getCityId());
        out.writeInt(getStateId());
        out.writeString(getPhone());
        out.writeString(getTimeversion());
        out.writeString(getPhotoUrl());
        out.writeString(getSocialType());
        out.writeString(getSocialToken());
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getCpf() {
        return mCpf;
    }

    public void setCpf(String cpf) {
        mCpf = cpf;
    }

    /**
     * Obtém o CPF formatado ou null se cpf for inválido
     */
    public String getFormattedCpf() {
        // Strips the mask with MaskUtils.unmask, then formats only when mCpf is non-empty and the
        // unmasked text has exactly 11 characters. An unmasked result of 10 or 12 characters, or
        // an empty mCpf, gives null.
        String cpfUnmasked = MaskUtils.unmask(mCpf);
        return !TextUtils.isEmpty(mCpf) && cpfUnmasked.length() == 11 ?
                MaskUtils.formatWithMask("CPF", cpfUnmasked) : null;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    /**
     * Obtém uma representação da data de nascimento em formato local (dd/mm/aaaa) ou
     * null se a data for inválida
     */
    public String getLocalizedBirthday() {
        // Expects the birthday as 10-character year-month-day text. For example, 1990-07-25
        // becomes 25/07/1990 by taking characters 8-9, then 5-6, then 0-3. Only the length is
        // checked, so any 10-character text is rearranged the same way; null, empty or other
        // lengths give null.
        return !TextUtils.isEmpty(mBirthday) && mBirthday.length() == 10 ?
                mBirthday.substring(8, 10) + "/" +
                mBirthday.substring(5, 7) + "/" +
                mBirthday.substring(0, 4) : null;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public int getCityId() {
        return mCityId;
    }

    public void setCityId(int cityId) {
        mCityId = cityId;
    }

    public int getStateId() {
        return mStateId;
    }

    public void setStateId(int stateId) {
        mStateId = stateId;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getTimeversion() {
        return mTimeversion;
    }

    public void setTimeversion(String timeversion) {
        mTimeversion = timeversion;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        mPhotoUrl = photoUrl;
    }

    public String getSocialToken() {
        return mSocialToken;
    }

    public void setSocialToken(String socialToken) {
        mSocialToken = socialToken;
    }

    public String getSocialType() {
        return mSocialType;
    }

    public void setSocialType(String socialType) {
        mSocialType = socialType;
    }

}
