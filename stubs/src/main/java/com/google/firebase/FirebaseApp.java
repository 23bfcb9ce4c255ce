// Stand-in for Firebase's FirebaseApp: the application class calls initializeApp(Context) at
// start, which gives the Firebase stand-ins the application context they keep their state in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static Context sContext;

    private FirebaseApp() {
    }

    public static void initializeApp(Context context) {
        // Void here; the library's initializeApp returns the FirebaseApp it creates.
        sContext = context.getApplicationContext();
    }

    /**
     * Stand-in only: the application context given to initializeApp.
     */
    public static Context getApplicationContext() {
        if (sContext == null)
            throw new IllegalStateException("FirebaseApp.initializeApp(Context) has not been called");
        return sContext;
    }
}
