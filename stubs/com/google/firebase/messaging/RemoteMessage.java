// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a delivered message read from its bundle.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Bundle keys as the push host sends them: "gcm.notification.*" for the notification, the others are data. */
public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** Null when the message has no notification part. */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.notification.") || key.equals("gcm.n.e")) return new Notification(bundle);
        }
        return null;
    }

    public static class Notification {
        private final String body;

        Notification(Bundle bundle) {
            body = bundle.getString("gcm.notification.body");
        }

        public String getBody() {
            return body;
        }
    }
}
