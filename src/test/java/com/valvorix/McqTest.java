/*
 * Drives the practice screens end to end against the test server: sign in, open the dashboard, tap
 * a category tile, answer questions and sync. The helpers chain in a fixed order. practice() and
 * finish() give a dashboard, tile() opens a QuestionActivity from that dashboard, and pick(),
 * mark() and forward() act on the page that page() finds. shares() reads the three rings of the
 * expanded category as one string, so each test can check counts and percentages in a single
 * assertion. Tests then check what reached the server store and the local DBHelper tables.
 */
package com.valvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.valvorix.activities.LoginActivity;
import com.valvorix.activities.PracticeActivity;
import com.valvorix.activities.QuestionActivity;
import com.valvorix.activities.ReferenceLinkActivity;
import com.valvorix.activities.SplashActivity;
import com.valvorix.database.DBHelper;
import com.valvorix.models.QuestionAnswerResponse;
import com.valvorix.utils.CustomProgressBar;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TimeZone;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class McqTest extends ServerBacked {

    private static PracticeActivity practice() {
        // Waits for the unattempted ring view to exist, so callers can read the rings straight
        // away.
        PracticeActivity p = Robolectric.buildActivity(PracticeActivity.class).setup().get();
        waitUntil(() -> p.findViewById(R.id.progressUnattempted) != null);
        return p;
    }

    /** The expanded category's rings: "count share%" for unattempted, correct and wrong. */
    private static String shares(Activity p) {
        waitUntil(() -> p.findViewById(R.id.txtUnattempted) != null);
        String out = "";
        // Each pair is a count label and its ring. The pieces are joined with " | ", so when all
        // three Anatomy questions are unattempted the result is "3 100% | 0 0% | 0 0%".
        int[][] ids = {{R.id.txtUnattempted, R.id.progressUnattempted}, {R.id.txtCorrect, R.id.progressCorrect}, {R.id.txtWrong, R.id.progressWrong}};
        try {
            // The share shown inside a ring is read from CustomProgressBar's private centerText
            // field by reflection.
            Field centre = CustomProgressBar.class.getDeclaredField("centerText");
            centre.setAccessible(true);
            for (int[] id : ids) {
                out += (out.isEmpty() ? "" : " | ") + ((TextView) p.findViewById(id[0])).getText() + " " + centre.get(p.findViewById(id[1]));
            }
        } catch (ReflectiveOperationException e) {
            // Wraps the checked reflection failure so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Taps a tile of the expanded category and brings up the question screen it opens. */
    private static QuestionActivity tile(Activity p, int tileId) {
        p.findViewById(tileId).performClick();
        // next(p) yields the activity the tile click started. The wait then lasts until its shown
        // page is built.
        QuestionActivity q = next(p);
        waitUntil(() -> page(q) != null);
        return q;
    }

    /** The shown question page. */
    private static View page(QuestionActivity q) {
        ViewPager vp = q.findViewById(R.id.verticalViewPager);
        // ViewPager keeps neighbouring pages as children in no set order, so the shown page is
        // found by its label instead. For current item 0 the label must start with "1 of ". Null
        // is returned until that page exists, and callers poll on that.
        for (int i = 0; i < vp.getChildCount(); i++) {
            TextView count = vp.getChildAt(i).findViewById(R.id.txt_question_count);
            if (count != null && count.getText().toString().startsWith((vp.getCurrentItem() + 1) + " of ")) return vp.getChildAt(i);
        }
        return null;
    }

    private static View option(QuestionActivity q, int position) {
        RecyclerView options = page(q).findViewById(R.id.recyclerUpdates);
        // findViewHolderForAdapterPosition is null until the row is laid out, so the wait comes
        // first.
        waitUntil(() -> options.findViewHolderForAdapterPosition(position) != null);
        return options.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pick(QuestionActivity q, int position) {
        option(q, position).performClick();
        waitUntil(() -> true);
    }

    private static int mark(QuestionActivity q, int position) {
        // VISIBLE means the row carries a result mark; INVISIBLE means it does not.
        return option(q, position).findViewById(R.id.imgStatus).getVisibility();
    }

    private static View forward(QuestionActivity q) {
        q.findViewById(R.id.txtNext).performClick();
        waitUntil(() -> page(q) != null);
        return page(q);
    }

    /** Next until the dashboard is back. */
    private static PracticeActivity finish(QuestionActivity q) {
        ViewPager vp = q.findViewById(R.id.verticalViewPager);
        while (vp.getCurrentItem() < vp.getAdapter().getCount() - 1) forward(q);
        q.findViewById(R.id.txtNext).performClick();
        PracticeActivity p = next(q);
        waitUntil(() -> p.findViewById(R.id.progressUnattempted) != null);
        return p;
    }

    /** Answers the first Anatomy questions with these options (Q1: 1 is right, Q2: 1 is wrong). */
    private static PracticeActivity answer(Activity p, int... options) {
        // Starts from the unattempted tile. options[0] answers question 1, and each later option
        // is picked after moving forward one page.
        QuestionActivity q = tile(p, R.id.lnrUnAttempted);
        for (int i = 0; i < options.length; i++) {
            if (i > 0) forward(q);
            pick(q, options[i]);
        }
        return finish(q);
    }

    private static void sync(Activity p) {
        String before = SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE);
        p.findViewById(R.id.imgSerach).performClick();
        // The sync counts as finished only when LAST_SYNC_DATE differs from its value before the
        // tap.
        waitUntil(() -> !SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE).equals(before));
    }

    @Test
    public void firstOpenDownloadsTheQuestionsAndShowsTheShares() {
        signIn(newUser(false));
        PracticeActivity p = practice();
        // A fresh free user gets six questions locally in two categories, with Anatomy first.
        assertEquals(6, DBHelper.getInstance(p).getQuestionCount());
        ExpandableListView list = p.findViewById(R.id.lvExpandable);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Anatomy", ((QuestionAnswerResponse.Data.McqDashboard) list.getExpandableListAdapter().getGroup(0)).getCategoryname());
        assertEquals("3 100% | 0 0% | 0 0%", shares(p));
    }

    @Test
    public void aPickedOptionShowsTheMarksOnceAndMovesTheSharesAndLists() {
        signIn(newUser(false));
        QuestionActivity q = tile(practice(), R.id.lnrUnAttempted);
        View first = page(q);
        assertEquals("1 of 3", ((TextView) first.findViewById(R.id.txt_question_count)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.lnrAnswerExplanation).getVisibility());
        // Option 1 is right on question 1. The later pick of option 0 must change nothing: the
        // explanation shows, option 1 keeps its mark and option 0 gets none.
        pick(q, 1);
        pick(q, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.lnrAnswerExplanation).getVisibility());
        assertEquals(View.VISIBLE, mark(q, 1));
        assertEquals(View.INVISIBLE, mark(q, 0));

        first.findViewById(R.id.txt_reference_link).performClick();
        // The reference link opens ReferenceLinkActivity, carrying the question's URL as the
        // REFERENCE_LINK extra.
        Intent link = shadowOf(q).getNextStartedActivity();
        assertEquals(ReferenceLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://example.org/reference/1", link.getStringExtra(Utility.REFERENCE_LINK));

        assertEquals("2 of 3", ((TextView) forward(q).findViewById(R.id.txt_question_count)).getText().toString());
        // Option 1 is wrong on question 2, so two rows are marked: the wrong pick and the right
        // option 0.
        pick(q, 1);
        assertEquals(View.VISIBLE, mark(q, 0));
        assertEquals(View.VISIBLE, mark(q, 1));
        PracticeActivity p = finish(q);
        // One of three in each ring. 1/3 shows as 33% twice, and the last share is 34%, so the
        // three add up to 100.
        assertEquals("1 33% | 1 33% | 1 34%", shares(p));

        // The correct tile lists only question 1. After finishing back to the dashboard, the wrong
        // tile lists only question 2.
        QuestionActivity correct = tile(p, R.id.lnrCorrect);
        assertEquals("1 of 1", ((TextView) page(correct).findViewById(R.id.txt_question_count)).getText().toString());
        assertEquals("Which bone is in the arm?", ((TextView) page(correct).findViewById(R.id.txt_question)).getText().toString());
        QuestionActivity wrong = tile(finish(correct), R.id.lnrWrong);
        assertEquals("Which bone is the longest in the body?", ((TextView) page(wrong).findViewById(R.id.txt_question)).getText().toString());
    }

    @Test
    public void aSyncSendsTheAnswersAndBookmarksAndDropsWhatTheServerDeleted() {
        // Question 7 joins category 1, so Anatomy starts at 4 unattempted (100%). The finally
        // block removes it if it is still there, so later tests see the usual six.
        server.store().addQuestion(JsonParser.parseString("{question_id:7,category_id:1,question:'Which bone is in the thigh?',explanation:'',"
                + "reference:'',referenceurl:'',image_id:0,image_url:'',answers:[{answer_id:71,answeropt:'Femur',is_correct:1,image_id:0,image_url:''},"
                + "{answer_id:72,answeropt:'Ulna',is_correct:0,image_id:0,image_url:''}]}").getAsJsonObject());
        try {
            Store.User u = newUser(false);
            signIn(u);
            PracticeActivity p = practice();
            assertEquals("4 100% | 0 0% | 0 0%", shares(p));
            QuestionActivity q = tile(p, R.id.lnrUnAttempted);
            page(q).findViewById(R.id.imgBookmark).performClick();
            // The icon switches to ic_book_on right after the tap, before any sync.
            assertEquals(R.drawable.ic_book_on, shadowOf(((ImageView) page(q).findViewById(R.id.imgBookmark)).getDrawable()).getCreatedFromResId());
            pick(q, 1);
            forward(q);
            pick(q, 1);
            p = finish(q);
            // Deleting question 7 on the server before the sync checks that the sync drops it
            // locally. The count returns to 6 and Anatomy to 1/1/1.
            server.store().deleteQuestion(7);
            sync(p);
            Map<Integer, Store.Answer> sent = server.store().answersOf(u.id);
            // The server keeps, per question id, the picked answer id and the bookmark flag.
            // Question 1 has answer 12 and is bookmarked; question 2 has answer 22 and is not.
            assertEquals(12, sent.get(1).answerId);
            assertEquals(1, sent.get(1).isBookmarked);
            assertEquals(22, sent.get(2).answerId);
            assertEquals(0, sent.get(2).isBookmarked);
            assertEquals(6, DBHelper.getInstance(p).getQuestionCount());
            // the refreshed list comes back collapsed: open Anatomy again
            ((ExpandableListView) p.findViewById(R.id.lvExpandable)).expandGroup(0);
            assertEquals("1 33% | 1 33% | 1 34%", shares(p));
        } finally {
            if (server.store().question(7) != null) server.store().deleteQuestion(7);
        }
    }

    @Test
    public void aBookmarkTappedAgainAfterTheScreenIsRebuiltIsRemoved() {
        signIn(newUser(false));
        PracticeActivity p = practice();
        p.findViewById(R.id.lnrUnAttempted).performClick();
        // The question screen is built from the intent the tile click started, through a
        // controller, so that recreate() can rebuild it.
        ActivityController<QuestionActivity> c = Robolectric.buildActivity(QuestionActivity.class, started(p)).setup();
        waitUntil(() -> page(c.get()) != null);
        page(c.get()).findViewById(R.id.imgBookmark).performClick();
        c.recreate();
        waitUntil(() -> page(c.get()) != null);
        // The tap on the rebuilt screen must turn the stored bookmark off, leaving is_bookmarked 0
        // for question 1.
        page(c.get()).findViewById(R.id.imgBookmark).performClick();
        assertEquals(0, DBHelper.getInstance(p).getQuestionData(1, 1).stream().filter(m -> m.getQuestionId() == 1).findFirst().get().getIs_bookmarked());
    }

    @Test
    public void aQuestionChangedAfterASyncComesWithTheNextOneInAZoneBehindUtc() throws Exception {
        // The default zone and question 4's text are saved. The finally block restores both,
        // because the zone is JVM-wide and the store outlives this test.
        TimeZone zone = TimeZone.getDefault();
        String text = server.store().question(4).get("question").getAsString();
        // New York is behind UTC. A change made after the first sync must still arrive with the
        // next sync.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            signIn(newUser(false));
            PracticeActivity p = practice();
            sync(p);
            server.store().updateQuestion(4, "Changed after the sync");
            // Sleeping past one second puts the edit and the second sync in a later second than
            // the first sync's stamp. This also lets sync() see a new LAST_SYNC_DATE.
            Thread.sleep(1100);
            sync(p);
            assertEquals("Changed after the sync", DBHelper.getInstance(p).getQuestionData(2, 1).get(0).getQuestion());
        } finally {
            TimeZone.setDefault(zone);
            server.store().updateQuestion(4, text);
        }
    }

    @Test
    public void aSecondDeviceGetsTheAnswersBack() {
        Store.User u = newUser(false);
        signIn(u);
        // Question 1 is answered right and question 2 wrong, and both answers are sent.
        sync(answer(practice(), 1, 1));
        // a fresh install of the same user
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        RuntimeEnvironment.getApplication().deleteDatabase("VALVORIX_DB");
        DBHelper.dbHelper = null;
        SharedPreferenceUtil.clearSession(RuntimeEnvironment.getApplication());
        signIn(u);
        PracticeActivity p = practice();
        // The answers come back from the server, so the rings show 1/1/1 without answering again.
        assertEquals("1 33% | 1 33% | 1 34%", shares(p));
        QuestionActivity q = tile(p, R.id.lnrWrong);
        // In the wrong list, the restored wrong pick (option 1) carries its mark.
        assertEquals(View.VISIBLE, mark(q, 1));
    }

    @Test
    public void aLoggedInStartSendsTheAnswers() {
        Store.User u = newUser(false);
        signIn(u);
        answer(practice(), 1, 1);
        // Starts the app with a session already in place. The splash is followed by the screen it
        // starts, and the wait lasts until a sync has stamped LAST_SYNC_DATE.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        next(splash);
        waitUntil(() -> !SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE).isEmpty());
        assertEquals(12, server.store().answersOf(u.id).get(1).answerId);
        assertEquals(22, server.store().answersOf(u.id).get(2).answerId);
    }

    @Test
    public void logoutSendsTheAnswersBeforeTheSessionEnds() {
        Store.User u = newUser(false);
        signIn(u);
        PracticeActivity p = answer(practice(), 1, 1);
        p.findViewById(R.id.txtLogout).performClick();
        // Confirms the logout dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, next(p).getClass());
        assertEquals(12, server.store().answersOf(u.id).get(1).answerId);
        assertEquals(22, server.store().answersOf(u.id).get(2).answerId);
        // After logout the local question table is empty, and the answers were already on the
        // server.
        assertEquals(0, DBHelper.getInstance(p).getQuestionCount());
    }
}
