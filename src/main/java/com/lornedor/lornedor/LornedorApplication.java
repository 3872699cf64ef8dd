/*
 * Starts Fabric with Crashlytics when the application process is created, enabling crash
 * reporting.
 */
package com.lornedor.lornedor;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class LornedorApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }
}
