/*
 * Stand-in for the Airship SDK (not served by any registry here): a received push, holding its
 * data (the FCM message's data map).
 */
package com.urbanairship.push;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PushMessage {
    /**
     * Data key of the alert text.
     */
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Map<String, String> data;

    public PushMessage(Map<String, String> data) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    /**
     * The alert text, or null when the push has none.
     */
    public String getAlert() {
        return data.get(EXTRA_ALERT);
    }

    @Override
    public String toString() {
        return "PushMessage{data=" + data + "}";
    }
}
