/* Stand-in for the Google services availability check: the services are taken as present. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Always reports SUCCESS, unlike the library's real device check, and the error dialog ignores
 * requestCode.
 */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS;
    }

    public static AlertDialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Os serviços do Google não estão disponíveis (erro " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
