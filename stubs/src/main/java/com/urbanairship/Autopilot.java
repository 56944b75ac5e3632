/*
 * Stand-in for the Airship SDK (not served by any registry here): Autopilot, the application's
 * hook called when Airship is ready. automaticTakeOff reads the Autopilot class named by the
 * manifest <meta-data android:name="com.urbanairship.autopilot" android:value="..."/> and takes
 * Airship off with it, once per process.
 */
package com.urbanairship;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public abstract class Autopilot {
    private static final String TAG = "Autopilot";

    /**
     * Manifest meta-data key naming the Autopilot class.
     */
    public static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    /**
     * Called once Airship has taken off.
     */
    public void onAirshipReady(UAirship airship) {
    }

    /**
     * Takes Airship off with the manifest's Autopilot. Does nothing when Airship is already
     * flying for this application; logs and does nothing when the meta-data is missing or names
     * no usable Autopilot class.
     */
    public static synchronized void automaticTakeOff(Application application) {
        if (UAirship.isFlyingFor(application)) {
            return;
        }
        String className;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            className = metaData == null ? null : metaData.getString(AUTOPILOT_MANIFEST_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Unable to read the application's meta-data.", e);
            return;
        }
        if (className == null || className.trim().isEmpty()) {
            Log.e(TAG, "No " + AUTOPILOT_MANIFEST_KEY + " meta-data; Airship not taken off.");
            return;
        }
        Autopilot autopilot;
        try {
            Class<?> autopilotClass = Class.forName(className.trim(), true, application.getClassLoader());
            autopilot = (Autopilot) autopilotClass.getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            Log.e(TAG, "Unable to create Autopilot " + className + "; Airship not taken off.", e);
            return;
        }
        UAirship.takeOff(application, ready -> autopilot.onAirshipReady(ready));
    }
}
