/*
 * Drives the subject screen's study-material tab against the in-process server: materials listed
 * under category headers, opening one in the viewer and in fullscreen, the lock screen for a free
 * user, jumping the list to a category from the filter popup, and downloads behind storage
 * permission prompts with their notifications. Helpers open the tab for a new user, collect row
 * texts, find a row by its text, find the popup's list among the window roots, and answer a
 * permission request by feeding a result back to the activity. Tests that add materials to the
 * shared server store remove them in finally so later tests see the original list.
 */
package com.valvorix;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.valvorix.activities.LockContentActivity;
import com.valvorix.activities.PdfFullScreenActivity;
import com.valvorix.activities.SubjectDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The study-material tab, the PDF viewer, fullscreen, the category filter and the download. */
public class StudyMaterialTest extends ServerBacked {
    /**
     * answerPrompt requires each request to name exactly these two permissions in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Signs a new user in, opens Learn and switches to the study-material tab; waits for the list. */
    private SubjectDetailActivity openTab(boolean paid) {
        signIn(newUser(paid));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class).putExtra("FROM_MENU", 1);
        SubjectDetailActivity a = Robolectric.buildActivity(SubjectDetailActivity.class, i).setup().get();
        TabLayout tabs = a.findViewById(R.id.detailTabLayout);
        // Clicking the tab's view goes through the same selection path as a user's tap; index 1 is
        // the second tab.
        tabs.getTabAt(1).view.performClick();
        RecyclerView list = a.findViewById(R.id.recylerPDF);
        // Requiring both an adapter and at least one laid-out child means the server's reply has
        // arrived and been bound.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return a;
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recylerPDF);
    }

    /** The texts of every row, scrolling the list through them. */
    private static List<String> allRows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only rows near the viewport exist as children, so each adapter position is scrolled to
        // and waited for before its texts are read; the count comes from the adapter, not from the
        // children.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The lambdas need an effectively final copy of i.
            int p = i;
            list.scrollToPosition(p);
            waitUntil(() -> list.findViewHolderForAdapterPosition(p) != null);
            out.addAll(texts(list.findViewHolderForAdapterPosition(p).itemView));
        }
        return out;
    }

    /** The row of the list showing this text. */
    private static View row(Activity a, String text) {
        RecyclerView list = list(a);
        // Only attached children are searched, so the wanted row must be on screen; on a miss the
        // error lists the visible texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The list of the category filter popup now showing. */
    private static RecyclerView popupList() {
        // The popup lives in its own window outside the activity's view tree, so every root
        // registered with the window manager is searched for the categories list.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View found = wm.getRootView(name).findViewById(R.id.recyclerCategories);
            if (found != null) return (RecyclerView) found;
        }
        throw new AssertionError("no filter popup");
    }

    /** Waits for the app's storage prompt and answers it. */
    private static void answerPrompt(Activity a, boolean allow) {
        // A one-element array lets the wait lambda hand out the request it found.
        ShadowActivity.IntentForResult[] asked = {null};
        waitUntil(() -> (asked[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        String[] names = asked[0].intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(names));
        // Granting on the application as well keeps later permission checks in line with the
        // results delivered below.
        if (allow) shadowOf(a.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        // Every requested name gets the same result, e.g. two names with allow false give {DENIED,
        // DENIED}.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The result is delivered against the request's own intent, so Robolectric matches it to
        // that request.
        shadowOf(a).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static byte[] read(Activity a, android.net.Uri uri) throws Exception {
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theTabListsTheServersMaterialsUnderTheirCategories() {
        SubjectDetailActivity a = openTab(false);
        // Each category contributes its header, then each material's number and file name, so
        // three categories with two materials each give fifteen texts.
        assertEquals(Arrays.asList(
                "Anatomy", "1", "anatomy-notes.pdf", "2", "anatomy-review.pdf",
                "Physiology", "1", "physiology-notes.pdf", "2", "physiology-review.pdf",
                "Pharmacology", "1", "pharmacology-notes.pdf", "2", "pharmacology-review.pdf"), allRows(list(a)));
    }

    @Test
    public void openingAMaterialShowsItInTheViewerAndFullscreen() {
        // Storage is granted before the tab opens, and this test answers no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SubjectDetailActivity a = openTab(false);
        row(a, "physiology-notes.pdf").performClick();
        TextView pages = a.findViewById(R.id.txtPageNumber);
        // The page count appears only once the viewer has loaded the document.
        waitUntil(() -> pages.getText().toString().equals("2 Pages"));

        a.findViewById(R.id.imgFullScreen).performClick();
        PdfFullScreenActivity full = next(a);
        // The fullscreen viewer shows the count as a bare number, without the word Pages.
        assertEquals("2", ((TextView) full.findViewById(R.id.txtPageNumber)).getText().toString());
    }

    @Test
    public void aFreeUsersTapOnAPaidMaterialOpensTheLockScreen() {
        // A free user: next() must reach the lock screen rather than a viewer.
        SubjectDetailActivity a = openTab(false);
        row(a, "anatomy-review.pdf").performClick();
        assertEquals(LockContentActivity.class, next(a).getClass());
    }

    @Test
    public void theCategoryFilterBringsThatCategorysHeaderToTheTop() {
        // 20 more Pharmacology materials make the list longer than the screen.
        JsonObject pharmacology = server.store().materials.stream().filter(m -> m.get("material_id").getAsInt() == 31).findFirst().get();
        List<JsonObject> added = new ArrayList<>();
        for (int n = 0; n < 20; n++) {
            JsonObject m = pharmacology.deepCopy();
            // Ids 300 to 319 and paths extra-0.pdf to extra-19.pdf keep each copy distinct from
            // material 31 while staying in its category.
            m.addProperty("material_id", 300 + n);
            m.addProperty("materialpath", "extra-" + n + ".pdf");
            added.add(m);
        }
        server.store().materials.addAll(added);
        try {
            SubjectDetailActivity a = openTab(true);
            a.findViewById(R.id.imgMenuFilter).performClick();
            RecyclerView categories = popupList();
            // Three children mean all three categories are shown; only the Pharmacology entry is
            // clicked in the loop.
            waitUntil(() -> categories.getChildCount() == 3);
            for (int i = 0; i < 3; i++) {
                TextView name = categories.getChildAt(i).findViewById(R.id.txtCategoryName);
                if (name.getText().toString().equals("Pharmacology")) name.performClick();
            }
            RecyclerView list = list(a);
            // Positions are read only after the smooth scroll has ended and the list is idle;
            // mid-scroll, a different row could be first.
            waitUntil(() -> !list.getLayoutManager().isSmoothScrolling() && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
            int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            // Anatomy takes positions 0 to 2 and Physiology 3 to 5, so the Pharmacology header
            // sits at 6.
            assertEquals(6, first); // after Anatomy (header + 2) and Physiology (header + 2)
            assertEquals(Arrays.asList("Pharmacology"), texts(list.findViewHolderForAdapterPosition(first).itemView));
        } finally {
            server.store().materials.removeAll(added);
        }
    }

    @Test
    public void aDownloadSavesTheFileWhereTheNotificationsTapOpensIt() throws Exception {
        SubjectDetailActivity a = openTab(false);
        // answerPrompt takes the next request in order, so the tab's own request must be consumed
        // before the download's.
        answerPrompt(a, false); // the tab's prompt is declined
        row(a, "anatomy-notes.pdf").findViewById(R.id.imgDownload).performClick();
        answerPrompt(a, true);
        // The notification's id is the material id.
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting on the content intent as well as on the notification means the tap read below is
        // already set.
        waitUntil(() -> shadowOf(nm).getNotification(11) != null && shadowOf(nm).getNotification(11).contentIntent != null);
        Notification done = shadowOf(nm).getNotification(11);
        // The saved intent is what a tap would send; its data URI is opened through the content
        // resolver.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The saved file must match the server's file byte for byte.
        assertArrayEquals(server.dataFile("study-notes-1.pdf"), read(a, open.getData()));

        // Downloaded again, now without a prompt: the same file is replaced, no second copy appears.
        row(a, "anatomy-notes.pdf").findViewById(R.id.imgDownload).performClick();
        // Waiting for the progress bar and then for the download icon brackets the second download
        // from its start to its end before the folder is counted.
        waitUntil(() -> row(a, "anatomy-notes.pdf").findViewById(R.id.progressBar).isShown());
        waitUntil(() -> row(a, "anatomy-notes.pdf").findViewById(R.id.imgDownload).isShown());
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), a.getString(R.string.app_name) + "/Study Material");
        // One entry only: the second download replaced the first file.
        assertEquals(1, folder.list().length);
    }

    @Test
    public void aDownloadStillAsksForStorageAfterFourRefusals() {
        SubjectDetailActivity a = openTab(false);
        answerPrompt(a, false); // the tab's prompt is declined
        // Four refusals follow the tab's own, and each download tap must still raise a prompt or
        // answerPrompt fails after 15 seconds.
        for (int i = 0; i < 4; i++) {
            row(a, "anatomy-notes.pdf").findViewById(R.id.imgDownload).performClick();
            answerPrompt(a, false);
        }
        row(a, "anatomy-notes.pdf").findViewById(R.id.imgDownload).performClick();
        answerPrompt(a, true);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 11 appears once the fifth request has been allowed.
        waitUntil(() -> shadowOf(nm).getNotification(11) != null);
    }

    @Test
    public void aDownloadTheServerCannotServeEndsAsFailedWithNothingToOpen() {
        JsonObject atlas = server.store().materials.stream().filter(m -> m.get("material_id").getAsInt() == 11).findFirst().get().deepCopy();
        // The copy gets id 400, so its download notification is looked up as 400.
        atlas.addProperty("material_id", 400);
        atlas.addProperty("materialpath", "anatomy-atlas.pdf");
        atlas.addProperty("file", "missing.pdf"); // not in the server's files: it answers 404
        server.store().materials.add(atlas);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            SubjectDetailActivity a = openTab(false);
            row(a, "anatomy-atlas.pdf").findViewById(R.id.imgDownload).performClick();
            NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
            // Waiting until the notification is no longer ongoing means the assertions read its
            // final state.
            waitUntil(() -> shadowOf(nm).getNotification(400) != null && (shadowOf(nm).getNotification(400).flags & Notification.FLAG_ONGOING_EVENT) == 0);
            Notification done = shadowOf(nm).getNotification(400);
            assertEquals("Download failed", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNull(done.contentIntent);
            java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), a.getString(R.string.app_name) + "/Study Material");
            // The checked name is the material path with a further .pdf suffix, and no file of
            // that name may remain.
            assertFalse(new java.io.File(folder, "anatomy-atlas.pdf.pdf").exists());
        } finally {
            // The shared store loses the added material even when an assertion fails.
            server.store().materials.remove(atlas);
        }
    }
}
