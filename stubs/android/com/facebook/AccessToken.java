/* Stand-in for the Facebook sign-in SDK: the signed-in user's token, carrying the profile that the login screen returned. */
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    private static AccessToken sCurrent;

    final Bundle mProfile;

    AccessToken(Bundle profile) {
        mProfile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }
}
