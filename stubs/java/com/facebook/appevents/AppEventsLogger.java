// Stand-in for com.facebook.appevents.AppEventsLogger of the Facebook Android SDK (sign-in,
// analytics part): it records nothing.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
