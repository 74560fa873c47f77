package com.valvorix.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valvorix.R;
import com.valvorix.activities.SplashActivity;
import com.valvorix.activities.WebViewDetailActivity;

import java.util.Map;

/**
 * Posts each push message as a notification from its data ("title", "body", "link"). With a link,
 * a tap opens it in WebViewDetailActivity, whose back then goes to the home screen; without one, a
 * tap opens SplashActivity with the message's data as extras, and the splash clears the
 * notifications.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "com.valvorix.messages";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Intent intent;
        if (!TextUtils.isEmpty(data.get("link"))) {
            intent = new Intent(this, WebViewDetailActivity.class);
            intent.putExtra("path", data.get("link"));
            intent.putExtra("isComeFromNotification", true);
        } else {
            intent = new Intent(this, SplashActivity.class);
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // One id per message, so a new message neither replaces an earlier one nor its intent.
        int requestId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_notif)
                .setColor(getResources().getColor(R.color.primary_orange))
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        mNotificationManager.notify(requestId, builder.build());
    }
}
