/*
 * Holds the profile fields of a user who signed in through a social provider, as a plain mutable
 * bean. It is filled either through the eight-argument constructor or field by field through
 * setters. Equality, hashing and the string form all cover the same eight fields, so two instances
 * built from the same profile data compare equal and can serve as map keys or set members.
 */
package com.lornedor.lornedor.auth.social.model;

import java.util.Date;

public class SocialUser {

    /**
     * Codes for the kind field; nothing in this class checks that kind holds one of them, so any
     * int is accepted.
     */
    public static final int SOCIAL_KIND_FACEBOOK = 1000;
    public static final int SOCIAL_KIND_GOOGLE_PLUS = 2000;

    /**
     * Gender strings; the gender field is a free String and is never checked against these.
     */
    public static final String SOCIAL_GENDER_MALE = "MALE";
    public static final String SOCIAL_GENDER_FEMALE = "FEMALE";

    private String email;
    private String displayName;
    private String socialID;
    private String gender;
    private String locale;
    private String imageUrl;
    /**
     * Stores the Date reference that is passed in, so later changes to that Date object change
     * this user's state and its hash.
     */
    private Date birthDay;
    private int kind;

    /**
     * Leaves every reference field null and kind at 0, which matches neither provider code.
     */
    public SocialUser() {
        // nothing
    }

    public SocialUser(Date birthDay, String email, String displayName, String gender, String imageUrl, int kind, String locale, String socialID) {
        this.birthDay = birthDay;
        this.email = email;
        this.displayName = displayName;
        this.gender = gender;
        this.imageUrl = imageUrl;
        this.kind = kind;
        this.locale = locale;
        this.socialID = socialID;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getSocialID() {
        return socialID;
    }

    public void setSocialID(String socialID) {
        this.socialID = socialID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Two users are equal only when they have the same runtime class and all eight fields match. A
     * reference field matches when both sides are null or equals() holds, so a user with a null
     * email differs from one with an empty email.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SocialUser that = (SocialUser) o;

        if (kind != that.kind) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        if (socialID != null ? !socialID.equals(that.socialID) : that.socialID != null)
            return false;
        if (gender != null ? !gender.equals(that.gender) : that.gender != null) return false;
        if (birthDay != null ? !birthDay.equals(that.birthDay) : that.birthDay != null)
            return false;
        if (locale != null ? !locale.equals(that.locale) : that.locale != null)
            return false;
        return !(imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null);
    }

    /**
     * Combines the same eight fields as equals in a chain multiplied by 31, with each null field
     * contributing 0, so equal users always hash alike; kind is added last as its raw int.
     */
    @Override
    public int hashCode() {
        int result = email != null ? email.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (socialID != null ? socialID.hashCode() : 0);
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + (birthDay != null ? birthDay.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + kind;
        return result;
    }

    @Override
    public String toString() {
        return "SocialUser{" +
                "birthDay=" + birthDay +
                ", email='" + email + '\'' +
                ", displayName='" + displayName + '\'' +
                ", socialID='" + socialID + '\'' +
                ", gender='" + gender + '\'' +
                ", locale='" + locale + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", kind=" + kind +
                '}';
    }
}
