/*
 * Broadcast receiver that cancels the notification posted under
 * WelnoDexFirebaseMessagingService.ID_NOTIFICATION_NEW_APP on any broadcast it gets, ignoring the
 * intent's contents.
 */
package org.welnodex;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Removes the SDK's push notification when its expiration alarm fires.
 */
public class CancelPushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is no longer shown does nothing, so a repeated broadcast has
        // nothing left to remove.
        notificationManager.cancel(WelnoDexFirebaseMessagingService.ID_NOTIFICATION_NEW_APP);
    }
}
