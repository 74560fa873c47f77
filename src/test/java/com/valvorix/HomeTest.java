/*
 * Drives the free and paid home screens under Robolectric against a stub server. Each test signs
 * in a user of the needed type, builds an activity and waits for the server's data to reach its
 * views. It then compares what is shown with the server's Store, and clicks rows, banners and
 * buttons to check the intent each one starts. Tests that change Store state, such as poster URLs
 * or a video's duration, restore it in a finally block so later tests see the usual values. The
 * helpers open, filled and name sign in, wait for a filled list and read a row's title.
 */
package com.valvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.valvorix.activities.FullscreenPlayerActivity;
import com.valvorix.activities.HomeActivity;
import com.valvorix.activities.HomePaidActivity;
import com.valvorix.activities.LockContentActivity;
import com.valvorix.activities.PackageDetailActivity;
import com.valvorix.activities.SearchActivity;
import com.valvorix.activities.SubjectDetailActivity;
import com.valvorix.activities.UpdatesActivity;
import com.valvorix.activities.WebViewDetailActivity;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.Video;
import com.valvorix.utils.SharedPreferenceUtil;
import com.vdocipher.aegis.player.VdoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ServerBacked {

    /**
     * Signs in a new paid or free user before the activity is built, so the activity already finds
     * the stored session when it is created. setup() drives it through create, start and resume to
     * a visible state.
     */
    private static <T extends Activity> T open(Class<T> screen, boolean paid) {
        signIn(newUser(paid));
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Waits until the adapter is set and at least one row is laid out. The child count matters
     * because name() calls getChildAt, which gives no row on an empty list.
     */
    private static RecyclerView filled(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /**
     * Reads the title of the row view at child index i. That index matches adapter position i only
     * while the list is unscrolled, which holds for freshly built screens.
     */
    private static String name(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.videoName)).getText().toString();
    }

    @Test
    public void freeHomeShowsTheServersBannersDemoVideosPackageAndOtherApps() {
        HomeActivity home = open(HomeActivity.class, false);
        // Waits for main_content to turn visible before reading any view that is filled from the
        // server's reply.
        waitUntil(() -> home.findViewById(R.id.main_content).getVisibility() == View.VISIBLE);
        Store store = server.store();

        ViewPager banners = home.findViewById(R.id.viewpagerBaner);
        assertEquals(store.banners.size(), banners.getAdapter().getCount());
        RecyclerView demo = filled(home, R.id.recyclerview);
        // The demo list shows these two videos in this order, and the test clicks the second one
        // later.
        assertEquals(Arrays.asList("Bones of the upper limb", "The cardiac cycle"), Arrays.asList(name(demo, 0), name(demo, 1)));
        // The first demo row must end up showing the meta API's default poster through the image
        // loader.
        waitUntil(() -> showsPoster(demo));

        assertEquals(store.app.get("appname").getAsString(), ((TextView) home.findViewById(R.id.txtSubjectName)).getText().toString());
        assertEquals(store.app.get("faculty_name").getAsString(), ((TextView) home.findViewById(R.id.txtDrName)).getText().toString());
        CharSequence price = ((TextView) home.findViewById(R.id.txtPrice)).getText();
        // SAVE20 applies: 20% off 4999 leaves 3999.2, the old price struck through
        assertTrue(price.toString(), price.toString().startsWith("Rs. 4999.0") && price.toString().endsWith("3999.2"));
        // The price text must carry exactly one strikethrough span.
        assertEquals(1, ((Spanned) price).getSpans(0, price.length(), StrikethroughSpan.class).length);
        // This preference value is filled in later by the screen, so it is polled rather than read
        // once.
        waitUntil(() -> "7 video lectures".equals(SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_PACKAGE_CONTENT1)));

        RecyclerView apps = filled(home, R.id.recyclerViewMoreApps);
        assertEquals(store.apps.size(), apps.getAdapter().getItemCount());
        // Row 1 of the other-apps list holds an external link. Clicking it starts a plain
        // ACTION_VIEW intent on that URL, not a screen of this app.
        apps.getChildAt(1).performClick();
        Intent app = started(home);
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("https://example.org/apps/medicine", app.getDataString());

        // Selects the first banner before clicking the image in pager child 0.
        banners.setCurrentItem(0);
        banners.getChildAt(0).findViewById(R.id.ivBanner).performClick();
        // The first banner's click opens the in-app web screen on that banner's offer URL.
        WebViewDetailActivity web = next(home);
        assertEquals("https://example.org/offer", shadowOf((WebView) web.findViewById(R.id.webDetail)).getLastLoadedUrl());

        home.findViewById(R.id.cardPrice).performClick();
        Intent pkg = started(home);
        assertEquals(PackageDetailActivity.class.getName(), pkg.getComponent().getClassName());
        // The free home marks itself as the caller with FROM 2. My account sends 1 to the same
        // screen, as the other test file checks.
        assertEquals(2, pkg.getIntExtra("FROM", 0));
    }

    @Test
    public void aDemoVideoOpensTheFullscreenPlayerAndPlays() throws Exception {
        HomeActivity home = open(HomeActivity.class, false);
        RecyclerView demo = filled(home, R.id.recyclerview);
        // Clicks the play control inside the second demo row, not the row itself.
        demo.getChildAt(1).findViewById(R.id.rlPlay).performClick();
        FullscreenPlayerActivity player = next(home);
        // The player sits in a private field and is read by reflection. The wait ends only once
        // the player exists and its current time has passed zero, which means playback actually
        // moved.
        Field f = FullscreenPlayerActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        waitUntil(() -> {
            try {
                VdoPlayer p = (VdoPlayer) f.get(player);
                return p != null && p.getCurrentTime() > 0;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void paidHomeShowsTheCountsAndRowsOfTheWatchedVideos() {
        Store.User u = newUser(true);
        // Marks video 201 as seen with a 66 s resume point before signing in, so the first home
        // request already reports both.
        server.store().markSeen(u.id, 201);
        server.store().setResume(u.id, 201, 66f);
        signIn(u);
        HomePaidActivity home = Robolectric.buildActivity(HomePaidActivity.class).setup().get();
        waitUntil(() -> home.findViewById(R.id.mainLayput).getVisibility() == View.VISIBLE);

        // One of the seven videos is marked seen.
        assertEquals("1/7 Videos Watched", ((TextView) home.findViewById(R.id.txtVideoRatio)).getText().toString());
        assertEquals("The cardiac cycle", ((TextView) home.findViewById(R.id.videoName)).getText().toString());
        ProgressBar resumed = home.findViewById(R.id.progressBar);
        // The bar holds a percentage of the length, so 66 / 660 gives 10.
        waitUntil(() -> resumed.getProgress() == 10); // 66 s of 660 s
        RecyclerView unseen = filled(home, R.id.recyclerview);
        RecyclerView seen = filled(home, R.id.recyclerviewSeen);
        // The seven videos split into six unseen and one seen; video 201 moves out of the first
        // list into the second.
        assertEquals(6, unseen.getAdapter().getItemCount());
        assertEquals("Bones of the upper limb", name(unseen, 0));
        assertEquals(1, seen.getAdapter().getItemCount());
        assertEquals("The cardiac cycle", name(seen, 0));

        // A seen row opens subject detail with that Video parcelled and isFrom set to Search.
        seen.getChildAt(0).performClick();
        Intent open = started(home);
        assertEquals(SubjectDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(201, (int) ((Video) open.getParcelableExtra("videoData")).getVideoId());
        assertEquals("Search", open.getStringExtra("isFrom"));

        home.imgSerach.performClick();
        assertEquals(SearchActivity.class.getName(), started(home).getComponent().getClassName());

        // The play button passes the resume video as element 0 of a Video list and tags the call
        // HomePaid.
        home.findViewById(R.id.imgPlay).performClick();
        Intent play = started(home);
        assertEquals("HomePaid", play.getStringExtra("isFrom"));
        assertEquals(201, (int) play.<Video>getParcelableArrayListExtra("videoData").get(0).getVideoId());
    }

    @Test
    public void aResumeVideoWithoutALengthShowsNoProgress() {
        Store.User u = newUser(true);
        server.store().setResume(u.id, 201, 66f);
        com.google.gson.JsonObject video = server.store().video(201);
        // Sets video 201's length to 0 in the store's JSON. The finally block puts back 660, the
        // length the other tests rely on.
        video.addProperty("duration_seconds", 0);
        try {
            signIn(u);
            HomePaidActivity home = Robolectric.buildActivity(HomePaidActivity.class).setup().get();
            TextView name = home.findViewById(R.id.videoName);
            // Waiting for the title shows that the resume video has been bound. Over a zero
            // length, the 66 s resume point must leave the bar at 0.
            waitUntil(() -> name.getText().toString().equals("The cardiac cycle"));
            assertEquals(0, ((ProgressBar) home.findViewById(R.id.progressBar)).getProgress());
        } finally {
            video.addProperty("duration_seconds", 660);
        }
    }

    @Test
    public void anExpiredPackageTurnsTheUserBackToFree() {
        Store.User u = newUser(true);
        signIn(u);
        // The package is expired only after sign-in, so the stored session still says paid while
        // the server's reply reports the expiry.
        server.store().setExpired(u.id);
        HomePaidActivity home = Robolectric.buildActivity(HomePaidActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expiry is shown in an alert dialog, and its positive button accepts it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Accepting moves to the free home and rewrites the stored user to type 0 and userExpire
        // 1. It also sets the separate KEY_IS_EXPIRE flag to 1.
        assertEquals(HomeActivity.class.getName(), started(home).getComponent().getClassName());
        SignUpResponse.SignUpData user = SharedPreferenceUtil.getUserData(home, "user_data");
        assertEquals(0, user.getType());
        assertEquals(1, user.getUserExpire());
        assertEquals(1, SharedPreferenceUtil.getInt(SharedPreferenceUtil.KEY_IS_EXPIRE));
    }

    @Test
    public void tabsAndDrawerMoveToTheScreenForTheUsersType() {
        HomeActivity free = open(HomeActivity.class, false);
        // For a free user, the txtAskDrMenu entry leads to the lock screen.
        free.txtAskDrMenu.performClick();
        assertEquals(LockContentActivity.class.getName(), started(free).getComponent().getClassName());
        // Selecting the learn tab starts subject detail with FROM_MENU 1 and finishes the home, so
        // tabs replace the screen instead of stacking on it.
        free.navigation.setSelectedItemId(R.id.navigation_learn);
        Intent learn = started(free);
        assertEquals(SubjectDetailActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals(1, learn.getIntExtra("FROM_MENU", 0));
        assertTrue(free.isFinishing());

        UpdatesActivity updates = open(UpdatesActivity.class, true);
        // For a paid user, the Home tab on Updates goes to the paid home.
        updates.navigation.setSelectedItemId(R.id.navigation_home);
        assertEquals(HomePaidActivity.class.getName(), started(updates).getComponent().getClassName());
        assertTrue(updates.isFinishing());
    }

    /** Whether the list's first row shows the poster the server's meta API lists by default. */
    private static boolean showsPoster(RecyclerView list) {
        // Row 0 must already be bound, or findViewHolderForAdapterPosition gives null here.
        ImageView thumb = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgVideo);
        String poster = server.baseUrl() + "/files/placeholder.png";
        // The row counts as showing the poster only if its drawable is a bitmap that is among
        // those the image loader keeps in memory for the poster's URI. A placeholder or any other
        // image fails the check.
        return thumb.getDrawable() instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(
                poster, ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) thumb.getDrawable()).getBitmap());
    }

    /** The first row, bound again (in the same row view) while the meta API lists one poster with an empty URL, drops its poster. */
    private static void rebindWithOneEmptyPoster(RecyclerView list) {
        // Starts only from a row that already shows the poster, so losing it can be observed.
        waitUntil(() -> showsPoster(list));
        // A one-element list holding an empty string replaces the meta API's poster list. Setting
        // it back to null in the finally block restores the default list.
        server.store().posterUrls = Arrays.asList("");
        try {
            // A non-null payload makes the adapter rebind row 0 in its existing view holder. The
            // old bitmap therefore stays in the view unless the new bind replaces it.
            list.getAdapter().notifyItemChanged(0, "same row view");
            waitUntil(() -> !showsPoster(list));
        } finally {
            server.store().posterUrls = null;
        }
    }

    @Test
    public void aThumbnailWithOneEmptyPosterLeavesTheRowOnItsPlaceholder() {
        // The free and the paid home lists both run the same check.
        rebindWithOneEmptyPoster(filled(open(HomeActivity.class, false), R.id.recyclerview));
        rebindWithOneEmptyPoster(filled(open(HomePaidActivity.class, true), R.id.recyclerview));
    }

    @Test
    public void anOtherAppsLinkThatNoAppOnTheDeviceOpensIsIgnored() {
        HomeActivity home = open(HomeActivity.class, false);
        RecyclerView apps = filled(home, R.id.recyclerViewMoreApps);
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, as
        // on a device without a matching app. The click must absorb that failure and record no
        // start.
        shadowOf(home.getApplication()).checkActivities(true);
        apps.getChildAt(1).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
