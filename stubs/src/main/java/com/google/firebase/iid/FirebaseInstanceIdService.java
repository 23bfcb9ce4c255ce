// Stand-in for Firebase's FirebaseInstanceIdService: started by the stand-in FirebaseInstanceId
// when it makes the token, it calls onTokenRefresh on a worker thread.
package com.google.firebase.iid;

import android.app.IntentService;
import android.content.Intent;

public abstract class FirebaseInstanceIdService extends IntentService {

    public FirebaseInstanceIdService() {
        super("FirebaseInstanceIdService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        onTokenRefresh();
    }

    public abstract void onTokenRefresh();
}
