// Stand-in for Firebase's FirebaseInstanceId: getToken() makes one random token the first time,
// keeps it in the app's SharedPreferences, and starts the app's FirebaseInstanceIdService
// subclasses (the services its manifest declares for com.google.firebase.INSTANCE_ID_EVENT) so
// that their onTokenRefresh runs.
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context context = FirebaseApp.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is made on the device and returned at once, so getToken never gives null
            // here; the library fetches the token from Firebase and returns null until it arrives.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
            Intent event = new Intent(ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName());
            for (ResolveInfo service : context.getPackageManager().queryIntentServices(event, 0)) {
                context.startService(new Intent(event).setComponent(
                        new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name)));
            }
        }
        return token;
    }
}
