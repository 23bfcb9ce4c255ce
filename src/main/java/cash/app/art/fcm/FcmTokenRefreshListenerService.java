/*
 * Receives Firebase token refreshes through the WelnoDex base service and adds no behaviour of its
 * own.
 */
package cash.app.art.fcm;

import org.welnodex.WelnoDexFirebaseInstanceIdService;

public class FcmTokenRefreshListenerService extends WelnoDexFirebaseInstanceIdService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onPostTokenRefresh() {
	}

}
