package com.valvorix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.valvorix.database.DBHelper;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.TokenResponseModel;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: one replacement server for the JVM, the app's base URLs pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBacked {
    protected static final StubServer server = startServer();

    static StubServer startServer() {
        StubServer s;
        try {
            s = StubServer.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("valvorix.base_url", "http://127.0.0.1:" + s.port() + "/api/web/v2/");
        System.setProperty("valvorix.thumbnail_url", "http://127.0.0.1:" + s.port() + "/");
        return s;
    }

    /** The app keeps its database helper, preferences and FileProvider roots in statics, which outlive one test's install. */
    @Before
    public void freshInstall() throws ReflectiveOperationException {
        DBHelper.dbHelper = null;
        java.lang.reflect.Field prefs = SharedPreferenceUtil.class.getDeclaredField("sharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        SharedPreferenceUtil.init(RuntimeEnvironment.getApplication());
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** The progress dialog is static too: never leave it to the next test's window. */
    @After
    public void hideProgress() {
        Utility.hideProgress();
    }

    private static int users;

    /** A new account on the server, paid (with 100 hours for 30 days) or free. */
    public static Store.User newUser(boolean paid) {
        Store.User u = server.store().createUser("Test User", "user" + (++users) + "_" + System.nanoTime() + "@example.com", "secret1", "9876543210");
        if (paid) server.store().setPaid(u.id, 100, 30);
        return u;
    }

    /** Logs the user in through the app's own client and keeps what LoginActivity keeps. */
    public static SignUpResponse.SignUpData signIn(Store.User u) {
        try {
            TokenResponseModel token = WebServiceCaller.getClient().wsGetAuthToken(u.email, "secret1").execute().body();
            SharedPreferenceUtil.putValue("user_email", u.email);
            SharedPreferenceUtil.putValue("user_password", "secret1");
            SharedPreferenceUtil.putValue("jwtToken", token.data);
            SignUpResponse.SignUpData data = WebServiceCaller.getClient().userLogin(u.email, "secret1", 3).execute().body().getData();
            SharedPreferenceUtil.setUserData(RuntimeEnvironment.getApplication(), "user_data", data);
            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE, data.getUserExpire());
            return data;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, advancing its clock, until the condition holds (server replies arrive on it). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition not reached");
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the activity to start another one and gives its intent. */
    public static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity to start another one and brings that one up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent started = started(from);
        try {
            Class<T> c = (Class<T>) Class.forName(started.getComponent().getClassName());
            return Robolectric.buildActivity(c, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
