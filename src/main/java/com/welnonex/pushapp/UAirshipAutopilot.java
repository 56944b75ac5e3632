/*
 * Configures Airship once it is ready. It subscribes to channel events, tags the channel with one
 * language code and applies the stored notification setting. Channel IDs reported later are saved
 * to preferences.
 */
package com.welnonex.pushapp;

import android.util.Log;

import androidx.annotation.NonNull;

import com.welnonex.pushapp.utils.LocalizationUtils;
import com.welnonex.pushapp.utils.sp.SPUtils;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.channel.AirshipChannelListener;

import java.util.HashSet;
import java.util.Set;

public class UAirshipAutopilot extends Autopilot implements AirshipChannelListener {
    public static final String TAG = "SampleAutopilot";


    public static void setPushEnabled(boolean isEnabled){
        UAirship.shared().getPushManager().setUserNotificationsEnabled(isEnabled);
    }

    @Override
    public void onAirshipReady(@NonNull UAirship airship) {
        airship.getChannel().addChannelListener(this);
        // Defaults to enabled when PUSH_STATUS has never been saved.
        boolean isPush = SPUtils.newInstance().getBoolean("PUSH_STATUS", true);
        String tag = LocalizationUtils.get("zh_TW", "zh_CN", "en", "pt");
        Set<String> tags = new HashSet<>();
        tags.add(tag);
        // setTags replaces the channel's whole tag set, so only the current language tag remains.
        airship.getChannel().setTags(tags);
        UAirship.shared().getPushManager().setUserNotificationsEnabled(isPush);
        Log.d(TAG, "tag:" + tag);
        Log.d(TAG, "isPush:" + isPush);
        Log.d(TAG, "channelId:" + airship.getChannel().getId());
    }


    @Override
    public void onChannelCreated(@NonNull String channelId) {
        // Saved on both creation and update so the stored channelId holds the latest value
        // reported.
        SPUtils.newInstance().save("channelId", channelId);
        Log.d(TAG, "channelId:" + channelId);
    }

    @Override
    public void onChannelUpdated(@NonNull String channelId) {
        SPUtils.newInstance().save("channelId", channelId);
        Log.d(TAG, "channelId:" + channelId);
    }

}
