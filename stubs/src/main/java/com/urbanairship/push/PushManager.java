/*
 * Stand-in for the Airship SDK (not served by any registry here): keeps the user-notifications
 * flag (in the SharedPreferences file "com.urbanairship.preferences", default false as in
 * Airship) and hands processed pushes to the push listeners.
 */
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {
    static final String PREFERENCES_NAME = "com.urbanairship.preferences";
    static final String KEY_USER_NOTIFICATIONS_ENABLED = "com.urbanairship.push.USER_NOTIFICATIONS_ENABLED";

    private final SharedPreferences preferences;
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();

    public PushManager(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_USER_NOTIFICATIONS_ENABLED, enabled).apply();
    }

    public boolean getUserNotificationsEnabled() {
        return preferences.getBoolean(KEY_USER_NOTIFICATIONS_ENABLED, false);
    }

    public void addPushListener(PushListener listener) {
        if (listener != null) {
            pushListeners.add(listener);
        }
    }

    /**
     * Airship-internal (called by the FCM integration): gives the message to every push listener,
     * on the calling thread. notificationPosted is the user-notifications flag (no notification is
     * drawn by this stand-in).
     */
    public void deliverPush(PushMessage message) {
        boolean notificationPosted = getUserNotificationsEnabled();
        for (PushListener listener : pushListeners) {
            listener.onPushReceived(message, notificationPosted);
        }
    }
}
