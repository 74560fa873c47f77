/*
 * Checks that a data message handed to the app's messaging service posts exactly one notification
 * with the message's title, that tapping it starts the web-detail screen loading the message's
 * link, and that back there starts the paid home screen. The service class is looked up through
 * the package manager by the messaging event action, then built and created by Robolectric before
 * its receive callback is called directly. The posted notification and each started activity are
 * read back through Robolectric shadows of the notification manager, application and page.
 */
package com.valvorix;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valvorix.activities.HomePaidActivity;
import com.valvorix.activities.WebViewDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message becomes a notification whose tap opens its link. */
public class PushMessageTest extends ServerBacked {

    @Test
    public void aMessageWithALinkOpensItFromTheNotificationAndBackGoesHome() throws Exception {
        // A paid user is signed in so the stored session matches the home screen the back press is
        // expected to start.
        signIn(newUser(true));
        Application app = RuntimeEnvironment.getApplication();
        // the messaging host delivers to the service that the manifest names for the messaging event
        String name = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0).serviceInfo.name;
        // Building through Robolectric and calling create() runs the service's onCreate before any
        // message reaches it.
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(
                Class.forName(name).asSubclass(Service.class)).create().get();
        String link = "https://example.org/news/1";
        // Title, body and link form the message's data map; only the title and the link are
        // checked below.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "New videos", "body", "The cardiac cycle", "link", link)));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New videos", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        PendingIntent tap = posted.get(0).contentIntent;
        // Sending the content intent does what a tap would, and Robolectric records the resulting
        // activity start on the application.
        tap.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The page is built from the exact intent the tap produced, so it receives the link the
        // notification carried.
        WebViewDetailActivity page = Robolectric.buildActivity(WebViewDetailActivity.class, opened).setup().get();
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.webDetail)).getLastLoadedUrl());

        // started() runs the main looper for up to 15 seconds until the page starts its next
        // activity.
        page.onBackPressed();
        assertEquals(HomePaidActivity.class.getName(), started(page).getComponent().getClassName());
    }
}
