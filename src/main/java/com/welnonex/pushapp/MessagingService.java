package com.welnonex.pushapp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.push.fcm.AirshipFirebaseIntegration;

import java.util.HashMap;

public class MessagingService extends FirebaseMessagingService {
    final static String TAG = MessagingService.class.getSimpleName();

    @Override
    public void onNewToken(@NonNull String token) {
        Log.v(TAG, "token refreshed");
        AirshipFirebaseIntegration.processNewToken(getApplicationContext());
    }


    @Override
    public void onMessageReceived(RemoteMessage message){
        // Airship handles the message synchronously before the flag is stored and the broadcast is
        // sent.
        super.onMessageReceived(message);
        Log.v(TAG, message.toString());

        AirshipFirebaseIntegration.processMessageSync(getApplicationContext(), message);
        // PUSH_NOW is set on every received message.
        getApplicationContext().getSharedPreferences("PREFERENCES_DEFAULT", Context.MODE_PRIVATE).edit().putBoolean("PUSH_NOW", true).apply();

        Intent intent = new Intent("RECEIVE_DSEJ_AIRSHIP");
        intent.setPackage(getPackageName());
        // The broadcast is sent only when data is present, and only to this app's receivers. The
        // data is copied into a HashMap so it can travel as a Serializable extra.
        if (null!=message && null!=message.getData()){
            intent.putExtra("MESSAGE",  new HashMap<>(message.getData()));
            getApplicationContext().sendBroadcast(intent);
        }
    }
}
