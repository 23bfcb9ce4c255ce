// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a push is delivered by
// starting the service with it as the intent's extras. On a worker thread, the extras
// "gcm.notification.title" and "gcm.notification.body" become the message's notification (when
// either is there), every other string extra becomes its data, and onMessageReceived is called.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends IntentService {

    private static final String KEY_TITLE = "gcm.notification.title";
    private static final String KEY_BODY = "gcm.notification.body";

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Only these two keys are held back; the library also keeps its other reserved gcm.
            // and google. keys out of getData.
            if (value instanceof String && !KEY_TITLE.equals(key) && !KEY_BODY.equals(key))
                data.put(key, (String) value);
        }
        String title = extras.getString(KEY_TITLE);
        String body = extras.getString(KEY_BODY);
        RemoteMessage.Notification notification =
                title != null || body != null ? new RemoteMessage.Notification(title, body) : null;
        onMessageReceived(new RemoteMessage(data, notification));
    }

    public abstract void onMessageReceived(RemoteMessage message);
}
