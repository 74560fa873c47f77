/*
 * Checks the screens reached from the Updates tab's drawer against the stub server's Store: FAQs,
 * terms, web and reference pages, the updates feed, the query form, my account with its usage
 * chart, and the share, rate and mail actions. updatesTab signs a user in and waits until every
 * update row is laid out. fromDrawer clicks a drawer entry and returns the activity it started.
 * field reads private fields by reflection where the chart library keeps the values under test.
 * Store lists such as queries and watchLog grow across tests, so checks compare with counts or
 * positions rather than absolute sizes.
 */
package com.valvorix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.activities.AskDrActivity;
import com.valvorix.activities.FAQsActivity;
import com.valvorix.activities.LockContentActivity;
import com.valvorix.activities.MyAccountActivity;
import com.valvorix.activities.PackageDetailActivity;
import com.valvorix.activities.ReferenceLinkActivity;
import com.valvorix.activities.TermsActivity;
import com.valvorix.activities.UpdatesActivity;
import com.valvorix.activities.WebViewDetailActivity;
import com.valvorix.customviews.LinkSpan;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends ServerBacked {

    /** Signs the user in and opens the Updates tab, the screen whose drawer the user opens. */
    private UpdatesActivity updatesTab(Store.User u) {
        signIn(u);
        UpdatesActivity a = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerUpdates);
        // Waits until every adapter position has a child view. The updates test then finds a bound
        // holder at each position.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return a;
    }

    /**
     * The started activity is returned as whatever screen type the caller assigns it to.
     */
    private static <T extends Activity> T fromDrawer(Activity screen, int entry) {
        screen.findViewById(entry).performClick();
        return next(screen);
    }

    /**
     * Gathers the strings shown under the activity's content view, so an error hint can be found
     * anywhere on the screen.
     */
    private static List<String> screenTexts(Activity a) {
        return texts(a.findViewById(android.R.id.content));
    }

    /**
     * Looks only at fields declared on the object's own class; inherited ones need getSuperclass,
     * as xLabel does. Reflection failures become an IllegalStateException, so callers need no
     * throws clause.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void faqsAreNumberedAndExpandOneAnswerAtATime() {
        FAQsActivity faqs = fromDrawer(updatesTab(newUser(false)), R.id.txtFAQs);
        ExpandableListView list = faqs.findViewById(R.id.lvExpandable);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<com.google.gson.JsonObject> held = server.store().faqs;
        assertEquals(held.size(), adapter.getGroupCount());
        for (int i = 0; i < held.size(); i++) {
            // Each question is shown numbered from 1, and each group's first child holds the
            // answer. The views are built straight from the adapter, with no scrolling.
            assertEquals(texts(adapter.getGroupView(i, false, null, list)).get(0),
                    (i + 1) + ". " + held.get(i).get("question").getAsString());
            assertEquals(texts(adapter.getChildView(i, 0, true, null, list)).get(0), held.get(i).get("answer").getAsString());
        }
        // Expanding group 1 collapses group 0, so at most one answer is open at a time.
        list.expandGroup(0);
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void aFaqReplyWithoutAListShowsTheNotAvailableText() {
        // Copies the FAQ list before clearing the store's own list, so the finally block can put
        // the same entries back.
        List<com.google.gson.JsonObject> held = new ArrayList<>(server.store().faqs);
        server.store().faqs.clear();
        try {
            FAQsActivity faqs = fromDrawer(updatesTab(newUser(false)), R.id.txtFAQs);
            // An empty list from the server shows the not-available text and hides the expandable
            // list.
            waitUntil(() -> faqs.findViewById(R.id.tvNotAvailable).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, faqs.findViewById(R.id.lvExpandable).getVisibility());
        } finally {
            server.store().faqs.addAll(held);
        }
    }

    @Test
    public void termsShowTheFirstConditionAndTheLinkScreensLoadTheirLinks() {
        Activity updates = updatesTab(newUser(false));
        updates.findViewById(R.id.txtTerms).performClick();
        TermsActivity terms = next(updates);
        WebView web = terms.findViewById(R.id.webDetail);
        // The terms page is loaded as HTML data rather than from a URL, and the data is only the
        // first term's condition.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(server.store().terms.get(0).get("condition").getAsString(), shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
        assertEquals("UTF-8", shadowOf(web).getLastLoadDataWithBaseURL().encoding);

        // Any URL works as the path extra, because the web detail screen loads it exactly as
        // given.
        String page = server.baseUrl() + "/files/placeholder.png";
        WebViewDetailActivity detail = Robolectric.buildActivity(WebViewDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewDetailActivity.class).putExtra("path", page)).setup().get();
        assertEquals(page, shadowOf((WebView) detail.findViewById(R.id.webDetail)).getLastLoadedUrl());

        // A reference written without a scheme gets http://, one with a scheme is loaded as it is.
        String[][] links = {{"www.example.org/ref", "http://www.example.org/ref"}, {"https://example.org/a", "https://example.org/a"}};
        for (String[] link : links) {
            ReferenceLinkActivity ref = Robolectric.buildActivity(ReferenceLinkActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ReferenceLinkActivity.class).putExtra(Utility.REFERENCE_LINK, link[0])).setup().get();
            WebView view = ref.findViewById(R.id.webView);
            waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
            assertEquals(link[1], shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void updatesShowTheMessagesWithTheirLinksAndOnlyTheGivenPhotos() {
        UpdatesActivity updates = updatesTab(newUser(false));
        RecyclerView list = updates.findViewById(R.id.recyclerUpdates);
        List<com.google.gson.JsonObject> held = server.store().messages;
        assertEquals(held.size(), list.getAdapter().getItemCount());
        List<LinkSpan> links = new ArrayList<>();
        for (int i = 0; i < held.size(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView message = row.itemView.findViewById(R.id.txtMessage);
            String html = held.get(i).get("description").getAsString();
            // Each message is HTML, and the shown text must equal Html.fromHtml's plain text of
            // it.
            assertEquals(android.text.Html.fromHtml(html).toString(), message.getText().toString());
            // Link spans from all rows are pooled, and the whole feed must hold exactly one.
            links.addAll(Arrays.asList(((Spanned) message.getText()).getSpans(0, message.length(), LinkSpan.class)));
            // The photo area is visible only when message_photo is non-empty; an empty string
            // means GONE.
            boolean photo = !held.get(i).get("message_photo").getAsString().isEmpty();
            assertEquals(photo ? View.VISIBLE : View.GONE, row.itemView.findViewById(R.id.relative).getVisibility());
        }
        assertEquals(1, links.size());
        // Calling onClick directly, with the list as the view, opens the reference screen with the
        // link's URL.
        links.get(0).onClick(list);
        Intent opened = shadowOf(updates).getNextStartedActivity();
        assertEquals(ReferenceLinkActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.org/news/1", opened.getStringExtra(Utility.REFERENCE_LINK));
    }

    @Test
    public void aQueryWithACameraImageReachesTheServerAndClearsTheForm() throws Exception {
        Store.User u = newUser(true);
        AskDrActivity ask = fromDrawer(updatesTab(u), R.id.txtAskDrMenu);
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so the take-photo option starts the capture
        // intent at once instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((TextView) ask.findViewById(R.id.etSubject)).setText("Knee pain");
        ((TextView) ask.findViewById(R.id.etSubject1)).setText("after surgery");
        ((TextView) ask.findViewById(R.id.etMessage)).setText("How long should the rest last?");

        ask.findViewById(R.id.txtAttachment).performClick();
        // The attachment click opens an options dialog, and its take-photo entry starts the camera
        // for a result.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.tvTakePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(ask).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // These bytes must later arrive at the server unchanged.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
        // The camera app writes through the URI (its descriptor is left open: closing one needs java.io opened to Robolectric).
        new FileOutputStream(app.getContentResolver().openFileDescriptor(out, "w").getFileDescriptor()).write(photo);
        // The result comes back with no data intent, so the activity must read the image from the
        // output URI it handed out. It then labels the attachment with a .jpg name.
        shadowOf(ask).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TextView attachment = ask.findViewById(R.id.txtAttachment);
        assertTrue(attachment.getText().toString().endsWith(".jpg"));

        // The new query is found by comparing with the count taken before submitting and then
        // taking the last entry.
        int before = server.store().queries.size();
        ask.findViewById(R.id.txtSubmit).performClick();
        waitUntil(() -> server.store().queries.size() > before);
        Store.Query q = server.store().queries.get(server.store().queries.size() - 1);
        assertEquals(u.id, q.userId);
        assertEquals(server.store().app.get("faculty_id").getAsString(), q.facultyId);
        // The two subject fields are joined with one space.
        assertEquals("Knee pain after surgery", q.subject);
        assertEquals("How long should the rest last?", q.body);
        // The upload is named image.png whatever the label shows, and it carries the written bytes
        // unchanged.
        assertEquals("image.png", q.imageName);
        assertArrayEquals(photo, q.image);
        // Once the reply arrives, the form is cleared: message and subject are emptied and the
        // attachment label goes back to its default text.
        waitUntil(() -> ((TextView) ask.findViewById(R.id.etMessage)).getText().length() == 0);
        assertEquals("", ((TextView) ask.findViewById(R.id.etSubject)).getText().toString());
        assertEquals(ask.getString(R.string.upload_image), attachment.getText().toString());
    }

    @Test
    public void takePhotoWithTheCameraDeniedOpensNoCamera() {
        AskDrActivity ask = fromDrawer(updatesTab(newUser(true)), R.id.txtAskDrMenu);
        ask.findViewById(R.id.txtAttachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePhoto).performClick();
        // With no permissions granted, the take-photo click asks for them instead of opening the
        // camera.
        waitUntil(() -> shadowOf(ask).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(ask).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The reply grants the first requested permission and denies the second, while the shadow
        // app grants only WRITE_EXTERNAL_STORAGE.
        ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Runs any posted main-thread work, so a late camera start would be recorded before the
        // check.
        ShadowLooper.idleMainLooper();
        // Drains every intent started for a result, and none of them may be an image capture.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(ask).getNextStartedActivityForResult()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        }
    }

    @Test
    public void anEmptySubjectOrMessageIsRefusedAndAFreeUserGetsTheLockInstead() {
        // A free user gets the lock screen in place of the query form.
        Activity locked = fromDrawer(updatesTab(newUser(false)), R.id.txtAskDrMenu);
        assertEquals(LockContentActivity.class, locked.getClass());

        AskDrActivity ask = fromDrawer(updatesTab(newUser(true)), R.id.txtAskDrMenu);
        int before = server.store().queries.size();
        ((TextView) ask.findViewById(R.id.etSubject1)).setText("second line only");
        ((TextView) ask.findViewById(R.id.etMessage)).setText("A message");
        // Filling only the second subject field is refused, and the subject hint is shown.
        ask.findViewById(R.id.txtSubmit).performClick();
        assertTrue(screenTexts(ask).contains(ask.getString(R.string.subject_hint)));
        ((TextView) ask.findViewById(R.id.etSubject)).setText("Subject");
        ((TextView) ask.findViewById(R.id.etMessage)).setText("   ");
        // A message made only of spaces counts as empty, and the message hint is shown.
        ask.findViewById(R.id.txtSubmit).performClick();
        assertTrue(screenTexts(ask).contains(ask.getString(R.string.message_hint)));
        // Waits a full second so that any request sent by mistake would have time to reach the
        // store. The query count must stay unchanged.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(before, server.store().queries.size());
    }

    @Test
    public void myAccountShowsTheUsedShareAndTheDaysOfTheWatchLog() {
        Store.User u = newUser(true);
        // Moves the paid start ten days back, before both watch entries.
        u.paidFrom -= 10 * 86_400_000L;
        LocalDate today = LocalDate.now();
        // 10 h three days ago, 15 h yesterday: 25 of the 100 hours.
        watch(u, today.minusDays(3), 36_000);
        watch(u, today.minusDays(1), 54_000);
        MyAccountActivity account = fromDrawer(updatesTab(u), R.id.txtMyAccount);
        TextView used = account.findViewById(R.id.txtHoursRemaining);
        waitUntil(() -> used.getText().length() > 0);
        // 25 of 100 hours gives 25.00 %, shown with two decimals.
        assertEquals("25.00 % video access used", used.getText().toString());
        assertEquals(u.name, ((TextView) account.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals(u.email, ((TextView) account.findViewById(R.id.txtEmail)).getText().toString());
        // A paid user with a password sees both the usage block and the change-password link.
        assertEquals(View.VISIBLE, account.findViewById(R.id.llUsage).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.txtChangePassword).getVisibility());

        // The chart: one point a day for the five days up to today, in minutes.
        Object chart = account.findViewById(R.id.chart);
        // The chart keeps its points in private fields, data.dataSets[0].values, and each point's
        // y holds minutes.
        Object set = ((List<?>) field(field(chart, "data"), "dataSets")).get(0);
        List<?> points = (List<?>) field(set, "values");
        float[] minutes = new float[points.size()];
        for (int i = 0; i < minutes.length; i++) minutes[i] = (float) field(points.get(i), "y");
        // Index 0 is four days ago and index 4 is today. 36,000 s becomes 600 min at index 1,
        // three days ago; 54,000 s becomes 900 min at index 3, yesterday.
        assertArrayEquals(new float[]{0, 600, 0, 900, 0}, minutes, 0.001f);
        // The first x label is the day of the month followed by the short month name of four days
        // ago, in the default locale.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.DATE, -4);
        assertEquals(first.get(Calendar.DATE) + " " + new SimpleDateFormat("MMM").format(first.getTime()),
                xLabel(chart, 0));
    }

    /**
     * Under the ar-rEG qualifiers, number and date text may use other digits. Yesterday's 54,000 s
     * must still land at index 3 as 900 minutes.
     */
    @Test
    @Config(qualifiers = "ar-rEG")
    public void theUsageChartFindsTheDaysUnderALocaleWithOtherDigits() {
        Store.User u = newUser(true);
        u.paidFrom -= 10 * 86_400_000L;
        watch(u, LocalDate.now().minusDays(1), 54_000);
        MyAccountActivity account = fromDrawer(updatesTab(u), R.id.txtMyAccount);
        TextView used = account.findViewById(R.id.txtHoursRemaining);
        waitUntil(() -> used.getText().length() > 0);
        Object set = ((List<?>) field(field(account.findViewById(R.id.chart), "data"), "dataSets")).get(0);
        assertEquals(900f, (float) field(((List<?>) field(set, "values")).get(3), "y"), 0.001f);
    }

    private static String xLabel(Object chart, int x) {
        Object axis = field(chart, "xAxis");
        try {
            // The formatter lives in a field of the axis's superclass, so the lookup is made
            // there. It is called with the x index and a null axis.
            Field f = axis.getClass().getSuperclass().getDeclaredField("valueFormatter");
            f.setAccessible(true);
            return ((com.github.mikephil.charting.formatter.IAxisValueFormatter) f.get(axis)).getFormattedValue(x, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds a watch entry on the store's log for the given user and day.
     */
    private static void watch(Store.User u, LocalDate day, long seconds) {
        Store.Watch w = new Store.Watch();
        w.userId = u.id;
        w.seconds = seconds;
        // The entry is stamped at local noon, so it stays on the same calendar day in the default
        // time zone.
        w.time = day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Synchronizes on the store, so the add cannot overlap other code that locks the same
        // object.
        synchronized (server.store()) {
            server.store().watchLog.add(w);
        }
    }

    @Test
    public void freeSocialAndExpiredAccountsGetThePackageButtonAndNoPasswordLink() {
        Store.User social = newUser(false);
        // A free user who signed in through a social account.
        social.isSocial = 1;
        MyAccountActivity free = fromDrawer(updatesTab(social), R.id.txtMyAccount);
        waitUntil(() -> free.findViewById(R.id.llMain).getVisibility() == View.VISIBLE);
        // This user sees neither the change-password link nor the usage block, only the package
        // button.
        assertEquals(View.GONE, free.findViewById(R.id.txtChangePassword).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.llUsage).getVisibility());
        TextView button = free.findViewById(R.id.txtViewPackage);
        assertEquals(free.getString(R.string.view_package), button.getText().toString());
        button.performClick();
        Intent pkg = shadowOf(free).getNextStartedActivity();
        assertEquals(PackageDetailActivity.class.getName(), pkg.getComponent().getClassName());
        // The package button opens the package screen with FROM 1, which differs from the free
        // home's 2.
        assertEquals(1, pkg.getIntExtra("FROM", 0));

        Store.User lapsed = newUser(true);
        // An expired paid user sees the purchase label and the expiry message.
        server.store().setExpired(lapsed.id);
        MyAccountActivity expired = fromDrawer(updatesTab(lapsed), R.id.txtMyAccount);
        assertEquals(expired.getString(R.string.purchase), ((TextView) expired.findViewById(R.id.txtViewPackage)).getText().toString());
        assertEquals(View.VISIBLE, expired.findViewById(R.id.txtExpireMessage).getVisibility());
    }

    @Test
    public void drawerSharesRatesAndMailsWithTheirIntents() {
        Activity screen = updatesTab(newUser(false));
        // Puts the app record's share text and mail subject into preferences, where the drawer
        // actions read them.
        SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SHARE_TEXT, server.store().app.get("sharetext").getAsString());
        SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_EMAIL_SUBJECT, server.store().app.get("emailsubject").getAsString());

        screen.findViewById(R.id.txtShare).performClick();
        // Share and mail both go through a chooser, and chosen unwraps the intent inside it.
        Intent share = chosen(screen);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(server.store().app.get("sharetext").getAsString(), share.getStringExtra(Intent.EXTRA_TEXT));

        screen.findViewById(R.id.txtRate).performClick();
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the market details URI for this app's package directly, with no chooser.
        assertEquals("market://details?id=" + screen.getPackageName(), rate.getDataString());

        screen.findViewById(R.id.txtSuppportEmail).performClick();
        Intent mail = chosen(screen);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(server.store().app.get("emailsubject").getAsString(), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail is addressed to exactly one recipient, the email_mentors string.
        assertArrayEquals(new String[]{screen.getString(R.string.email_mentors)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Without a stored share text the default text carries the store link.
        SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SHARE_TEXT, "");
        screen.findViewById(R.id.txtShare).performClick();
        // The fallback text ends with a newline and the store URL for this package.
        assertTrue(chosen(screen).getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://play.google.com/store/apps/details?id=" + screen.getPackageName()));
    }

    /**
     * Takes the next started intent, which must be a chooser, and returns its EXTRA_INTENT, which
     * must be present.
     */
    private static Intent chosen(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(inner);
        return inner;
    }
}
