// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of the Firebase Android SDK
// (push messaging): the Service that an app extends to receive push messages. There is no push
// sender here; whoever delivers a message calls onMessageReceived on the app's subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
