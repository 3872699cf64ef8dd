/* Stand-in for the crash reporting SDK's set-up: writes the kits it is given to the Android log. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", context.getPackageName() + " " + Arrays.toString(kits));
    }
}
