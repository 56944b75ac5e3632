/*
 * Stand-in for the Airship SDK (not served by any registry here): the device's Airship channel.
 * There is no Airship backend here, so the channel id is a random UUID made on this device and
 * kept in the SharedPreferences file "com.urbanairship.preferences", with the tags.
 */
package com.urbanairship.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AirshipChannel {
    /**
     * SharedPreferences file holding the channel id, tags and push settings.
     */
    public static final String PREFERENCES_NAME = "com.urbanairship.preferences";
    static final String KEY_CHANNEL_ID = "com.urbanairship.channel.CHANNEL_ID";
    static final String KEY_TAGS = "com.urbanairship.channel.TAGS";

    private final SharedPreferences preferences;
    private final List<AirshipChannelListener> listeners = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private boolean established = false;

    public AirshipChannel(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void addChannelListener(AirshipChannelListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The channel id, or null while no channel has been created yet.
     */
    public String getId() {
        return preferences.getString(KEY_CHANNEL_ID, null);
    }

    /**
     * Replaces every tag of the channel with the given ones.
     */
    public void setTags(Set<String> tags) {
        Set<String> copy = new HashSet<>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null && !tag.trim().isEmpty()) {
                    copy.add(tag.trim());
                }
            }
        }
        preferences.edit().putStringSet(KEY_TAGS, copy).apply();
    }

    public Set<String> getTags() {
        Set<String> tags = preferences.getStringSet(KEY_TAGS, null);
        return tags == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(new HashSet<>(tags));
    }

    /**
     * Airship-internal (called by UAirship after takeoff): creates the channel id when none is
     * stored and tells the listeners onChannelCreated, else tells them onChannelUpdated.
     */
    public void establish() {
        String id;
        boolean created = false;
        synchronized (lock) {
            id = getId();
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_CHANNEL_ID, id).commit();
                created = true;
            }
            established = true;
        }
        for (AirshipChannelListener listener : listeners) {
            if (created) {
                listener.onChannelCreated(id);
            } else {
                listener.onChannelUpdated(id);
            }
        }
    }

    /**
     * Airship-internal (called when a new push token arrives): the channel registration is
     * updated, so the listeners hear onChannelUpdated on the main looper. Before the channel is
     * established this does nothing, since establishing it reports the id anyway.
     */
    public void updateRegistration() {
        new Handler(Looper.getMainLooper()).post(() -> {
            String id;
            synchronized (lock) {
                if (!established) {
                    return;
                }
                id = getId();
            }
            if (id != null) {
                for (AirshipChannelListener listener : listeners) {
                    listener.onChannelUpdated(id);
                }
            }
        });
    }
}
