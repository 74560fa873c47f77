/*
 * Robolectric tests that drive the Learn screen against the ServerBacked test server, then check
 * the views, the server store and the local DBHelper database. Each test makes its user with
 * newUser, opens the screen through learn, and acts on rows picked by adapter position through
 * row. Playback is read only from the seek bar: its max is the video's length in milliseconds and
 * its progress is the play position, polled with waitUntil. The controller field holds the
 * activity built last, so a test can pause or resume it. Server state is set before learn and read
 * after the actions; watchLog is only read under the store's lock.
 */
package com.valvorix;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.activities.LockContentActivity;
import com.valvorix.activities.PackageDetailActivity;
import com.valvorix.activities.SearchActivity;
import com.valvorix.activities.SubjectDetailActivity;
import com.valvorix.database.DBHelper;
import com.valvorix.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Learn screen's video list, locks, playback with resume, "next", fullscreen back, and search. */
@Config(qualifiers = "w411dp-h2000dp")
public class SubjectDetailTest extends ServerBacked {

    /**
     * Set anew by each learn call, so controller.pause() in a test always acts on the activity
     * built most recently, not on one opened later through next.
     */
    private ActivityController<SubjectDetailActivity> controller;

    /** Opens the Learn tab's screen as the bottom navigation does, and waits for the video list. */
    private SubjectDetailActivity learn(Store.User u) {
        // Sign-in comes before buildActivity, so the activity that setup() creates, starts and
        // resumes opens with this user already signed in.
        signIn(u);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class).putExtra("FROM_MENU", 1);
        controller = Robolectric.buildActivity(SubjectDetailActivity.class, i).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerVideos);
        // The list is filled asynchronously, so the test waits until it is shown and has laid out
        // at least one row before acting on it.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return controller.get();
    }

    /**
     * findViewByPosition gives null for a row that is not laid out; the class-level 2000dp height
     * keeps all ten rows laid out, so even row(a, 9) works.
     */
    private static View row(SubjectDetailActivity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.recyclerVideos)).getLayoutManager().findViewByPosition(position);
    }

    /** Taps a row and waits until the player has loaded that video (its length is the seek bar's max). */
    private static SeekBar play(SubjectDetailActivity a, int position, int seconds) {
        row(a, position).performClick();
        return loaded(a, seconds);
    }

    /**
     * A video is only taken as loaded once the bar is enabled and its max matches the length, for
     * example 600 s giving a max of 600000; an earlier video's bar cannot satisfy a different
     * length.
     */
    private static SeekBar loaded(SubjectDetailActivity a, int seconds) {
        SeekBar bar = a.findViewById(R.id.seekbar);
        waitUntil(() -> bar.isEnabled() && bar.getMax() == seconds * 1000);
        return bar;
    }

    /** Drags the seek bar to its end. */
    private static void toTheEnd(SeekBar bar) {
        // Calling start and stop tracking around setProgress copies a real drag, so the activity's
        // listener sees a finished seek to the end and not only a progress change.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax());
        drag.onStopTrackingTouch(bar);
    }

    /** Taps the row's download icon, waits for its controls to go, and records the download as done. */
    private static void download(SubjectDetailActivity a, Store.User u, int position, String hash) {
        // Both values are set before the tap, so the download starts with a stored video_count of
        // 5 and external storage reported as mounted.
        SharedPreferenceUtil.putValue("video_count", 5);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        row(a, position).findViewById(R.id.imgDownload).performClick();
        // The row is looked up again on each poll because the adapter may rebind it; the wait ends
        // only when both the progress frame and the icon are gone.
        waitUntil(() -> row(a, position).findViewById(R.id.frame_download).getVisibility() == View.GONE
                && row(a, position).findViewById(R.id.imgDownload).getVisibility() == View.GONE);
        // what VideoDownloadService records when the download completes
        DBHelper.getInstance(a).updateVideoDownload(hash, 2, u.id);
    }

    private static List<Store.Watch> watched(Store.User u, int videoId) {
        List<Store.Watch> out = new ArrayList<>();
        // The server thread appends to watchLog, so the entries are copied under the store's lock
        // and the caller then reads the copy without holding it.
        synchronized (server.store()) {
            for (Store.Watch w : server.store().watchLog) if (w.userId == u.id && w.videoId == videoId) out.add(w);
        }
        return out;
    }

    @Test
    public void theListShowsTheServersCategoriesWithSeenTicksAndLocksAndIsStored() {
        Store.User u = newUser(false);
        server.store().markSeen(u.id, 101);
        SubjectDetailActivity a = learn(u);
        RecyclerView list = a.findViewById(R.id.recyclerVideos);
        // Ten items are three category headers (positions 0, 4 and 7) plus seven videos; the seven
        // videos match the count stored in the local database below.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Anatomy", texts(row(a, 0)).get(0));
        assertEquals("Physiology", texts(row(a, 4)).get(0));
        assertEquals("Pharmacology", texts(row(a, 7)).get(0));
        assertTrue(texts(row(a, 1)).contains("Bones of the upper limb"));
        assertTrue(texts(row(a, 9)).contains("Pharmacodynamics"));
        // 101 is free and seen; 102 is paid and unseen.
        assertTrue(((android.widget.CheckBox) row(a, 1).findViewById(R.id.chkSeen)).isChecked());
        assertEquals(View.INVISIBLE, row(a, 1).findViewById(R.id.imgLock).getVisibility());
        assertFalse(((android.widget.CheckBox) row(a, 2).findViewById(R.id.chkSeen)).isChecked());
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.imgLock).getVisibility());
        assertEquals(7, DBHelper.getInstance(a).getVideoCount());
    }

    /**
     * The 480dp height leaves most rows off screen, so reaching the chosen header needs a real
     * scroll.
     */
    @Test
    @Config(qualifiers = "w411dp-h480dp")
    public void aCategoryChosenInTheFilterScrollsTheListToItsHeader() {
        SubjectDetailActivity a = learn(newUser(false));
        RecyclerView list = a.findViewById(R.id.recyclerVideos);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(0, rows.findFirstVisibleItemPosition());
        a.imgMenuFilter.performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        // The filter popup is added as its own window, and the newest window is the last one in
        // the list.
        RecyclerView categories = windows.get(windows.size() - 1).findViewById(R.id.recyclerCategories);
        waitUntil(() -> categories.getChildCount() == 3);
        // Index 1 is the second category, Physiology, whose header sits at adapter position 4.
        categories.getChildAt(1).findViewById(R.id.txtCategoryName).performClick();
        waitUntil(() -> rows.findFirstCompletelyVisibleItemPosition() == 4);
    }

    /**
     * Row 2 is paid video 102. The first user is free; the second is created like the paid users
     * in other tests and then marked expired on the server, which must show the expiry text in
     * place of the first line.
     */
    @Test
    public void aPaidVideoTappedByAFreeOrExpiredUserOpensTheLockScreen() {
        SubjectDetailActivity a = learn(newUser(false));
        row(a, 2).performClick();
        LockContentActivity lock = next(a);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.txtLineOne).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.txtExpireMessage).getVisibility());
        lock.findViewById(R.id.txtViewPackage).performClick();
        Intent pkg = shadowOf(lock).getNextStartedActivity();
        assertEquals(PackageDetailActivity.class.getName(), pkg.getComponent().getClassName());
        // The package screen is told with FROM = 1 that it was opened from the lock screen; 0 is
        // only the default that getIntExtra returns when the extra is missing.
        assertEquals(1, pkg.getIntExtra("FROM", 0));

        Store.User expired = newUser(true);
        server.store().setExpired(expired.id);
        a = learn(expired);
        row(a, 2).performClick();
        lock = next(a);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.txtExpireMessage).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.txtLineOne).getVisibility());
    }

    @Test
    public void playingResumesAtTheStoredPositionReportsWatchingAndSendsThePositionBackOnPause() {
        Store.User u = newUser(true);
        server.store().setResume(u.id, 101, 120f);
        SubjectDetailActivity a = learn(u);
        SeekBar bar = play(a, 1, 600);
        // Progress must reach the stored 120 s (120000 ms) yet stay under 130000, so playback
        // started at the stored point and not at zero.
        waitUntil(() -> bar.getProgress() >= 120000);
        assertTrue(bar.getProgress() < 130000);
        assertTrue(server.store().isSeen(u.id, 101));
        waitUntil(() -> !watched(u, 101).isEmpty());
        assertEquals(0, watched(u, 101).get(0).videoType);
        controller.pause();
        // The position is sent back in seconds: after at least ten more seconds it reaches 130,
        // and the bound of 200 rules out a value in milliseconds such as 130000.
        waitUntil(() -> server.store().resumeAt(u.id, 101) >= 130f);
        assertTrue(server.store().resumeAt(u.id, 101) < 200f);
    }

    @Test
    public void afterAPauseAnUnwatchedVideoStartsAtZeroAndThePausedOneResumesWhereItWas() {
        SubjectDetailActivity a = learn(newUser(true));
        SeekBar bar = play(a, 1, 600);
        waitUntil(() -> bar.getProgress() >= 10000);
        // The pause and resume happen while video 101 is playing, and its progress right after is
        // the position that must be kept for it.
        controller.pause().resume();
        int paused = bar.getProgress();
        // Row 3 is video 103, 540 s long and never played, so it has to start under 3 s and not at
        // 101's position.
        play(a, 3, 540);
        waitUntil(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() + " ms", bar.getProgress() < 3000);
        play(a, 1, 600);
        waitUntil(() -> bar.getProgress() > 0);
        // The window of 1 s before to 3 s after the paused position allows for the seek rounding
        // and the time played before the poll sees it.
        assertTrue(bar.getProgress() + " ms", bar.getProgress() >= paused - 1000 && bar.getProgress() < paused + 3000);
    }

    @Test
    public void aStoredPositionAtTheVideosEndStartsItFromTheBeginning() {
        Store.User u = newUser(true);
        // A stored position of 600 s equals the whole 600 s length, so playback starts again from
        // the beginning.
        server.store().setResume(u.id, 101, 600f);
        SeekBar bar = play(learn(u), 1, 600);
        waitUntil(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() + " ms", bar.getProgress() < 3000);
    }

    @Test
    public void theNextVideoStoresOnlyItsOwnWatchTime() {
        SubjectDetailActivity a = learn(newUser(true));
        SeekBar bar = play(a, 1, 600);
        waitUntil(() -> bar.getProgress() >= 10500);
        play(a, 3, 540);
        waitUntil(() -> bar.getProgress() >= 11000);
        controller.pause();
        // Video 101 played at least 10.5 s before 103 began; if that time were carried over, 103's
        // stored value would be above 21000 ms, but it must stay within its own 11000.
        long stored = DBHelper.getInstance(a).getLastVideoDuration(103);
        assertTrue(stored + " ms", stored > 0 && stored <= 11000);
    }

    @Test
    public void theControlsPauseSkipTenSecondsAndSetTheSpeed() {
        SubjectDetailActivity a = learn(newUser(true));
        SeekBar bar = play(a, 1, 600);
        waitUntil(() -> bar.getProgress() >= 1000);
        a.findViewById(R.id.play_pause_button).performClick();
        // The looper runs one more second so pending updates settle before the paused position is
        // sampled; three more seconds must then leave it unchanged.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int paused = bar.getProgress();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(paused, bar.getProgress());
        a.findViewById(R.id.ivForward).performClick();
        // Each skip is exactly 10000 ms: forward gives paused + 10000, and back returns to paused.
        waitUntil(() -> bar.getProgress() == paused + 10000);
        a.findViewById(R.id.ivBackWord).performClick();
        waitUntil(() -> bar.getProgress() == paused);
        a.findViewById(R.id.speed_control_button).performClick();
        ListView speeds = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 4 of the speed dialog is the choice the button must then show as "2x".
        speeds.performItemClick(null, 4, 4);
        TextView label = a.findViewById(R.id.speed_control_button);
        waitUntil(() -> label.getText().toString().equals("2x"));
    }

    @Test
    public void nextAtTheEndOfACategoryPlaysTheNextCategorysFirstVideoWithItsOwnType() {
        Store.User u = newUser(true);
        SubjectDetailActivity a = learn(u);
        // Row 3 is the last video of Anatomy (rows 1 to 3), so "next" has to cross to Physiology's
        // first video, 201, which is 660 s long.
        toTheEnd(play(a, 3, 540));
        View next = a.findViewById(R.id.ivNext);
        waitUntil(() -> next.getVisibility() == View.VISIBLE);
        next.performClick();
        loaded(a, 660);
        assertEquals("The cardiac cycle", a.tvHeader.getText().toString());
        assertTrue(server.store().isSeen(u.id, 201));
        // 201 is a free video: the watch log must get the video's type, not the user's.
        waitUntil(() -> !watched(u, 201).isEmpty());
        assertEquals(0, watched(u, 201).get(0).videoType);
    }

    @Test
    public void nextAfterADownloadedVideoPlaysTheVideoBelowIt() {
        Store.User u = newUser(true);
        SubjectDetailActivity a = learn(u);
        // The hash is the one the row's video is stored under in the local download record that
        // DBHelper updates.
        download(a, u, 1, "5f3c1d0e9a7b4c2d8e6f1a2b3c4d0101");
        SeekBar bar = play(a, 1, 600);
        toTheEnd(bar);
        View next = a.findViewById(R.id.ivNext);
        waitUntil(() -> next.getVisibility() == View.VISIBLE);
        next.performClick();
        // 720 s is the length of video 102 in row 2, so "next" moved to the row below the
        // downloaded one.
        loaded(a, 720);
        assertEquals("Bones of the lower limb", a.tvHeader.getText().toString());
    }

    @Test
    public void aDownloadedVideoTappedAfterAResumedOnlineOneStartsAtZero() {
        Store.User u = newUser(true);
        server.store().setResume(u.id, 101, 120f);
        SubjectDetailActivity a = learn(u);
        // Row 3 (video 103) is downloaded; after 101 resumes at 120 s online, 103 must still start
        // under 3 s.
        download(a, u, 3, "5f3c1d0e9a7b4c2d8e6f1a2b3c4d0103");
        SeekBar bar = play(a, 1, 600);
        waitUntil(() -> bar.getProgress() >= 120000);
        play(a, 3, 540);
        waitUntil(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() + " ms", bar.getProgress() < 3000);
    }

    @Test
    public void backInFullscreenReturnsToThePortraitLayout() {
        SubjectDetailActivity a = learn(newUser(true));
        play(a, 1, 600);
        a.findViewById(R.id.fullscreen_toggle_button).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.lnrVideoContainer).getVisibility());
        a.onBackPressed();
        // Back in fullscreen brings the portrait layout back and keeps the activity open rather
        // than closing the screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lnrVideoContainer).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
    }

    @Test
    public void searchFindsAVideoByAWordOfItsNameAndATapPlaysItOrFindsNothing() {
        Store.User u = newUser(true);
        SubjectDetailActivity a = learn(u);
        a.imgSerach.performClick();
        SearchActivity search = next(a);
        SearchView box = search.findViewById(R.id.searchView);
        TextView none = search.findViewById(R.id.tvNotAvailable);
        // A query with no match must show the empty text and not an empty list.
        box.setQuery("zebra", true);
        waitUntil(() -> none.getVisibility() == View.VISIBLE && none.getText().toString().equals("No result found"));

        RecyclerView results = search.findViewById(R.id.recyclerSerach);
        // "LOWER" in capitals still finds "Bones of the lower limb", so the match ignores case.
        box.setQuery("LOWER", true);
        waitUntil(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Bones of the lower limb", texts(results.getChildAt(0)).get(0));
        results.getChildAt(0).performClick();
        // Tapping a result opens a new detail screen, and loading 720 s there (video 102) marks
        // 102 as seen on the server.
        SubjectDetailActivity detail = next(search);
        loaded(detail, 720);
        assertTrue(server.store().isSeen(u.id, 102));
    }

    @Test
    @Config(qualifiers = "w411dp-h480dp")
    public void aSecondSearchEmptiesTheShownResultsAtOnce() {
        SubjectDetailActivity a = learn(newUser(true));
        a.imgSerach.performClick();
        SearchActivity search = next(a);
        SearchView box = search.findViewById(R.id.searchView);
        RecyclerView results = search.findViewById(R.id.recyclerSerach);
        // "o" matches several names, so there are rows on screen before the second query.
        box.setQuery("o", true);
        waitUntil(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0);
        box.setQuery("zebra", true);
        // scrollBy makes the list lay out again at once, so the child count shows the adapter's
        // state right after setQuery, with no wait.
        results.scrollBy(0, 2000);
        assertEquals(0, results.getChildCount());
    }
}
