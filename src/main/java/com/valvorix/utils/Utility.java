/*
 * Gathers static helpers the screens call: one progress dialog kept in a static field, coloured
 * top alerts built by one private method, network and keyboard helpers, activity transitions,
 * image loader options, multipart request bodies, input checks and small formatting helpers. The
 * progress dialog works as a show and hide pair. showProgress replaces a dialog that is showing
 * over another activity. hideProgress moves itself to the main thread before dismissing the dialog
 * and clearing the field.
 */
package com.valvorix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.valvorix.BuildConfig;
import com.valvorix.R;
import com.valvorix.customviews.topsnackbar.TSnackbar;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Static helpers shared by the screens: progress dialog, toasts, top alerts, network check,
 * keyboard, screen transitions and request bodies, plus common keys.
 */
public final class Utility {

    public static final String REFERENCE_LINK = "reference_link";
    public static final String LAST_SYNC_DATE = "last_sync_date";
    public static final String STATE_DATA = "state_data";
    public static final String LAST_VIDEO_CALLED_DATE = "last_video_called_date";

    /**
     * True while an orientation change asked for by the fullscreen button or Back is pending.
     */
    public static boolean isCalled = false;
    public static int globalID;

    /**
     * The one progress dialog; a second showProgress over the same activity does not stack.
     */
    private static Dialog progressDialog;

    private Utility() {
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showProgress(Activity activity) {
        // No dialog is created for an activity that is already finishing.
        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            // A dialog already showing over this activity is left alone; one showing over another
            // activity is dismissed before the new one is made.
            if (progressDialog.getOwnerActivity() == activity) {
                return;
            }
            hideProgress();
        }
        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(new ProgressBar(activity));
        // A transparent window background leaves only the spinner visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so Back does not close it; hideProgress does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgress() {
        // Player callbacks may arrive on other threads; the dialog is only touched on the main one.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(Utility::hideProgress);
            return;
        }
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone.
            }
            // The field is cleared even when dismiss failed, so the next showProgress builds a
            // fresh dialog.
            progressDialog = null;
        }
    }

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The error, info and success alerts differ only in icon and colours; success reuses the info
     * text colour.
     */
    public static void showErrorAlert(String msg, Context context, View view) {
        showAlert(msg, context, view, R.drawable.ic_error_msg, R.color.snack_error, R.color.snack_error_text);
    }

    public static void showInfoAlert(String msg, Context context, View view) {
        showAlert(msg, context, view, R.drawable.ic_info_msg, R.color.snack_info, R.color.snack_info_text);
    }

    public static void showSuccessAlert(String msg, Context context, View view) {
        showAlert(msg, context, view, R.drawable.ic_sucess_msg, R.color.snack_success, R.color.snack_info_text);
    }

    /**
     * Uses the error look with the no_internet_connection string as the message.
     */
    public static void showNetworkFailAlert(Context context, View view) {
        showAlert(context.getString(R.string.no_internet_connection), context, view, R.drawable.ic_error_msg, R.color.snack_error, R.color.snack_error_text);
    }

    /**
     * Same look as the BaseActivity alerts: a top banner with an icon, shown for two seconds.
     */
    private static void showAlert(String msg, Context context, View view, int icon, int background, int textColor) {
        TSnackbar snackbar = TSnackbar.make(view, msg, 2000);
        // The icon is sized from the _60sdp dimension, cut to whole pixels.
        snackbar.addIcon(icon, (int) context.getResources().getDimension(R.dimen._60sdp));
        snackbar.setIconPadding(20);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, background));
        // The text colour is set on the snackbar_text view inside the banner's layout.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, textColor));
        snackbar.show();
    }

    public static void goNext(Activity activity) {
        // A null activity is ignored here, while goPrevious needs a non-null one.
        if (activity != null) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    public static void goPrevious(Activity activity) {
        // Uses the platform's slide animations, while goNext uses the app's own.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * The same placeholder shows while loading, for an empty URI and on failure; images are cached
     * both in memory and on disk.
     */
    public static DisplayImageOptions getDisplayOption(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static LinearLayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public static RequestBody textToBody(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    /**
     * Null for an empty path or a missing file, so Retrofit leaves the image part out.
     */
    public static RequestBody imageToBody(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        return RequestBody.create(MediaType.parse("image/*"), file);
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input gives false before the platform email pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 10 to 13 digits, optionally after a "+", ignoring spaces and dashes.
     */
    public static boolean isValidPhone(Context context, String phone) {
        // For example "+12 3456-789012" becomes "+123456789012", 12 digits, and passes; a null
        // phone throws a NullPointerException.
        return phone.replaceAll("[\\s-]", "").matches("\\+?[0-9]{10,13}");
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view supplies the window token, so the keyboard can
        // still be hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(view, activity);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows a "HH:mm:ss" duration as "mm:ss", or "H:mm:ss" from one hour on. Anything else is
     * returned as it is.
     */
    public static String formattedDateFromString(String duration) {
        if (duration == null) {
            return "";
        }
        SimpleDateFormat input = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Strict parsing rejects out-of-range fields such as 75 minutes, and the input is then
        // returned unchanged by the catch.
        input.setLenient(false);
        try {
            Date date = input.parse(duration.trim());
            // "00:03:25" gives "03:25" and "01:02:03" gives "1:02:03"; the check is on the text,
            // so any hour other than 00 keeps the hours.
            String pattern = duration.trim().startsWith("00:") ? "mm:ss" : "H:mm:ss";
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (ParseException e) {
            return duration;
        }
    }

    public static void log(String tag, String msg) {
        // Logs at error level, and only in debug builds.
        if (BuildConfig.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; if it is missing, the
        // height is 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Escapes spaces and other special characters while keeping the URL's structure.
     */
    public static String encodeImageURLForSpecialCharacter(String url) {
        // The listed characters are left as they are, so the URL's separators stay. Because "%" is
        // among them, existing escapes are not escaped again, and "a b.jpg" becomes "a%20b.jpg".
        return Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }
}
