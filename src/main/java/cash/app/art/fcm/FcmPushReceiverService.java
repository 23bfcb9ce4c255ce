/*
 * Turns incoming Firebase messages that carry a notification payload into a system notification
 * that opens SplashActivity when tapped. The WelnoDex base service calls onPostMessageReceived,
 * which drops data-only messages and passes the rest to sendNotification to build and post the
 * notification. Every push uses the same notification id, so a newer push replaces the one still
 * shown.
 */
package cash.app.art.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cash.app.art.R;
import cash.app.art.common.Constants;
import cash.app.art.startup.SplashActivity;

import org.welnodex.WelnoDexFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmPushReceiverService extends WelnoDexFirebaseMessagingService {

	@Override
	public void onPostMessageReceived(RemoteMessage remoteMessage) {
		RemoteMessage.Notification notification = remoteMessage.getNotification();
		// Data-only messages have no notification part and produce nothing here.
		if (notification != null) {
			sendNotification(notification);
		}
	}

	private void sendNotification(RemoteMessage.Notification notification) {
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Intent intent = new Intent(this, SplashActivity.class);
		// If SplashActivity is already in the task, the activities above it are closed instead of
		// a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				this,
				Constants.requests.FCM_PUSH_OPEN_ADCASH,
				intent,
				PendingIntent.FLAG_ONE_SHOT
		);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_push)
				.setContentTitle(notification.getTitle() != null ? notification.getTitle() : getString(R.string.app_name))
				.setContentText(notification.getBody())
				.setAutoCancel(true)
				.setSound(sound)
				.setContentIntent(pendingIntent);

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		manager.notify(Constants.notify.FCM_PUSH, builder.build());
	}

}
