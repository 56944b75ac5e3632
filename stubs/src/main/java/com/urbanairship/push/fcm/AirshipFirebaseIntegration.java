/*
 * Stand-in for the Airship SDK's FCM module (not served by any registry here): the calls a
 * FirebaseMessagingService makes to hand tokens and messages to Airship. Like Airship, both take
 * Airship off through the manifest's Autopilot when it is not flying yet.
 */
package com.urbanairship.push.fcm;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

public class AirshipFirebaseIntegration {
    private static final String TAG = "AirshipFirebase";

    private AirshipFirebaseIntegration() {
    }

    /**
     * A new FCM token: the channel registration is updated, so channel listeners hear
     * onChannelUpdated (once the channel exists).
     */
    public static void processNewToken(Context context) {
        UAirship airship = airship(context);
        if (airship != null) {
            airship.getChannel().updateRegistration();
        }
    }

    /**
     * Turns the message's data into a PushMessage and gives it to the push listeners, before
     * returning.
     */
    public static void processMessageSync(Context context, RemoteMessage message) {
        UAirship airship = airship(context);
        if (airship == null || message == null) {
            return;
        }
        airship.getPushManager().deliverPush(new PushMessage(message.getData()));
    }

    private static UAirship airship(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext instanceof Application) {
            Autopilot.automaticTakeOff((Application) appContext);
        }
        try {
            return UAirship.shared();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Airship is not flying; ignoring the call.", e);
            return null;
        }
    }
}
