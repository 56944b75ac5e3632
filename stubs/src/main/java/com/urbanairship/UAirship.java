/*
 * Stand-in for the Airship SDK (not served by any registry here): the process-wide Airship
 * instance. takeOff creates it with its PushManager and AirshipChannel, calls the ready callback,
 * then lets the channel come up (create or confirm its id) on the main looper.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

public class UAirship {
    private static final String TAG = "UAirship";

    /**
     * Called once takeoff has created the instance.
     */
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final Object LOCK = new Object();
    private static volatile UAirship sharedAirship;

    private final Application application;
    private final PushManager pushManager;
    private final AirshipChannel channel;

    private UAirship(Application application) {
        this.application = application;
        this.pushManager = new PushManager(application);
        this.channel = new AirshipChannel(application);
    }

    /**
     * The instance created by takeOff.
     *
     * @throws IllegalStateException when takeOff has not been called yet
     */
    public static UAirship shared() {
        UAirship airship = sharedAirship;
        if (airship == null) {
            throw new IllegalStateException("TakeOff must be called first.");
        }
        return airship;
    }

    /**
     * Creates the instance and calls the callback with it. A process has one Application, so a
     * second call for the same Application is ignored; a call for another Application instance
     * (a new application in the same JVM, as test runners do) replaces the instance.
     */
    public static void takeOff(Application application, OnReadyCallback readyCallback) {
        if (application == null) {
            throw new IllegalArgumentException("Application argument must not be null");
        }
        UAirship airship;
        synchronized (LOCK) {
            if (sharedAirship != null && sharedAirship.application == application) {
                Log.e(TAG, "Airship already flying; takeOff ignored.");
                return;
            }
            airship = new UAirship(application);
            sharedAirship = airship;
        }
        if (readyCallback != null) {
            readyCallback.onAirshipReady(airship);
        }
        // The channel comes up after the ready callback, so a listener added there hears of it.
        new Handler(Looper.getMainLooper()).post(() -> airship.channel.establish());
    }

    /**
     * True once takeOff has run for this application.
     */
    static boolean isFlyingFor(Application application) {
        UAirship airship = sharedAirship;
        return airship != null && airship.application == application;
    }

    public Context getApplicationContext() {
        return application;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public AirshipChannel getChannel() {
        return channel;
    }
}
