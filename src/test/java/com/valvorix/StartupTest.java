/*
 * Drives the splash screen of a fresh install against the in-process server. It must reach the
 * tutorial with the messaging token and the second JWT token stored and the server's download
 * limit copied into preferences, and it must still reach the tutorial with no active network. When
 * the server's minimum version is raised, it must show a dialog and start nothing. Each test
 * launches the splash through launch() and reads where it went through next() or the latest
 * dialog.
 */
package com.valvorix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.valvorix.activities.SplashActivity;
import com.valvorix.activities.TutorialActivity;
import com.valvorix.utils.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends ServerBacked {
    private Activity launch() {
        // The intent carries MAIN and LAUNCHER as the system's would, but the class is set
        // directly rather than resolved from the manifest.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void freshInstallGetsTokensAndSettingsThenTheTutorial() {
        Activity reached = next(launch());
        assertEquals(TutorialActivity.class, reached.getClass());
        // These are read only after next() has returned, so both tokens must already be stored
        // when the tutorial starts.
        assertFalse(SharedPreferenceUtil.getString(SharedPreferenceUtil.FCM_TOKEN).isEmpty());
        assertFalse(SharedPreferenceUtil.getString(SharedPreferenceUtil.JWT_TOKEN_SECOND).isEmpty());
        // The expected count is read from the server store's own settings, so the check follows
        // whatever value the store holds.
        assertEquals(server.store().settings.get("max_video_download_count").getAsInt(), SharedPreferenceUtil.getInt("video_count"));
    }

    @Test
    public void anOfflineStartStillMovesOnToTheTutorial() {
        // Robolectric reports no connection when the active network info is null.
        shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(TutorialActivity.class, next(launch()).getClass());
    }

    @Test
    public void aMinimumVersionAboveThisBuildForcesTheUpdateDialog() {
        // The finally block puts both versions back to 20 because the server and its store are
        // static and shared with every later test in the JVM.
        server.store().settings.addProperty("current_android_app_version", 21);
        server.store().settings.addProperty("minimum_android_app_version", 21);
        try {
            Activity splash = launch();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // No started activity shows the splash stopped at the dialog instead of moving on.
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            server.store().settings.addProperty("current_android_app_version", 20);
            server.store().settings.addProperty("minimum_android_app_version", 20);
        }
    }
}
