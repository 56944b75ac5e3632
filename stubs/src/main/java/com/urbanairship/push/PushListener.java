/*
 * Stand-in for the Airship SDK (not served by any registry here): listener told of every push
 * Airship processes.
 */
package com.urbanairship.push;

public interface PushListener {
    void onPushReceived(PushMessage message, boolean notificationPosted);
}
