// Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK (sign-in). There is no
// Facebook to ask: every login completes for the one local account below.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    /** The local account every login signs in. */
    private static final String LOCAL_USER_ID = "100000000000001";
    private static final String LOCAL_USER_NAME = "Local Tester";
    private static final String LOCAL_USER_EMAIL = "local.tester@example.com";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Signs the local account in and reports onSuccess on the main thread. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), LOCAL_USER_ID,
                LOCAL_USER_NAME, LOCAL_USER_EMAIL);
        AccessToken.setCurrentAccessToken(accessToken);
        final FacebookCallback<LoginResult> registered = callback;
        if (registered != null) {
            new Handler(Looper.getMainLooper()).post(() -> registered.onSuccess(new LoginResult(accessToken)));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
