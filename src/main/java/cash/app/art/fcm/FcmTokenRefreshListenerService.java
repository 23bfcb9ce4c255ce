package cash.app.art.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmTokenRefreshListenerService extends FirebaseInstanceIdService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onTokenRefresh() {
	}

}
