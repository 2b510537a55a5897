/*
 * Stand-in for Firebase's push message (com.google.firebase.messaging.RemoteMessage): the data and
 * notification parts of a message, read from the extras it is delivered with
 * ("gcm.notification.title", "gcm.notification.body"; every other extra is data).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        String title = null;
        String body = null;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if ("gcm.notification.title".equals(key)) {
                title = String.valueOf(value);
            } else if ("gcm.notification.body".equals(key)) {
                body = String.valueOf(value);
            } else if (value != null) {
                // Every other extra, even one prefixed gcm. or google., becomes data here;
                // Firebase's own getData leaves such keys out.
                data.put(key, String.valueOf(value));
            }
        }
        if (title != null || body != null) {
            notification = new Notification(title, body);
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
