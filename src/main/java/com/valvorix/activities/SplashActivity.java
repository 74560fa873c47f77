/*
 * Runs the app's launch screen and decides where the user goes next. The onCreate chain fetches
 * the instance token, asks for an auth token, then loads server settings. Settings may show an
 * update dialog. It ends in startApp, which routes after a 3 second delay to the tutorial, the
 * free home, the paid home, or first replays a stored pending payment. For a stored user it also
 * starts background requests: token registration, state list, question sync and package details.
 * The user record in `data`, loaded once in onCreate, supplies their id and remember token. A
 * status 2 reply to the token, state list or payment request clears the session and opens login.
 */
package com.valvorix.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.valvorix.BuildConfig;
import com.valvorix.R;
import com.valvorix.database.DBHelper;
import com.valvorix.models.HomeDataFreeResponse;
import com.valvorix.models.MakePaymentResponse;
import com.valvorix.models.PackageDetailResponse;
import com.valvorix.models.QuestionAnswerResponse;
import com.valvorix.models.SettingsResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.StateListResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.models.SyncData;
import com.valvorix.models.TokenResponseModel;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.AppLauncher;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity owns the delayed routing runnable, so onStop can cancel it before it navigates from
 * a screen that is no longer visible.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Created while the activity is built on the main thread, so the posted routing runnable runs
     * on the UI thread and can start activities directly.
     */
    Handler handler = new Handler();
    /**
     * Assigned only by startApp; it is the same object onStop passes to removeCallbacks, so a
     * fresh runnable from a second startApp call replaces the one that can be cancelled.
     */
    private Runnable runnable;
    /**
     * Read once in onCreate; the background requests take the user id and remember token from here
     * rather than from the copy the routing code re-reads, and saveTransaction changes its type
     * and expiry before writing it back.
     */
    private SignUpResponse.SignUpData data;
    private RelativeLayout rlSlpash;
    /**
     * Holds the first package entry from the latest successful package detail reply; its strings
     * are copied into preferences right away.
     */
    HomeDataFreeResponse.HomeDataFreeData.App appData;
    private Call<SettingsResponse> callGetSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and full-screen flag are set before setContentView because a window
        // feature request after content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        rlSlpash = findViewById(R.id.rlSlpash);

        // May be null when nobody is signed in; the methods that use it are reached only on
        // routing branches where a stored user with a nonzero id was found.
        data = SharedPreferenceUtil.getUserData(SplashActivity.this, "user_data");

        // The launch sequence is a single chain: FCM token, then callWsAuthToken, then
        // getSettings, then startApp. Navigation from this class only happens by passing through
        // that chain. Without a token the auth step is skipped and the chain goes on at
        // getSettings.
        FirebaseApp.initializeApp(SplashActivity.this);

        // A failed token task skips the auth step but still continues at getSettings, so the
        // launch does not stall when the token cannot be obtained.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                getSettings();
                return;
            }

            String fcmToken = task.getResult().getToken();
            // The token is saved before the empty check because callWsAuthToken reads it back from
            // this preference key instead of using its argument.
            SharedPreferenceUtil.putValue("fcmToken", fcmToken);
            if (!TextUtils.isEmpty(fcmToken)) {
                callWsAuthToken(fcmToken);
            } else {
                getSettings();
            }
        });

    }

    /**
     * Performs the same routing as startApp's runnable, but with no delay. It gets the instance
     * token through an async success listener instead of the synchronous getToken call.
     */
    private void startSplashScreen() {
        SignUpResponse.SignUpData signUpData = SharedPreferenceUtil.getUserData(SplashActivity.this, "user_data");
        DBHelper dbHelper = DBHelper.getInstance(SplashActivity.this);
        // No stored record, or one whose user id is 0, counts as signed out and goes to the
        // tutorial.
        if (signUpData == null || signUpData.getUserId() == 0) {
            Intent startAct = new Intent(SplashActivity.this, TutorialActivity.class);
            startActivity(startAct);
            finish();
            Utility.goNext(SplashActivity.this);
        } else {
            // Free users (type 0) and users whose expire flag is 1 go to the free home, unless a
            // pending payment row exists; then saveTransaction replays it and picks the screen
            // from the server reply.
            if (signUpData.getType() == 0 || SharedPreferenceUtil.getInt(SharedPreferenceUtil.KEY_IS_EXPIRE) == 1) {
                if (dbHelper.getTransactionCount() > 0) {
                    saveTransaction();
                } else {
                    Intent startAct = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(startAct);
                    finish();
                    Utility.goNext(SplashActivity.this);
                }
            } else {
                Intent startAct = new Intent(SplashActivity.this, HomePaidActivity.class);
                startActivity(startAct);
                finish();
                Utility.goNext(SplashActivity.this);
            }

            // This listener is tied to the activity, so the task library removes it automatically
            // when the activity stops.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(SplashActivity.this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    Log.i("token", "" + newToken);

                    // An empty token is not sent; only a non-empty one is registered for the
                    // stored user id.
                    if (!newToken.equalsIgnoreCase("")) {
                        sendRegistrationToServer(newToken, signUpData.getUserId());
                    }
                }
            });

            // The three requests are queued together and finish in any order; none waits for
            // another, and each reads its credentials from `data`.
            getStateList();
            syncData();
            getPackageDetails();
        }
    }

    /**
     * Requests the package content strings for app id 3 and caches them in preferences for other
     * screens. The progress indicator shown here is hidden in onResponse.
     */
    private void getPackageDetails() {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            Utility.showProgress(SplashActivity.this);
            WebServiceCaller.getClient().getPackageDetail(3, data.getUserId(), data.getRememberToken()).enqueue(new Callback<PackageDetailResponse>() {
                @Override
                public void onResponse(Call<PackageDetailResponse> call, Response<PackageDetailResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        PackageDetailResponse responseData = response.body();
                        if (responseData != null) {
                            if (responseData.getStatus() == 1) {
                                // Only status 1 replies are used, and only the first element of
                                // the data list is read.
                                appData = responseData.getData().get(0);
                                // Each value goes under its own preference key so later screens
                                // can read support addresses, share text, payment text and package
                                // content without another request.
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SUPPORT_EMAIL, appData.getSupportEmail());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_ASK_QUERY_EMAIL, appData.getAskQueryEmail());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_SHARE_TEXT, appData.getSharetext());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PAYMENT_MESSAGE, appData.getPaymentmsg());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_EMAIL_SUBJECT, appData.getEmailsubject());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_MCQ_HEADER, appData.getMcqheader());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT1, appData.getPackagecontent1());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT2, appData.getPackagecontent2());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT3, appData.getPackagecontent3());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT4, appData.getPackagecontent4());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT5, appData.getPackagecontent5());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_PACKAGE_CONTENT6, appData.getPackagecontent6());
                                SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_FACULTY_NAME, appData.getFacultyName());

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<PackageDetailResponse> call, Throwable t) {
                }
            });


        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Removing the pending routing runnable and finishing means a splash screen that was left
     * before its 3 second delay ran never navigates afterwards.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(runnable);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the launch intent carries extras, every notification this app has posted is
        // cancelled as the screen resumes.
        if (getIntent().getExtras() != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                notificationManager.cancelAll();
            }
        }
    }

    /**
     * Logs the Base64 text of a SHA digest of each signing certificate of this package; lookup and
     * digest failures are only logged.
     */
    public void printHashKey() {

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    /**
     * Registers the token with the server together with the user id, the device's ANDROID_ID and
     * the remember token. A status 2 reply signs the user out.
     */
    private void sendRegistrationToServer(String refreshedToken, int userId) {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            WebServiceCaller.ApiInterface apiInterface = WebServiceCaller.getClient();
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            apiInterface.updateToken(3, userId, deviceId, refreshedToken, data.getRememberToken()).enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {
                        SuccessResponse successResponse = response.body();
                        // Status 2 runs the sign-out sequence used across this class: toast the
                        // server message, clear the local database, clear the preference session,
                        // log out of the Facebook login, then open login as a new task with the
                        // back stack cleared.
                        if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SplashActivity.this);
                            DBHelper db = DBHelper.getInstance(SplashActivity.this);
                            db.clearAllData();
                            SharedPreferenceUtil.clearSession(SplashActivity.this);
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // finishAffinity closes every activity of this task, so the user
                            // cannot go back to screens from before the sign-out.
                            finishAffinity();
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Loads the state list for the user; status 1 caches the whole response under STATE_DATA, and
     * status 2 runs the sign-out sequence.
     */
    private void getStateList() {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            WebServiceCaller.ApiInterface apiInterface = WebServiceCaller.getClient();
            apiInterface.getStateList(3, data.getUserId(), data.getRememberToken()).enqueue(new Callback<StateListResponse>() {
                @Override
                public void onResponse(Call<StateListResponse> call, Response<StateListResponse> response) {
                    if (response.isSuccessful()) {
                        StateListResponse stateListResponse = response.body();
                        if (stateListResponse.getStatus() == 1) {
                            SharedPreferenceUtil.setStateData(SplashActivity.this, Utility.STATE_DATA, stateListResponse);
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SplashActivity.this);
                            DBHelper db = DBHelper.getInstance(SplashActivity.this);
                            db.clearAllData();
                            SharedPreferenceUtil.clearSession(SplashActivity.this);
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finishAffinity();
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<StateListResponse> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Sends local answer and bookmark records changed since the last sync and applies the server's
     * question updates and deletions. On success it moves the stored sync time forward.
     */
    private void syncData() {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            WebServiceCaller.ApiInterface apiInterface = WebServiceCaller.getClient();
            String jsonList = "", lastSyncDate = "";
            long lastSync = 0;
            DBHelper dbHelper = DBHelper.getInstance(SplashActivity.this);
            // Rows are selected by the stored last sync date string, so only changes made after
            // the previous successful sync are uploaded.
            ArrayList<SyncData> mcqList = dbHelper.getSyncData(SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE));
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;
                // Each row becomes an object with category_id, question_id, answer_id and
                // is_bookmarked; with no rows the array serialises to "[]".
                for (int i = 0; i < mcqList.size(); i++) {
                    jsonObject = new JSONObject();
                    jsonObject.put("category_id", mcqList.get(i).getCategoryId());
                    jsonObject.put("question_id", mcqList.get(i).getQuestionId());
                    jsonObject.put("answer_id", mcqList.get(i).getAnswerId());
                    jsonObject.put("is_bookmarked", mcqList.get(i).getIs_bookmarked());
                    jsonArray.put(jsonObject);
                }
                // The string is assigned only after the whole array is built, so a JSONException
                // leaves jsonList as "" rather than a partial list.
                jsonList = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The stored date is read in UTC and turned into whole seconds, e.g. 1,700,000,000,123
            // ms becomes 1,700,000,000. An empty or unparsable value leaves lastSync at 0, which
            // is sent as "0".
            lastSyncDate = SharedPreferenceUtil.getString(Utility.LAST_SYNC_DATE);
            if (!TextUtils.isEmpty(lastSyncDate)) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                dt.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    lastSync = dt.parse(lastSyncDate).getTime() / 1000;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            apiInterface.syncData(3, data.getUserId(), data.getRememberToken(), jsonList, "" + lastSync).enqueue(new Callback<QuestionAnswerResponse>() {
                @Override
                public void onResponse(Call<QuestionAnswerResponse> call, Response<QuestionAnswerResponse> response) {
                    if (response.isSuccessful()) {
                        QuestionAnswerResponse questionAnswerResponse = response.body();
                        // On status 1, received questions are written locally and the current UTC
                        // time becomes the new sync mark for preferences and the question table.
                        if (questionAnswerResponse.getStatus() == 1) {
                            ArrayList<QuestionAnswerResponse.Data.MCQData> mcqList = questionAnswerResponse.getData().getMasterData();
                            if (mcqList.size() > 0) {
                                dbHelper.syncQuestions(mcqList);
                            }
                            Calendar c = Calendar.getInstance();
                            @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // The same pattern and UTC zone as the parse step above are used, so
                            // the next sync parses this value back correctly.
                            String currentDate = df.format(c.getTime());
                            SharedPreferenceUtil.putValue(Utility.LAST_SYNC_DATE, currentDate);
                            dbHelper.updateDateQuestion(currentDate);

                            if (!questionAnswerResponse.getData().getDeletedIds().equalsIgnoreCase("")) {
                                // Deleted ids come as one comma-separated string, e.g. "12,40"
                                // deletes question "12" then "40". An empty string deletes
                                // nothing.
                                String[] deletedList = questionAnswerResponse.getData().getDeletedIds().split(",");
                                for (String id : deletedList) {
                                    dbHelper.deleteQuestion(id);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<QuestionAnswerResponse> call, Throwable t) {

                }
            });

        }
    }

    /**
     * Replays a locally stored payment to the server. Offline, it shows a network alert and does
     * not navigate. Online, the reply decides whether the paid home, login or the fallback dialog
     * follows.
     */
    private void saveTransaction() {
        DBHelper dbHelper = DBHelper.getInstance(SplashActivity.this);
        if (!Utility.isNetworkAvailable(SplashActivity.this)) {
            Utility.showNetworkFailAlert(SplashActivity.this, rlSlpash);
        } else {
            Utility.showProgress(SplashActivity.this);
            WebServiceCaller.ApiInterface apiInterface = WebServiceCaller.getClient();
            int app_id = 0, user_id = 0, state_id = 0;
            String service_token = "", name = "", city = "", state = "", phone = "", mode = "", coupon_id = "";
            float total_hrs = 0, access = 0, amount = 0;
            String refrence = "", comments = "";
            String payment_id = "", signature = "", order_id = "";

            // Each row read overwrites these locals, so the request carries the values of the last
            // row in the cursor.
            Cursor c = dbHelper.getTranscationData();
            while (c.moveToNext()) {
                app_id = c.getInt(c.getColumnIndex("APP_ID"));
                user_id = c.getInt(c.getColumnIndex("USER_ID"));
                service_token = c.getString(c.getColumnIndex("SERVICE_TOKEN"));
                name = c.getString(c.getColumnIndex("NAME"));
                city = c.getString(c.getColumnIndex("CITY"));
                state = c.getString(c.getColumnIndex("STATE"));
                total_hrs = c.getFloat(c.getColumnIndex("TOTALHRS"));
                mode = c.getString(c.getColumnIndex("MODE"));
                access = c.getFloat(c.getColumnIndex("ACCESS"));
                amount = c.getFloat(c.getColumnIndex("AMOUNT"));
                refrence = c.getString(c.getColumnIndex("REFERENCE_"));
                comments = c.getString(c.getColumnIndex("COMMENTS"));
                state_id = c.getInt(c.getColumnIndex("STATE_ID"));
                phone = c.getString(c.getColumnIndex("PHONE"));
                coupon_id = c.getString(c.getColumnIndex("COUPON_ID"));

                // The reference column holds a JSON object with the payment id, signature and
                // order id. An empty value or invalid JSON sets all four reference fields to "".
                try {
                    if (!TextUtils.isEmpty(refrence)) {
                        JSONObject jsonObject = new JSONObject(refrence);
                        payment_id = jsonObject.optString("razorpay_payment_id");
                        signature = jsonObject.optString("razorpay_signature");
                        order_id = jsonObject.optString("razorpay_order_id");
                    } else {
                        refrence = payment_id = signature = order_id = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    refrence = payment_id = signature = order_id = "";
                }
            }
            c.close();

            apiInterface.makePayment(app_id, user_id, service_token, name, city, state, total_hrs, mode, access, amount, payment_id, comments, state_id, phone, coupon_id, refrence, signature, order_id).enqueue(new Callback<MakePaymentResponse>() {
                @Override
                public void onResponse(Call<MakePaymentResponse> call, Response<MakePaymentResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        // Status 1 clears the pending rows and marks the user as paid (type 1, not
                        // expired) both in the stored record and in the expire flag, then opens
                        // the paid home.
                        if (response.body().getStatus() == 1) {
                            dbHelper.deleteTransactionData();
                            data.setType(1);
                            data.setUserExpire(0);
                            SharedPreferenceUtil.setUserData(SplashActivity.this, "user_data", data);
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE, 0);
                            Intent startAct = new Intent(SplashActivity.this, HomePaidActivity.class);
                            startActivity(startAct);
                            finish();
                            Utility.goNext(SplashActivity.this);
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SplashActivity.this);
                            DBHelper db = DBHelper.getInstance(SplashActivity.this);
                            db.clearAllData();
                            SharedPreferenceUtil.clearSession(SplashActivity.this);
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finishAffinity();
                            finish();
                        } else {
                            alertDialog();
                        }
                    } else {
                        Utility.hideProgress();
                        alertDialog();
                    }
                }

                @Override
                public void onFailure(Call<MakePaymentResponse> call, Throwable t) {
                    Utility.hideProgress();
                    alertDialog();
                    Utility.isNetworkAvailable(SplashActivity.this);
                }
            });
        }

    }

    /**
     * Shows a cancellable alert whose positive and negative buttons both open the free
     * HomeActivity and finish this screen. API 21 and later use the Material alert theme.
     */
    private void alertDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setCancelable(true);
        builder.setTitle("Payment Detail")
                .setMessage("Are you sure you want to delete this entry?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                        finish();
                        Utility.goNext(SplashActivity.this);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                        finish();
                        Utility.goNext(SplashActivity.this);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Loads app settings for app id 3. Offline, a failed call, an HTTP error, a null body or a
     * status other than 1 all go straight to startApp. Status 1 saves the video download limit and
     * the storage settings, then checks the app version.
     */
    private void getSettings() {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            WebServiceCaller.ApiInterface apiInterface = WebServiceCaller.getClient();
            callGetSettings = apiInterface.getSettings(3);
            callGetSettings.enqueue(new Callback<SettingsResponse>() {
                @Override
                public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                    if (response.isSuccessful()) {
                        SettingsResponse settingsResponse = response.body();
                        if (settingsResponse != null) {
                            if (settingsResponse.getStatus() == 1) {
                                SharedPreferenceUtil.putValue("video_count", settingsResponse.getData().getMax_video_download_count());
                                SharedPreferenceUtil.setAWSData(SplashActivity.this, "aws_data", response.body().getData().awsDataModel);
                                // 20 is the version code of this build
                                if (settingsResponse.getData().curretnAppVersion > BuildConfig.VERSION_CODE) {
                                    if (settingsResponse.getData().minAppVersion > BuildConfig.VERSION_CODE) {
                                        AppLauncher appLauncher = new AppLauncher(SplashActivity.this);
                                        // Both dialogs act the same way: later continues to
                                        // startApp, while now opens the store page and closes the
                                        // task without routing.
                                        appLauncher.showAppUpdateDialog(SplashActivity.this, true, getString(R.string.update_message), new AppLauncher.AppUpdateClick() {
                                            @Override
                                            public void onClickLater() {
                                                startApp();
                                            }

                                            @Override
                                            public void onClickNow() {
                                                final String appPackageName = getPackageName();
                                                try {
                                                    // If no app handles the market scheme,
                                                    // ActivityNotFoundException is caught and the same
                                                    // listing is opened as a web URL.
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                                finishAffinity();
                                            }
                                        });
                                    } else {
                                        AppLauncher appLauncher = new AppLauncher(SplashActivity.this);
                                        appLauncher.showAppUpdateDialog(SplashActivity.this, false, getString(R.string.update_message), new AppLauncher.AppUpdateClick() {
                                            @Override
                                            public void onClickLater() {
                                                startApp();
                                            }

                                            @Override
                                            public void onClickNow() {
                                                final String appPackageName = getPackageName();
                                                try {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                } catch (android.content.ActivityNotFoundException anfe) {
                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                }
                                                finishAffinity();
                                            }
                                        });
                                    }
                                } else {
                                    // The server's current version is not above this build, so no
                                    // dialog is shown and routing starts.
                                    startApp();
                                }
                            } else {
                                startApp();
                            }
                        } else {
                            startApp();
                        }
                    } else {
                        startApp();
                    }
                }

                @Override
                public void onFailure(Call<SettingsResponse> call, Throwable t) {
                    t.printStackTrace();
                    startApp();
                }
            });
        } else {
            startApp();
        }
    }

    /**
     * Posts the routing runnable to run 3000 ms later; the stored user is read again when it runs,
     * so changes made in the meantime are respected.
     */
    private void startApp() {
        runnable = new Runnable() {
            @Override
            public void run() {
                SignUpResponse.SignUpData signUpData = SharedPreferenceUtil.getUserData(SplashActivity.this, "user_data");
                DBHelper dbHelper = DBHelper.getInstance(SplashActivity.this);
                // Routing rules match startSplashScreen: signed out goes to the tutorial, free or
                // expired goes to the free home or a payment replay, and paid goes to the paid
                // home.
                if (signUpData == null || signUpData.getUserId() == 0) {
                    Intent startAct = new Intent(SplashActivity.this, TutorialActivity.class);
                    startActivity(startAct);
                    finish();
                    Utility.goNext(SplashActivity.this);
                } else {
                    if (signUpData.getType() == 0 || SharedPreferenceUtil.getInt(SharedPreferenceUtil.KEY_IS_EXPIRE) == 1) {
                        if (dbHelper.getTransactionCount() > 0) {
                            saveTransaction();
                        } else {
                            Intent startAct = new Intent(SplashActivity.this, HomeActivity.class);
                            startActivity(startAct);
                            finish();
                            Utility.goNext(SplashActivity.this);
                        }
                    } else {
                        Intent startAct = new Intent(SplashActivity.this, HomePaidActivity.class);
                        startActivity(startAct);
                        finish();
                        Utility.goNext(SplashActivity.this);
                    }

                    // The synchronous token call can return null, so null and "" are both checked
                    // before registering.
                    String newToken = FirebaseInstanceId.getInstance().getToken();
                    Log.i("token", "" + newToken);

                    if (newToken != null && !newToken.equalsIgnoreCase("")) {
                        sendRegistrationToServer(newToken, signUpData.getUserId());
                    }

                    // These background requests start only for a signed-in user and run after the
                    // navigation above has been started.
                    getStateList();
                    syncData();
                    getPackageDetails();
                }

            }
        };
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Exchanges the saved token for an auth token sent with the platform name "android". The token
     * is read from the "fcmToken" preference, not from the parameter. Every outcome, including
     * offline, continues at getSettings.
     */
    private void callWsAuthToken(String fcmToken) {
        if (Utility.isNetworkAvailable(SplashActivity.this)) {
            WebServiceCaller.ApiInterface apiInterface = WebServiceCaller.getClient();
            apiInterface.wsGetAuthToken("android", SharedPreferenceUtil.getString("fcmToken")).enqueue(new Callback<TokenResponseModel>() {
                @Override
                public void onResponse(Call<TokenResponseModel> call, Response<TokenResponseModel> response) {
                    if (response.isSuccessful()) {
                        TokenResponseModel model = response.body();
                        // The token is kept only on status 1. A failed or rejected auth call
                        // still continues the chain at getSettings.
                        if (model != null && model.status == 1) {
                            // The returned token string is saved under the "jwtTokenSecond"
                            // preference key.
                            SharedPreferenceUtil.putValue("jwtTokenSecond", model.data);
                        }
                    }
                    getSettings();
                }

                @Override
                public void onFailure(Call<TokenResponseModel> call, Throwable t) {
                    t.printStackTrace();
                    getSettings();
                }
            });
        } else {
            getSettings();
        }
    }
}
