// Stand-in for com.google.firebase.messaging.RemoteMessage of the Firebase Android SDK (push
// messaging): one received push message, holding its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
