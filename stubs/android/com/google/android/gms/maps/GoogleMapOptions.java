/* Stand-in for the maps SDK's map options: kept and parcelled; the stand-in map draws no controls. */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps four options and parcels them; unlike the maps SDK's class, it offers no getters, so they
 * come back out only through the parcel.
 */
public class GoogleMapOptions implements Parcelable {
    private int mMapType = GoogleMap.MAP_TYPE_NORMAL;
    private boolean mCompass = true;
    private boolean mRotateGestures = true;
    private boolean mTiltGestures = true;

    public GoogleMapOptions mapType(int mapType) {
        mMapType = mapType;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        mCompass = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        mRotateGestures = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        mTiltGestures = enabled;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mMapType);
        out.writeBooleanArray(new boolean[]{mCompass, mRotateGestures, mTiltGestures});
    }

    public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel in) {
            boolean[] flags = new boolean[3];
            GoogleMapOptions options = new GoogleMapOptions().mapType(in.readInt());
            in.readBooleanArray(flags);
            return options.compassEnabled(flags[0]).rotateGesturesEnabled(flags[1]).tiltGesturesEnabled(flags[2]);
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
