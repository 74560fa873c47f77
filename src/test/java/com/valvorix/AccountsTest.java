/*
 * Runs the account screens under Robolectric against the test's server and checks both the screens
 * and the server's store. It covers sign-up, log-in, password reset and change, social sign-in,
 * log-out and a session ended by a newer token. Each test drives real activities by typing into
 * fields and clicking, follows the next started activity, and waits with waitUntil wherever a
 * server reply must arrive before it asserts. Accounts come from newUser and the signed-in state
 * from signIn, both inherited from ServerBacked. The two tests that touch a fixed server setting
 * or a fixed account restore it in a finally block.
 */
package com.valvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valvorix.activities.ChangePasswordActivity;
import com.valvorix.activities.ForgotPasswordActivity;
import com.valvorix.activities.HomeActivity;
import com.valvorix.activities.HomePaidActivity;
import com.valvorix.activities.LoginActivity;
import com.valvorix.activities.SignupActivity;
import com.valvorix.activities.SignupPasswordActivity;
import com.valvorix.activities.TutorialActivity;
import com.valvorix.database.DBHelper;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends ServerBacked {

    /**
     * The social id that the social sign-in is matched on in the store; removeFacebookAccount
     * looks accounts up by it.
     */
    private static final String FB_ID = "100000000000001";

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * True when the exact text is among those that texts returns for the activity's decor view.
     */
    private static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    /** Clicks and expects the message the screen checks for, with nothing started. */
    private static void refuses(Activity a, int button, int message) {
        a.findViewById(button).performClick();
        assertTrue(shows(a, a.getString(message)));
        // No started activity shows that the check stopped the flow before any navigation.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Clicks and waits until the server's reply shows on the same screen. */
    private static void answers(Activity a, int button, String message) {
        a.findViewById(button).performClick();
        // The reply arrives after the click returns, so the check is retried through waitUntil
        // instead of being asserted at once.
        waitUntil(() -> shows(a, message));
    }

    private static void removeFacebookAccount() {
        // Holds the store's lock so this removal does not interleave with other code that locks
        // the same store.
        synchronized (server.store()) {
            // Matches by social id or by the email the social sign-in uses, so a leftover account
            // from either path is removed.
            server.store().users.values().removeIf(u -> FB_ID.equals(u.socialId) || u.email.equals("local.tester@example.com"));
        }
    }

    private static SharedPreferences prefs() {
        // The preference file the tests check for the saved user_data entry.
        return RuntimeEnvironment.getApplication().getSharedPreferences("OBGYApp", Context.MODE_PRIVATE);
    }

    @Test
    public void tutorialShowsItsPagesAndEmailSignUpOpensLogin() {
        // setup() runs the activity through create, start and resume, so its views exist for the
        // checks.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.imgTutorialScreen)).getDrawable());
        tutorial.findViewById(R.id.txtSignupEmail).performClick();
        assertEquals(LoginActivity.class, next(tutorial).getClass());
    }

    @Test
    public void emailSignUpMakesAFreeUserWhoLandsOnHomeWithTheirName() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtSignup).performClick();
        SignupActivity signup = next(login);
        // A nanoTime-based address keeps each run's sign-up from hitting an email already in the
        // store.
        String email = "new" + System.nanoTime() + "@example.com";
        type(signup, R.id.etName, "Asha Rao");
        type(signup, R.id.etEmail, email);
        type(signup, R.id.etPhoneNumber, "9876500000");
        // The first screen passes the name, email and phone on; the account is checked only after
        // the password screen's sign-up.
        signup.findViewById(R.id.imgnext).performClick();
        SignupPasswordActivity password = next(signup);
        type(password, R.id.etPassword, "secret2");
        type(password, R.id.etConfirmPassword, "secret2");
        ((CheckBox) password.findViewById(R.id.chkPrivacy)).setChecked(true);
        password.findViewById(R.id.txtSignup).performClick();
        HomeActivity home = next(password);
        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.txtUserName)).getText().toString());
        Store.User u = server.store().userByEmail(email);
        assertEquals(0, u.type);
        assertTrue(server.store().checkPassword(u, "secret2"));
    }

    @Test
    public void signUpRefusesEachMistakeAndATakenEmail() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // Each click is refused for the first field still wrong: the name, then the email, then
        // the phone.
        refuses(signup, R.id.imgnext, R.string.name_hint);
        type(signup, R.id.etName, "Asha Rao");
        type(signup, R.id.etEmail, "asha.example.com");
        refuses(signup, R.id.imgnext, R.string.email_valid_error);
        type(signup, R.id.etEmail, "asha@example.com");
        refuses(signup, R.id.imgnext, R.string.phone_valid_error);

        Store.User taken = newUser(false);
        // The password screen is started directly with the NAME, EMAIL and PHONE extras, here
        // carrying an email already in the store.
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), SignupPasswordActivity.class)
                .putExtra("NAME", "Asha Rao").putExtra("EMAIL", taken.email).putExtra("PHONE", "9876500000");
        SignupPasswordActivity password = Robolectric.buildActivity(SignupPasswordActivity.class, extras).setup().get();
        type(password, R.id.etPassword, "abc");
        refuses(password, R.id.txtSignup, R.string.password_lenght_error);
        type(password, R.id.etPassword, "secret2");
        type(password, R.id.etConfirmPassword, "secret3");
        refuses(password, R.id.txtSignup, R.string.confirmpass_hint);
        type(password, R.id.etConfirmPassword, "secret2");
        // With the passwords valid and matching, the unticked privacy box is the one thing left to
        // refuse.
        refuses(password, R.id.txtSignup, R.string.please_accept_privacy_policy);
        ((CheckBox) password.findViewById(R.id.chkPrivacy)).setChecked(true);
        answers(password, R.id.txtSignup, "This email is already registered");
        assertNull(shadowOf(password).getNextStartedActivity());
        // The existing account keeps its password, so the refused sign-up did not overwrite it.
        assertTrue(server.store().checkPassword(taken, "secret1"));
    }

    @Test
    public void loginTakesAFreeUserHomeAndAPaidOneToThePaidHome() {
        Store.User free = newUser(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmail, free.email);
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.txtLogin).performClick();
        assertEquals(HomeActivity.class, next(login).getClass());
        // The device token the server stored for the user must match the app's Firebase token, and
        // the state list must be saved locally with as many entries as the store holds.
        waitUntil(() -> FirebaseInstanceId.getInstance().getToken().equals(free.deviceToken));
        waitUntil(() -> SharedPreferenceUtil.getStateData(login, Utility.STATE_DATA) != null);
        assertEquals(server.store().states.size(), SharedPreferenceUtil.getStateData(login, Utility.STATE_DATA).getData().size());

        Store.User paid = newUser(true);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.etEmail, paid.email);
        type(again, R.id.etPassword, "secret1");
        again.findViewById(R.id.txtLogin).performClick();
        // A paid account, made with newUser(true), is sent to HomePaidActivity instead.
        assertEquals(HomePaidActivity.class, next(again).getClass());
    }

    @Test
    public void loginRefusesEmptyOrBadFieldsAndAWrongPassword() {
        Store.User u = newUser(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Refusal order: an empty email, then a malformed email, then an empty password.
        refuses(login, R.id.txtLogin, R.string.email_error);
        type(login, R.id.etEmail, "user.example.com");
        refuses(login, R.id.txtLogin, R.string.email_valid_error);
        type(login, R.id.etEmail, u.email);
        refuses(login, R.id.txtLogin, R.string.password_error);
        type(login, R.id.etPassword, "secret9");
        // A wrong password reaches the server, whose message shows, and no session token is
        // issued.
        answers(login, R.id.txtLogin, "Invalid email or password");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(u.token);
    }

    @Test
    public void forgotPasswordStartsAResetForAKnownEmailOnly() {
        Store.User u = newUser(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtForgotPassword).performClick();
        ForgotPasswordActivity forgot = next(login);
        // A nanoTime address is taken to be unknown to the store.
        type(forgot, R.id.etEmail, "nobody" + System.nanoTime() + "@example.com");
        answers(forgot, R.id.txtSubmit, "No account with this email");
        type(forgot, R.id.etEmail, u.email);
        answers(forgot, R.id.txtSubmit, "A link to reset your password has been sent to " + u.email);
        // The store records the reset request under the user's email.
        assertTrue(server.store().resetRequests.contains(u.email));
    }

    @Test
    public void aResetAnsweredWithNoContentShowsTheReplyInsteadOfCrashing() {
        Store.User u = newUser(false);
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.etEmail, u.email);
        // The forgot-password path is put in server.noContent just for this click; finally takes
        // it out even if the wait fails, so later tests do not see it.
        server.noContent.add("user/forgot-password");
        try {
            answers(forgot, R.id.txtSubmit, "No Content");
        } finally {
            server.noContent.remove("user/forgot-password");
        }
    }

    @Test
    public void facebookSignInAddsAPhoneOnceThenGoesStraightHome() {
        // Removes any earlier account for this social id first, so the first sign-in below creates
        // a new one.
        removeFacebookAccount();
        try {
            TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
            tutorial.findViewById(R.id.txtSignupFacebook).performClick();
            SignupActivity signup = next(tutorial);
            // The sign-up screen arrives with the name already filled in; the test types just the
            // phone.
            assertEquals("Local Tester", ((EditText) signup.findViewById(R.id.etName)).getText().toString());
            type(signup, R.id.etPhoneNumber, "9876511111");
            signup.findViewById(R.id.imgnext).performClick();
            assertEquals(HomeActivity.class, next(signup).getClass());
            // The new account is found by the social id and carries the typed phone.
            Store.User u = server.store().userBySocial(FB_ID, 1);
            assertEquals("9876511111", u.phone);
            assertEquals("local.tester@example.com", u.email);

            TutorialActivity later = Robolectric.buildActivity(TutorialActivity.class).setup().get();
            later.findViewById(R.id.txtSignupFacebook).performClick();
            // A second social sign-in skips sign-up, goes straight to HomeActivity and saves the
            // server's current token locally.
            assertEquals(HomeActivity.class, next(later).getClass());
            assertEquals(u.token, SharedPreferenceUtil.getUserData(later, "user_data").getRememberToken());
        } finally {
            // Cleanup runs even after a failed assertion, so later runs start without this
            // account.
            removeFacebookAccount();
        }
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() {
        Store.User u = newUser(false);
        signIn(u);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Local checks run in order: an empty current password, then a too-short new one, then a
        // confirmation that differs.
        refuses(change, R.id.txtSubmit, R.string.enter_current_password);
        type(change, R.id.etOldPassword, "secret9");
        type(change, R.id.etNewPassword, "abc");
        refuses(change, R.id.txtSubmit, R.string.password_lenght_error);
        type(change, R.id.etNewPassword, "secret2");
        type(change, R.id.etConfirmPassword, "secret3");
        refuses(change, R.id.txtSubmit, R.string.confirm_dont_match);
        type(change, R.id.etConfirmPassword, "secret2");
        // Once past the local checks, the wrong current password is refused by the server.
        answers(change, R.id.txtSubmit, "The old password is wrong");
        type(change, R.id.etOldPassword, "secret1");
        answers(change, R.id.txtSubmit, "Password changed successfully");
        // After success the new password field is emptied, and the store accepts the new password.
        assertEquals("", ((EditText) change.findViewById(R.id.etNewPassword)).getText().toString());
        assertTrue(server.store().checkPassword(u, "secret2"));
    }

    @Test
    public void logoutFromTheDrawerSyncsAnswersEndsTheSessionAndClearsTheDevice() {
        Store.User u = newUser(false);
        signIn(u);
        // One answer row (Q_ID 1, ANSWER_ID 11, CATEGORY_ID 1) is written straight into the local
        // database before home opens, so the log-out has an answer to sync.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO USER_ANSWERS_TABLE (Q_ID, ANSWER_ID, CATEGORY_ID) VALUES (?, ?, ?)", new Object[]{1, 11, 1});
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.txtLogout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Log-out waits for confirmation in an alert dialog, and the positive button confirms it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, next(home).getClass());
        // After log-out the answer is on the server, the session token is cleared, user_data is
        // gone from preferences and getSyncData("") returns nothing.
        assertEquals(11, server.store().answersOf(u.id).get(1).answerId);
        assertNull(u.token);
        assertFalse(prefs().contains("user_data"));
        assertEquals(0, DBHelper.getInstance(home).getSyncData("").size());
    }

    @Test
    public void aStaleTokenAfterLoggingInElsewhereEndsTheSession() {
        Store.User u = newUser(false);
        signIn(u);
        // Issuing a second token leaves the one saved at signIn out of date, as logging in on
        // another device would.
        server.store().issueToken(u);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent started = started(home);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Your session has ended. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("user_data"));
    }
}
