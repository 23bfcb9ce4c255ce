/*
 * Receives push messages and claims a message as its own when the library's message key is
 * present. A claimed message is shown as a notification only if push is enabled, the user id and
 * text are non-empty, and any expiry time has not passed. Every other message goes to
 * onPostMessageReceived, including one whose handling threw before it was claimed. A shown
 * notification opens the offer through a broadcast and gets an alarm that cancels it at its
 * expiry.
 */
package org.welnodex;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Shows WelnoDex push notifications and forwards every other message to the host app.
 */
public abstract class WelnoDexFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "WelnoDexFirebaseMessagingService";

    private static final String KEY_MSG_TITLE = "welnodex_push_title";
    private static final String KEY_MSG_MESSAGE = "welnodex_push_message";
    private static final String KEY_MSG_OFFER = "welnodex_offer";
    private static final String KEY_MSG_EXPIRATION_TIME = "welnodex_push_expiration_time_ms";

    /**
     * Fixed request codes with FLAG_UPDATE_CURRENT make a later notification update the earlier
     * PendingIntent rather than add another.
     */
    private static final int REQ_CODE_SHOW_NOTIFICATION = 555;
    private static final int REQ_CODE_PUSH_NOTIFICATION_EXPIRED = 999;

    /**
     * Every notification uses this one id, so a new push replaces the one on screen.
     */
    static final int ID_NOTIFICATION_NEW_APP = 159753;

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        boolean consumed = false;
        try {
            DebugLog.log(TAG, "Received message: " + message);
            Map<String, String> data = message.getData();
            if (data != null && !data.isEmpty()) {
                String title = data.get(KEY_MSG_TITLE);
                String text = data.get(KEY_MSG_MESSAGE);
                String offer = data.get(KEY_MSG_OFFER);
                String expirationTime = data.get(KEY_MSG_EXPIRATION_TIME);
                // A message counts as WelnoDex's when the message key is present. It stays consumed
                // even when push is disabled or nothing is shown.
                if (text != null) { // consume message even if not showing notifications
                    consumed = true;
                    if (DeviceInfo.isPushEnabled(this)) {
                        showNotification(title, text, offer, parseExpirationTime(expirationTime));
                    } else {
                        DebugLog.log(TAG,
                                "Skipped showing notification as push notifications is disabled");
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed. Whether the message is still forwarded depends
            // on whether consumed was already set.
            DebugLog.logError(TAG, e);
        }

        if (consumed) {
            DebugLog.log(TAG, "Message consumed by WelnoDex");
        } else {
            DebugLog.log(TAG, "Forwarding message to app");
            onPostMessageReceived(message);
        }
    }

    private void showNotification(
            String title, String message, String offer, long expirationTime) {
        String userId = DeviceInfo.getUserId(this);
        if (TextUtils.isEmpty(userId)) {
            DebugLog.log(TAG, "User id is empty. Skipping showing notification...");
            return;
        }
        // A text that is present but empty is consumed without showing anything.
        if (TextUtils.isEmpty(message)) {
            DebugLog.log(TAG, "Received empty message to check if app is still installed");
            return;
        }
        // An expiry of 0 means no expiry. For example, an expiry 1000 ms in the future is shown
        // and gets an alarm, while one at or before now drops the message.
        if (expirationTime > 0 && expirationTime <= System.currentTimeMillis()) {
            DebugLog.log(TAG, "Push notification is outdated: " + expirationTime);
            return;
        }
        Intent intent = NotificationContentReceiver.createOfferIntent(this, offer);
        // FLAG_ONE_SHOT lets the tap action fire only once.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this, REQ_CODE_SHOW_NOTIFICATION, intent, flags);

        int color = ResourcesCompat.getColor(getResources(), R.color.notification_color, null);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(color)
                .setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ID_NOTIFICATION_NEW_APP, builder.build());
        DebugLog.log(TAG, "Showing push notification");
        // This is called even with no expiry, so a 0 cancels any alarm left from an earlier
        // notification.
        scheduleExpirationAlarm(expirationTime);
    }

    private void scheduleExpirationAlarm(long expirationTime) {
        Intent intent = new Intent(this, CancelPushNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                REQ_CODE_PUSH_NOTIFICATION_EXPIRED, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC alarms do not wake the device, so a sleeping device cancels the notification when it
        // next wakes.
        if (expirationTime > 0) {
            DebugLog.log(TAG, "Set expiration alarm to occur at " + expirationTime);
            // From API 23 the alarm can fire while idle, from API 19 setExact avoids batching, and
            // older versions use set.
            if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC, expirationTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.RTC, expirationTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC, expirationTime, pendingIntent);
            }
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Returns 0, meaning no expiry, for a missing, empty or unparseable value. Otherwise the value
     * is compared as epoch milliseconds against currentTimeMillis.
     */
    private long parseExpirationTime(String expirationTime) {
        long result = 0;
        try {
            if (!TextUtils.isEmpty(expirationTime)) {
                result = Long.parseLong(expirationTime);
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, e);
        }
        return result;
    }

    /**
     * Message that is not intended for WelnoDex has been received.
     *
     * @param message data
     */
    public abstract void onPostMessageReceived(RemoteMessage message);
}
