/*
 * Stand-in for the Airship SDK (not served by any registry here): listener told when the channel
 * id is created or confirmed/updated.
 */
package com.urbanairship.channel;

public interface AirshipChannelListener {
    void onChannelCreated(String channelId);

    void onChannelUpdated(String channelId);
}
