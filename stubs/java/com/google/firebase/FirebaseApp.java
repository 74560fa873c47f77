// Stand-in for com.google.firebase.FirebaseApp of the Firebase Android SDK (push identity): holds
// the application the Firebase stand-ins work for.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    /** The SDK initialises itself at process start, before any of the app's code runs: so does this. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            initializeApp(ActivityThread.currentApplication());
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
