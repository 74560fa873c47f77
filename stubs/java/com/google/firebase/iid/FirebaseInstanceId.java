// Stand-in for com.google.firebase.iid.FirebaseInstanceId of the Firebase Android SDK (push
// identity): the push token is made once per install and kept in this stand-in's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * Unlike Firebase, which gets the token from its servers, this makes the token locally from random
 * bytes on the first call. It keeps the token in shared preferences and returns it on every later
 * call until the app's data is cleared.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** A completed task with the token. */
    public Task<InstanceIdResult> getInstanceId() {
        try {
            String token = token();
            return Tasks.forResult(() -> token);
        } catch (IllegalStateException e) {
            return Tasks.forException(e);
        }
    }

    /** The token of this install. */
    public String getToken() {
        try {
            return token();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    private static synchronized String token() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            SecureRandom random = new SecureRandom();
            byte[] id = new byte[16];
            byte[] secret = new byte[96];
            random.nextBytes(id);
            random.nextBytes(secret);
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            token = Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(secret, flags);
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
