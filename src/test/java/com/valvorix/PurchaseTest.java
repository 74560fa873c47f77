/*
 * Follows a free user from locked content through the package page, promo codes and the payment
 * form to the payment status screens. The checkout outcome is set with CheckoutAnswer.paid.
 * loaded() is the gate before any use of the package page: it waits for the page, its coupon list
 * and any coupon the page applies by itself. Payment tests call pay(), then fillForm(), then tap
 * make-payment. They read the result from the server's orders via orderOf(), the server user,
 * shared preferences, and the local transaction table that keeps payments the server did not take.
 * Tests that change the shared store or the checkout outcome undo the change afterwards.
 */
package com.valvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.razorpay.CheckoutAnswer;
import com.valvorix.activities.HomeActivity;
import com.valvorix.activities.HomePaidActivity;
import com.valvorix.activities.LockContentActivity;
import com.valvorix.activities.MakePaymentActivity;
import com.valvorix.activities.PackageDetailActivity;
import com.valvorix.activities.PaymentStatusActivity;
import com.valvorix.activities.SplashActivity;
import com.valvorix.database.DBHelper;
import com.valvorix.models.SignUpResponse;
import com.valvorix.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends ServerBacked {

    @After
    public void unpaidAgain() {
        // Resets the checkout answer after each test, so a paid(true) does not carry over to later
        // tests.
        CheckoutAnswer.paid(false);
    }

    /** The package page once its package, its coupons and any coupon it applies by itself are in. */
    private static PackageDetailActivity loaded(PackageDetailActivity page) {
        EditText code = page.findViewById(R.id.edtPromoCode);
        TextView applied = page.findViewById(R.id.txtPromoCodeValue);
        // The page counts as loaded when three things hold: the main layout is visible, the coupon
        // list has an adapter, and the code box is empty or matches the applied-code label, which
        // means an auto-applied code's reply has arrived.
        waitUntil(() -> page.findViewById(R.id.rlMain).getVisibility() == View.VISIBLE
                && ((RecyclerView) page.findViewById(R.id.recyclerview_promocodes)).getAdapter() != null
                && (code.length() == 0 || code.getText().toString().equals(applied.getText().toString())));
        return page;
    }

    private static PackageDetailActivity packagePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PackageDetailActivity.class).putExtra("FROM", 1);
        return loaded(Robolectric.buildActivity(PackageDetailActivity.class, intent).setup().get());
    }

    private static String price(Activity page) {
        return ((TextView) page.findViewById(R.id.txtPackagePrice)).getText().toString();
    }

    /** Taps the promo-code bar, which a free user sees, and the sheet with the code box and the coupons opens. */
    private static void openCodes(PackageDetailActivity page) {
        View bar = page.findViewById(R.id.rl_bottom_promo_code);
        // Fails early if the bar is hidden, as it is for a paid user.
        assertTrue(bar.isShown());
        bar.performClick();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(page.findViewById(R.id.bottom_sheet));
        // Waits for the sheet to expand, so the code box and Apply can be reached.
        waitUntil(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
    }

    /** Opens the sheet, types a code and presses Apply; waits for the price (or the refusal) to come back. */
    private static void applyTyped(PackageDetailActivity page, String code, String priceEnd) {
        openCodes(page);
        ((EditText) page.findViewById(R.id.edtPromoCode)).setText(code);
        ((TextView) page.findViewById(R.id.txtPackagePrice)).setText(""); // so that only this reply's price counts
        page.findViewById(R.id.txtApply).performClick();
        // Waits for the new price suffix. For example, FLAT500 on 4999.0 gives a price ending in "
        // 4499".
        waitUntil(() -> price(page).endsWith(priceEnd));
    }

    private static boolean shows(Activity a, String text) {
        // True if any text in the window's view tree contains the given text. This is used to see
        // refusal messages.
        for (String t : texts(a.getWindow().getDecorView())) if (t.contains(text)) return true;
        return false;
    }

    /** Presses the pay button, which a free user sees, and brings up the payment form. */
    private static MakePaymentActivity pay(PackageDetailActivity page) {
        View button = page.findViewById(R.id.txtPackagePrice);
        // The pay button is the price view itself, and it is hidden for paid users.
        assertTrue(button.isShown());
        button.performClick();
        return next(page);
    }

    /** Fills city and state on the payment form. */
    private static void fillForm(MakePaymentActivity form) {
        Spinner spinner = form.findViewById(R.id.spinner_State);
        // The state spinner is filled asynchronously. Selecting item 2 should copy "Gujarat" into
        // etState, and the looper is then idled one second so delayed work can run.
        waitUntil(() -> spinner.getAdapter() != null);
        ((EditText) form.findViewById(R.id.etCity)).setText("Pune");
        spinner.setSelection(2);
        waitUntil(() -> ((EditText) form.findViewById(R.id.etState)).getText().toString().equals("Gujarat"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static Activity launchApp() {
        // A launcher intent, as from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static Store.Order orderOf(Store.User u) {
        // Synchronised on the store while its orders are read. Returns the user's last order in
        // the map's iteration order, or null if there is none.
        synchronized (server.store()) {
            Store.Order last = null;
            for (Store.Order o : server.store().orders.values()) if (o.userId == u.id) last = o;
            return last;
        }
    }

    @Test
    public void lockedContentLeadsToThePackageWithItsContentAndActiveCoupons() {
        signIn(newUser(false));
        Activity lock = Robolectric.buildActivity(LockContentActivity.class).setup().get();
        lock.findViewById(R.id.txtViewPackage).performClick();
        PackageDetailActivity page = loaded(next(lock));

        List<String> shown = texts(page.getWindow().getDecorView());
        // The page must show the faculty heading, the description and all six packagecontent texts
        // from the app settings.
        assertTrue(shown.contains("Medical Lectures By Dr. Demo Faculty"));
        assertTrue(shown.contains("Teaches anatomy, physiology and pharmacology."));
        for (int i = 1; i <= 6; i++) {
            assertTrue(shown.contains(server.store().app.get("packagecontent" + i).getAsString()));
        }
        RecyclerView coupons = page.findViewById(R.id.recyclerview_promocodes);
        assertEquals(2, coupons.getAdapter().getItemCount());
        // The two active coupons appear in this order.
        assertEquals(List.of("FLAT500", "SAVE20"), couponRows(coupons, null));
    }

    /** Lays out the coupon list and returns its codes; presses Apply on the row of code apply. */
    private static List<String> couponRows(RecyclerView list, String apply) {
        // Measures and lays out the list at 1080×1920 so rows become children; before layout
        // getChildCount is 0. Only rows that fit are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String code = ((TextView) row.findViewById(R.id.txtPromoCode)).getText().toString();
            codes.add(code);
            if (code.equals(apply)) row.findViewById(R.id.txtApply).performClick();
        }
        return codes;
    }

    @Test
    public void codesLowerThePriceByTheirTypeCancelResetsAndUnknownCodesAreRefused() {
        signIn(newUser(false));
        PackageDetailActivity page = packagePage();

        // FLAT500 takes a flat 500 off 4999.0, giving 4499.
        applyTyped(page, "FLAT500", " 4499");
        assertEquals("FLAT500", ((TextView) page.findViewById(R.id.txtPromoCodeValue)).getText().toString());

        // Cancelling and confirming removes the code, so the price returns to 4999.0. The message
        // argument prints the price if the check fails.
        page.findViewById(R.id.imgCancel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(price(page), price(page).endsWith(" 4999.0"));

        // SAVE20 takes 20%: 4999 × 0.8 = 3999.2.
        couponRows(page.findViewById(R.id.recyclerview_promocodes), "SAVE20");
        waitUntil(() -> price(page).endsWith(" 3999.2"));

        page.findViewById(R.id.imgCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) page.findViewById(R.id.edtPromoCode)).setText("NOSUCHCODE");
        page.findViewById(R.id.txtApply).performClick();
        waitUntil(() -> shows(page, "Invalid promo code"));
        assertTrue(price(page), price(page).endsWith(" 4999.0"));
    }

    @Test
    public void anUnpaidAnswerEndsOnTheFailurePageAndTheUserStaysFree() {
        Store.User user = newUser(false);
        signIn(user);
        MakePaymentActivity form = pay(packagePage());
        // Tapping pay has already created the server order. Its amount equals the
        // keyPriceAfterApplyCode extra handed to the form, and its id is the orderId extra.
        Store.Order order = orderOf(user);
        assertEquals(form.getIntent().getFloatExtra("keyPriceAfterApplyCode", 0), order.amount, 0.001);
        assertEquals(order.id, form.getIntent().getStringExtra("orderId"));

        // Without a city the form starts nothing.
        form.findViewById(R.id.txtMakepayment).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("no city: no checkout", shadowOf(form).getNextStartedActivity());

        fillForm(form);
        form.findViewById(R.id.txtMakepayment).performClick();
        // The status screen is built from the intent the form started.
        Intent status = started(form);
        assertEquals(PaymentStatusActivity.class.getName(), status.getComponent().getClassName());
        PaymentStatusActivity failure = Robolectric.buildActivity(PaymentStatusActivity.class, status).setup().get();
        assertEquals(View.VISIBLE, failure.findViewById(R.id.llFailure).getVisibility());
        assertEquals(View.GONE, failure.findViewById(R.id.llSuccess).getVisibility());
        // The form's city and state reach the server user asynchronously, hence the wait. The user
        // stays type 0 with no payment ref, and the locally stored user is also free.
        waitUntil(() -> "Pune".equals(user.city));
        assertEquals("Gujarat", user.state);
        assertEquals(0, user.type);
        assertNull(order.paymentRef);
        assertEquals(0, SharedPreferenceUtil.getUserData(failure, "user_data").getType());

        // Back from the failure page returns to the package page.
        failure.onBackPressed();
        assertEquals(PackageDetailActivity.class.getName(), started(failure).getComponent().getClassName());
    }

    @Test
    public void aPaidAnswerMakesTheUserPaidAndOpensThePaidHome() {
        CheckoutAnswer.paid(true);
        Store.User user = newUser(false);
        signIn(user);
        PackageDetailActivity page = packagePage();
        applyTyped(page, "FLAT500", " 4499");
        MakePaymentActivity form = pay(page);
        fillForm(form);
        form.findViewById(R.id.txtMakepayment).performClick();

        PaymentStatusActivity success = next(form);
        assertEquals(View.VISIBLE, success.findViewById(R.id.llSuccess).getVisibility());
        Store.Order order = orderOf(user);
        // With FLAT500 the order is for 4499.0. It gets a payment ref and a discount_id of "1",
        // and the user becomes type 1 on both the server and the device.
        assertEquals(4499.0, order.amount, 0.001);
        assertNotNull(order.paymentRef);
        assertEquals("1", order.payment.get("discount_id"));
        assertEquals(1, user.type);
        assertTrue(server.store().hasAccess(user));
        assertEquals(1, SharedPreferenceUtil.getUserData(success, "user_data").getType());

        // Start-learning opens the paid home, and KEY_IS_EXPIRE reads 0.
        success.findViewById(R.id.txtStartLearning).performClick();
        assertEquals(HomePaidActivity.class.getName(), started(success).getComponent().getClassName());
        assertEquals(0, SharedPreferenceUtil.getInt(SharedPreferenceUtil.KEY_IS_EXPIRE));

        // A paid user's package page hides both the price button and the promo bar.
        PackageDetailActivity paidPage = packagePage();
        assertEquals(View.GONE, paidPage.findViewById(R.id.txtPackagePrice).getVisibility());
        assertEquals(View.GONE, paidPage.findViewById(R.id.rl_bottom_promo_code).getVisibility());
    }

    @Test
    public void aPaymentTheServerCouldNotTakeIsKeptAndReplayedOnTheNextStart() {
        CheckoutAnswer.paid(true);
        Store.User user = newUser(false);
        signIn(user);
        MakePaymentActivity form = pay(packagePage());
        Store.Order order = orderOf(user);
        synchronized (server.store()) {
            // Removing the order makes the server refuse the payment.
            server.store().orders.remove(order.id);
        }
        fillForm(form);
        form.findViewById(R.id.txtMakepayment).performClick();

        // Refused (unknown order): the payment is kept and the splash restarts, which cannot send it yet.
        Intent restart = started(form);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The refused payment stays in the local transaction table (count 1), and the user stays
        // free.
        assertEquals(1, DBHelper.getInstance(form).getTransactionCount());
        assertEquals(0, user.type);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // The restarted splash shows a dialog and starts nothing until its negative button sends
        // the user to HomeActivity. The payment is still kept and the user has no access.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(HomeActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals(1, DBHelper.getInstance(form).getTransactionCount());
        assertFalse(server.store().hasAccess(user));

        synchronized (server.store()) {
            // The order is put back, so replaying the payment can succeed.
            server.store().orders.put(order.id, order);
        }
        // what HomePaidActivity's expiry dialog leaves for a user whose package had ended
        SignUpResponse.SignUpData stored = SharedPreferenceUtil.getUserData(form, "user_data");
        stored.setUserExpire(1);
        SharedPreferenceUtil.setUserData(form, "user_data", stored);
        // Both the stored user's expire flag and KEY_IS_EXPIRE are set to 1.
        SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE, 1);
        // This launch replays the kept payment. It opens the paid home, empties the transaction
        // table, marks the order paid and gives access. The stored user is then type 1 with expire
        // 0, and KEY_IS_EXPIRE is 0.
        Activity again = launchApp();
        assertEquals(HomePaidActivity.class.getName(), started(again).getComponent().getClassName());
        assertEquals(0, DBHelper.getInstance(again).getTransactionCount());
        assertNotNull(order.paymentRef);
        assertTrue(server.store().hasAccess(user));
        stored = SharedPreferenceUtil.getUserData(again, "user_data");
        assertEquals(1, stored.getType());
        assertEquals(0, stored.getUserExpire());
        assertEquals(0, SharedPreferenceUtil.getInt(SharedPreferenceUtil.KEY_IS_EXPIRE));
        // A further launch still opens the paid home.
        assertEquals(HomePaidActivity.class.getName(), started(launchApp()).getComponent().getClassName());
    }

    @Test
    public void applyOnACouponRowWithoutACodeDoesNothing() {
        server.store().coupons.add(null); // listed last, as a JSON null
        try {
            signIn(newUser(false));
            PackageDetailActivity page = packagePage();
            RecyclerView coupons = page.findViewById(R.id.recyclerview_promocodes);
            // Three rows now appear, the last one without a code.
            assertEquals(3, couponRows(coupons, null).size());
            String before = price(page);
            // Apply on the codeless row must leave the price as it was.
            coupons.getChildAt(2).findViewById(R.id.txtApply).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(before, price(page));
        } finally {
            // Removes the null again, so later tests see the usual two coupons.
            server.store().coupons.remove(null);
        }
    }

    @Test
    public void aPaymentAnsweredWhileOfflineIsKeptForTheNextStart() {
        CheckoutAnswer.paid(true);
        signIn(newUser(false));
        MakePaymentActivity form = pay(packagePage());
        fillForm(form);
        form.findViewById(R.id.txtMakepayment).performClick();
        // Connectivity is removed after the tap. The form still restarts the splash, with the
        // payment kept in the transaction table.
        shadowOf((android.net.ConnectivityManager) form.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(SplashActivity.class.getName(), started(form).getComponent().getClassName());
        assertEquals(1, DBHelper.getInstance(form).getTransactionCount());
    }
}
