/*
 * Exercises offline video downloads for a paid user against the test server. A tap on a row's
 * download icon starts VideoDownloadService, which is then run. The results are checked in the
 * local DBHelper record, the offlineVdos/<hash> folder, the notifications, the row views and the
 * server's watch log. openVideoList() fills user and screen, and tapDownload() keeps service
 * between calls, so these fields carry state across the helpers within one test. Videos are keyed
 * by hash; stored() and done() read the current user's record, and row() scrolls first so the
 * row's view exists.
 */
package com.valvorix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvorix.activities.DownloadedVideosActivity;
import com.valvorix.activities.SubjectDetailActivity;
import com.valvorix.database.DBHelper;
import com.valvorix.models.Video;
import com.valvorix.service.VideoDownloadService;
import com.valvorix.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineVideosTest extends ServerBacked {
    /**
     * Two hashes of videos in the list, used to find rows, records and folders.
     */
    private static final String HASH_102 = "5f3c1d0e9a7b4c2d8e6f1a2b3c4d0102";
    private static final String HASH_103 = "5f3c1d0e9a7b4c2d8e6f1a2b3c4d0103";

    private Store.User user;
    private SubjectDetailActivity screen;
    /**
     * One controller per test, reused until its service stops itself.
     */
    private ServiceController<VideoDownloadService> service;

    @Before
    public void deviceWithStorage() {
        // External storage is reported as mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A signed-in paid user, with the download limit the splash keeps from the settings, on the video list. */
    private void openVideoList() {
        user = newUser(true);
        signIn(user);
        // Copies max_video_download_count into "video_count", as the splash would.
        SharedPreferenceUtil.putValue("video_count", server.store().settings.get("max_video_download_count").getAsInt());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class).putExtra("isFrom", "home");
        screen = Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
        // Waits until the list adapter holds at least one video.
        waitUntil(() -> list().getAdapter() != null && list().getAdapter().getItemCount() > 0);
    }

    private RecyclerView list() {
        return screen.findViewById(R.id.recyclerVideos);
    }

    private Video listed(String hash) {
        // Throws instead of returning null, so a missing video fails at the lookup.
        for (Video v : screen.videosFragment.videoArrayList) if (hash.equals(v.getHashcode())) return v;
        throw new AssertionError("not listed: " + hash);
    }

    private View row(String hash) {
        int p = screen.videosFragment.videoArrayList.indexOf(listed(hash));
        // RecyclerView only binds holders for laid-out positions, so the list is scrolled to the
        // row and the test waits for its holder.
        list().scrollToPosition(p);
        waitUntil(() -> list().findViewHolderForAdapterPosition(p) != null);
        return list().findViewHolderForAdapterPosition(p).itemView;
    }

    /** Taps the row's download icon and, as the system would, runs the service the app then starts. */
    private void tapDownload(String hash) {
        row(hash).findViewById(R.id.imgDownload).performClick();
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        // A service that stopped itself after a finished download is destroyed and replaced by one
        // built from the new intent, with start id 1. A service that is still running gets the
        // intent as start id 2 instead.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        if (service == null) {
            service = Robolectric.buildService(VideoDownloadService.class, started[0]).create().startCommand(0, 1);
        } else {
            service.withIntent(started[0]).startCommand(0, 2);
        }
    }

    private Video stored(String hash) {
        Video v = DBHelper.getInstance(screen).getDownloadedVideoId(hash, user.id);
        // getDownloadedVideoId gives an object with a null hash when no record exists, and that
        // case is mapped to null.
        return v.getHashcode() == null ? null : v;
    }

    private boolean done(String hash) {
        // isDownloading is 1 while the download is queued or running, and 2 once it is finished.
        return stored(hash) != null && stored(hash).isDownloading == 2;
    }

    private File folder(String hash) {
        // Downloads are stored under the app's external files directory.
        return new File(screen.getExternalFilesDir(null), "offlineVdos/" + hash);
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private boolean serverTold(int videoId) {
        // True once the server's watch log has an entry for this user and video.
        return server.store().watchLog.stream().anyMatch(w -> w.userId == user.id && w.videoId == videoId);
    }

    @Test
    public void aPaidUsersDownloadGoesFromQueuedToDoneAndTheServerIsTold() {
        openVideoList();
        tapDownload(HASH_102);
        waitUntil(() -> stored(HASH_102) != null);
        // The record is written with isDownloading 1 as soon as the download is queued.
        assertEquals(1, stored(HASH_102).isDownloading);
        waitUntil(() -> listed(HASH_102).currentDownloadProgress > 0);
        // While downloading, the row shows its progress frame and notification 515 is posted.
        assertEquals(View.VISIBLE, row(HASH_102).findViewById(R.id.frame_download).getVisibility());
        assertNotNull(notification(515));

        // Finishing both stores state 2 and reports to the server, which logs 720 seconds with
        // video type 1.
        waitUntil(() -> done(HASH_102) && serverTold(102));
        Store.Watch w = server.store().watchLog.stream().filter(x -> x.userId == user.id).findFirst().get();
        assertEquals(720, w.seconds);
        assertEquals(1, w.videoType);
        assertTrue(new File(folder(HASH_102), "media.dat").isFile());
        // Notification 10002 opens DownloadedVideosActivity. The service stops itself, 515 is
        // removed, and the row hides both its icon and its progress frame.
        waitUntil(() -> notification(10002) != null);
        Intent open = shadowOf(notification(10002).contentIntent).getSavedIntent();
        assertEquals(DownloadedVideosActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(notification(515));
        assertEquals(View.GONE, row(HASH_102).findViewById(R.id.imgDownload).getVisibility());
        assertEquals(View.GONE, row(HASH_102).findViewById(R.id.frame_download).getVisibility());
    }

    @Test
    public void atTheLimitTheDialogLeadsToTheDownloadsScreenInsteadOfADownload() {
        openVideoList();
        // The limit is lowered to 1 after opening, so once 102 is done, a second download is over
        // the limit.
        SharedPreferenceUtil.putValue("video_count", 1);
        tapDownload(HASH_102);
        waitUntil(() -> done(HASH_102));

        // Clicked directly rather than through tapDownload, because no service may start here. The
        // dialog shows, nothing is stored and no service is started.
        row(HASH_103).findViewById(R.id.imgDownload).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(stored(HASH_103));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The positive button opens the downloads screen, flagged isFromVideoFragment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadedVideosActivity downloads = next(screen);
        assertTrue(downloads.getIntent().getBooleanExtra("isFromVideoFragment", false));
    }

    @Test
    public void theDownloadsScreenListsNewestFirstPlaysOfflineAndDeletes() {
        openVideoList();
        tapDownload(HASH_102);
        waitUntil(() -> done(HASH_102));
        // 103 finishes after 102, so newest-first puts it at position 0.
        tapDownload(HASH_103);
        waitUntil(() -> done(HASH_103));

        screen.findViewById(R.id.txtMyDownload).performClick();
        DownloadedVideosActivity downloads = next(screen);
        RecyclerView shown = downloads.findViewById(R.id.recyclerVideos);
        // Waiting for position 1 ensures that both rows are bound.
        waitUntil(() -> shown.findViewHolderForAdapterPosition(1) != null);
        View newest = shown.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(listed(HASH_103).getVideoname(), ((TextView) newest.findViewById(R.id.tvViseoName)).getText().toString());

        // Playing the newest video shows its length as 09:00 and enables the seekbar. The forward
        // button then moves the progress to at least 10000.
        newest.findViewById(R.id.llItem).performClick();
        TextView length = downloads.findViewById(R.id.duration);
        waitUntil(() -> "09:00".equals(length.getText().toString()));
        assertTrue(downloads.findViewById(R.id.seekbar).isEnabled());
        downloads.findViewById(R.id.ivForward).performClick();
        waitUntil(() -> ((android.widget.SeekBar) downloads.findViewById(R.id.seekbar)).getProgress() >= 10000);
        // playing the older one moves the green border to its row
        shown.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llItem).performClick();
        // Only the row now playing has a background.
        waitUntil(() -> shown.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lnrVideoList).getBackground() != null);
        assertNull(shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lnrVideoList).getBackground());

        // Deleting the newest video through the confirm dialog removes its record and folder,
        // while 102's are left intact.
        newest.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> stored(HASH_103) == null);
        assertFalse(folder(HASH_103).exists());
        assertTrue(done(HASH_102));
        assertTrue(folder(HASH_102).exists());
    }

    @Test
    public void leavingTheDownloadsScreenAfterFullscreenStopsTheOrientationSensor() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Gives the sensor manager an accelerometer that the screen can listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        openVideoList();
        tapDownload(HASH_102);
        waitUntil(() -> done(HASH_102));
        screen.findViewById(R.id.txtMyDownload).performClick();
        // Built through a controller from the started intent, so the test can drive pause, stop
        // and destroy.
        ActivityController<DownloadedVideosActivity> downloads = Robolectric.buildActivity(DownloadedVideosActivity.class, started(screen)).setup();
        RecyclerView shown = downloads.get().findViewById(R.id.recyclerVideos);
        waitUntil(() -> shown.findViewHolderForAdapterPosition(0) != null);
        shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llItem).performClick();
        waitUntil(() -> downloads.get().findViewById(R.id.seekbar).isEnabled());
        View fullscreen = downloads.get().findViewById(R.id.fullscreen_toggle_button);
        // Marked as pressed before the click, as a real touch would leave it.
        fullscreen.setPressed(true);
        fullscreen.performClick();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // After two back presses and a full teardown, no sensor listener may remain.
        downloads.get().onBackPressed();
        downloads.get().onBackPressed();
        downloads.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void cancellingThroughTheRingStopsTheDownload() {
        openVideoList();
        tapDownload(HASH_102);
        waitUntil(() -> listed(HASH_102).currentDownloadProgress > 0);
        // Tapping the progress ring mid-download cancels it. The service stops itself, no record
        // or folder is left, the notification goes, the icon returns and the server is not told.
        row(HASH_102).findViewById(R.id.downloadProgressView).performClick();
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertNull(stored(HASH_102));
        assertFalse(folder(HASH_102).exists());
        assertNull(notification(515));
        assertEquals(View.VISIBLE, row(HASH_102).findViewById(R.id.imgDownload).getVisibility());
        assertFalse(serverTold(102));
    }

    @Test
    public void dismissingTheProgressNotificationCancelsTheDownload() throws Exception {
        openVideoList();
        tapDownload(HASH_102);
        // Waits for the progress notification to carry a delete intent, then sends it the way
        // dismissing the notification would.
        waitUntil(() -> notification(515) != null && notification(515).deleteIntent != null);
        notification(515).deleteIntent.send();
        waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        assertNull(stored(HASH_102));
        assertFalse(folder(HASH_102).exists());
        assertEquals(View.VISIBLE, row(HASH_102).findViewById(R.id.imgDownload).getVisibility());
        assertFalse(serverTold(102));
    }

    @Test
    public void aDownloadTheServerRefusesTakesTheSpinnerAway() {
        openVideoList();
        server.store().setExpired(user.id); // the package ended while the list was open
        // Clicked directly, since the server now refuses. The spinner dialog shows, then goes, and
        // nothing is stored.
        row(HASH_102).findViewById(R.id.imgDownload).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        waitUntil(() -> !spinner.isShowing());
        assertNull(stored(HASH_102));
    }
}
