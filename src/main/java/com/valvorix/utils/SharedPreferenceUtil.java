/*
 * Keeps app settings, tokens and cached server models in one private SharedPreferences file
 * through static methods. init must run first: it caches the preferences and a single editor,
 * which putValue, the plain getters, contains, getAll and clearPreferences use. The model setters
 * and getters and clearSession instead open the same file from a passed Context on each call,
 * turning models to and from JSON with Gson. Writes through the cached editor use apply, which
 * returns before saving to disk; the model setters and clearSession use commit, which saves before
 * returning.
 */
package com.valvorix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valvorix.models.AwsDataModel;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.StateListResponse;

import java.util.Map;

public class SharedPreferenceUtil {
    /**
     * This one editor is shared by every putValue call, and each apply saves whatever has been put
     * on it so far.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences sharedPreferences;
    private static final String MY_PREFERENCE = "OBGYApp";

    public static final String JWT_TOKEN_SECOND = "jwtTokenSecond";
    public static final String JWT_TOKEN = "jwtToken";
    public static final String AWS_IDENITYTID = "awsIdenityID";
    public static final String FCM_TOKEN = "fcmToken";
    public static final String AWS_TOKEN = "awsToken";
    public static final String AWS_DATA = "aws_data";
    public static final String USER_DATA = "user_data";
    public static String KEY_STATE_DATA = "state_data";
    public static String KEY_EMAIL_SUBJECT = "key_email_subject";
    public static String KEY_SHARE_TEXT = "key_share_text";
    public static String KEY_FACULTY_NAME = "key_faculty_name";
    public static String KEY_IS_EXPIRE = "key_is_expire";
    public static String KEY_MCQ_HEADER = "key_MCQ_HEADER";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PASSWORD = "user_password";
    public static final String VIDEO_COUNT = "video_count";
    public static String KEY_ASK_QUERY_EMAIL = "key_ask_query_email";
    public static String KEY_SUPPORT_EMAIL = "key_support_email";
    public static String KEY_PAYMENT_MESSAGE = "key_payment_message";
    /**
     * Holds the same string as USER_DATA, so both names read and write one entry.
     */
    public static String KEY_USER_DATA = "user_data";
    public static String KEY_PACKAGE_CONTENT1 = "key_package_content1";
    public static String KEY_PACKAGE_CONTENT2 = "key_package_content2";
    public static String KEY_PACKAGE_CONTENT3 = "key_package_content3";
    public static String KEY_PACKAGE_CONTENT4 = "key_package_content4";
    public static String KEY_PACKAGE_CONTENT5 = "key_package_content5";
    public static String KEY_PACKAGE_CONTENT6 = "key_package_content6";
    public static String SECRET_KEY = "video_sec_key";

    public static void init(Context context) {
        // Repeated calls do nothing, so the file opened from the first Context is kept for the
        // rest of the process.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        }

    }

    /**
     * Until init has run, editor is null and every putValue overload throws a
     * NullPointerException.
     */
    public static void putValue(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    public static void putValue(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putValue(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putValue(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A missing key gives "", 0, 0L or false; use contains to tell absence apart from a stored
     * default.
     */
    public static String getString(final String key) {
        return sharedPreferences.getString(key, "");
    }

    public static int getInt(final String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public static long getLong(final String key) {
        return sharedPreferences.getLong(key, 0L);
    }

    public static boolean getBoolean(final String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public static boolean contains(final String key) {
        return sharedPreferences.contains(key);
    }

    public static Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }

    /**
     * Stores an empty string rather than removing the key. getUserData then parses "", which Gson
     * turns into null.
     */
    public static void clearUserData() {
        putValue(KEY_USER_DATA, "");
    }


    /**
     * Gson serializes the object to a JSON string stored under the given key. Any exception is
     * printed and swallowed, so the caller gets no sign of failure.
     */
    public static void setUserData(Context context, String key, SignUpResponse.SignUpData userData) {

        try {
            SharedPreferences pref = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            Gson gson = new Gson();
            String json = gson.toJson(userData);
            editor.putString(key, json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or empty entry returns null. Malformed JSON makes Gson throw, because this getter
     * has no try block.
     */
    public static SignUpResponse.SignUpData getUserData(Context activity, String key) {
        SharedPreferences pref = activity.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = pref.getString(key, "");
        return gson.fromJson(json, SignUpResponse.SignUpData.class);
    }


    /**
     * Works like setUserData, storing the state list as JSON under the caller's key.
     */
    public static void setStateData(Context context, String key, StateListResponse dataModel) {

        try {
            SharedPreferences pref = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            Gson gson = new Gson();
            String json = gson.toJson(dataModel);
            editor.putString(key, json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static StateListResponse getStateData(Context activity, String key) {
        SharedPreferences pref = activity.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = pref.getString(key, "");
        return gson.fromJson(json, StateListResponse.class);
    }


    /**
     * Works like setUserData, storing the AwsDataModel as JSON under the caller's key.
     */
    public static void setAWSData(Context context, String key, AwsDataModel awsDataModel) {

        try {
            SharedPreferences pref = context.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            Gson gson = new Gson();
            String json = gson.toJson(awsDataModel);
            editor.putString(key, json);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AwsDataModel getAwsData(Context activity, String key) {
        SharedPreferences pref = activity.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = pref.getString(key, "");
        return gson.fromJson(json, AwsDataModel.class);
    }

    /**
     * Removes every key in the file, tokens and login data included, and commits at once, so the
     * file is empty when this returns.
     */
    public static void clearSession(Context activity) {
        SharedPreferences pref = activity.getSharedPreferences(MY_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Does nothing if init has not run yet, unlike putValue, which would throw.
     */
    public static void clearPreferences(String key) {
        if (editor != null) {
            editor.remove(key).apply();
        }
    }
}
