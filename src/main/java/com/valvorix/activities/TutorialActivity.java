/*
 * Shows the tutorial pages with a dot indicator and offers three ways in: the email signup and
 * existing-user buttons both open LoginActivity, while the Facebook button starts a social login
 * chain. That chain runs userLoginWithFacebook, then the Facebook callback or a cached token,
 * getFacebookData, checkPresignup, and finally either SignupActivity with the profile prefilled or
 * callSocialSignup. A successful social signup stores the user, fetches the state list, opens the
 * free or paid home screen and registers the push token. The profile fields are shared state:
 * getFacebookData writes them and checkPresignup reads them.
 */
package com.valvorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valvorix.R;
import com.valvorix.adapters.TutorialPagerAdapter;
import com.valvorix.database.DBHelper;
import com.valvorix.models.PreSocialResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.StateListResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.CircleIndicator;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.util.Arrays;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This activity is used to show application tutorial using ViewPager
 */
public class TutorialActivity extends AppCompatActivity {

    /**
     * Only txtExistingUser opens LoginActivity directly; the email button forwards its click to
     * it, and the Facebook button starts the social flow.
     */
    private TextView txtSignupFacebook, txtSignupEmail, txtExistingUser;
    private ViewPager tutorialPager;
    private CircleIndicator circleIndicator;
    private PagerAdapter mPagerAdapter;
    /**
     * Created in initFacebook and fed by onActivityResult. Without it the Facebook login result
     * would never reach the registered callback.
     */
    private CallbackManager callbackManager;
    /**
     * Value 1 marks Facebook, as the click listener sets it. callSocialSignup sends this field to
     * the server rather than its own parameter of the same name.
     */
    private int socialType = 1;
    /**
     * Filled from the Graph response in getFacebookData and passed to checkPresignup and then to
     * SignupActivity.
     */
    private String strSocialId;
    /**
     * Stays empty when the Facebook account gives no email, because optString returns an empty
     * string for a missing key. checkPresignup then shows an error instead of opening
     * SignupActivity.
     */
    private String strEmail = "";
    private String strFullName = "";
    /**
     * Set by the first back press and cleared by a delayed task, so only a second press within the
     * delay exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this and the
        // fullscreen flag come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setSupportActionBar(findViewById(R.id.toolbar));

        //*** Initialized all varriable ***//
        tutorialPager = findViewById(R.id.tutorial_pager);
        circleIndicator = findViewById(R.id.circle_indicator);
        txtSignupFacebook = findViewById(R.id.txtSignupFacebook);
        txtSignupEmail = findViewById(R.id.txtSignupEmail);
        txtExistingUser = findViewById(R.id.txtExistingUser);

        // Keeps up to three pages on each side of the current one alive, so swiping between
        // tutorial pages does not rebuild their fragments.
        tutorialPager.setOffscreenPageLimit(3);
        mPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        tutorialPager.setAdapter(mPagerAdapter);
        // The indicator reads its page count and current page from the pager, so the adapter has
        // to be set first.
        circleIndicator.setViewPager(tutorialPager);

        // Must run before any login can be started, because onActivityResult forwards results to
        // the callbackManager created here.
        initFacebook();

        //*** Set a listener to receive a callback when the page is changed ***//
        tutorialPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });

        //*** Click listener of facebook login button ***//
        txtSignupFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialType = 1;// FB
                userLoginWithFacebook();
            }
        });

        //*** Click listener of Signup button ***//
        txtSignupEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends email signup through the same route as an existing user, so both buttons
                // land on LoginActivity.
                txtExistingUser.performClick();
            }
        });

        //*** Click listener of Existing user button ***//
        txtExistingUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TutorialActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes the tutorial from the back stack, so back from the login
                // screen does not return here.
                finish();
                Utility.goNext(TutorialActivity.this);
            }
        });
    }

    //*** onBackPress ***//
    @Override
    public void onBackPressed() {
        // Example: a press at 0 ms sets the flag and shows the hint; a press at 1500 ms finds it
        // set and exits; a press at 2500 ms finds it cleared and only shows the hint again.
        if (doubleBackToExitPressedOnce) {
            finishAffinity();
            System.exit(0);
        }

        this.doubleBackToExitPressedOnce = true;
        Utility.showInfoAlert("Double tap to exit", TutorialActivity.this, txtSignupEmail);

        // After 2000 ms the flag is reset, which closes the window for a second press.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    //*** Passes the result on to the Facebook callback manager ***//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the login activity result to the Facebook SDK, which then calls onSuccess,
        // onCancel or onError in initFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //************************************* FACEBOOK LOGIN (START) **********************************************//
    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        AppEventsLogger.activateApp(getApplication());
        // On success the profile is fetched. A cancel does nothing, and an error is only logged,
        // so the user stays on this screen either way.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getFacebookData();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                Utility.log("ERROR : ", exception.toString());
            }
        });
    }

    //*** This method is use to log in with Facebook, or use the existing access token ***//
    private void userLoginWithFacebook() {
        // With a cached token the login dialog is skipped and the profile is requested at once;
        // otherwise the dialog asks for public profile and email permission, and the result comes
        // back through onActivityResult.
        if (AccessToken.getCurrentAccessToken() != null) {
            getFacebookData();
        } else {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    //*** This method is use to get Facebook id,name and email ***//
    public void getFacebookData() {
        // The "me" request runs asynchronously. Its callback stores id, email and name in the
        // fields and continues with checkPresignup using type 1, so nothing after executeAsync may
        // depend on those fields.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null) {
                            strSocialId = object.optString("id");
                            socialType = 1;
                            strEmail = object.optString("email");
                            strFullName = object.optString("name");
                            checkPresignup(strSocialId, 1);
                        } else {
                            Utility.log("FB Response ", " null");
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the Graph response to the three values the callback reads.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }
    //************************************* FACEBOOK LOGIN (END)*************************************************//


    //*** This method is use to sign up / log in with the social account ***//
    private void callSocialSignup(String strEmail, String strFullName, String strSocialId, int socialType) {

        // Without a network the alert is shown and no request is sent. The same check appears in
        // the failure callback, where it picks between the network alert and the exception
        // message.
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, txtSignupFacebook);
        } else {

            // Posts the progress dialog to the main thread, so it can be shown whichever thread
            // calls this method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.showProgress(TutorialActivity.this);
                }
            });

            WebServiceCaller.getClient().socialSignup(3,
                    strFullName, strEmail, strSocialId, TutorialActivity.this.socialType, 0, "", "", "")
                    .enqueue(new Callback<SignUpResponse>() {
                        @Override
                        public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                            Utility.hideProgress();
                            if (response.isSuccessful()) {
                                SignUpResponse signUpResponse = response.body();

                                // Status 1 is success. Any other status shows the server message,
                                // and an unsuccessful HTTP response shows the HTTP status message
                                // instead.
                                if (signUpResponse.getStatus() == 1) {
                                    // The state list request is only queued here; its answer is
                                    // saved later by getStateList, possibly after this screen has
                                    // finished.
                                    getStateList(signUpResponse.getData().getRememberToken(), signUpResponse.getData().getUserId());
                                    SharedPreferenceUtil.setUserData(TutorialActivity.this
                                            , "user_data", signUpResponse.getData());

                                    // Stores the expiry flag under the key that
                                    // WebViewDetailActivity later reads to choose a home screen.
                                    SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE, signUpResponse.getData().getUserExpire());
                                    // Example: type 0 opens HomeActivity whatever the expiry; type
                                    // 2 with expire 1 also opens HomeActivity; type 2 with expire
                                    // 0 opens HomePaidActivity.
                                    if (signUpResponse.getData().getType() == 0 || signUpResponse.getData().getUserExpire() == 1) {
                                        Intent intent = new Intent(TutorialActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                        Utility.goNext(TutorialActivity.this);
                                    } else {
                                        Intent intent = new Intent(TutorialActivity.this, HomePaidActivity.class);
                                        startActivity(intent);
                                        finish();
                                        Utility.goNext(TutorialActivity.this);
                                    }

                                    String token = FirebaseInstanceId.getInstance().getToken();
                                    Log.i("token", "" + token);

                                    // The push token is only sent when Firebase already has one; a
                                    // null or empty token skips registration.
                                    if (token != null && !token.equalsIgnoreCase("")) {
                                        sendRegistrationToServer(token, signUpResponse.getData().getUserId(), signUpResponse.getData().getRememberToken());
                                    }

                                } else {
                                    Utility.showErrorAlert(signUpResponse.getMessage(), TutorialActivity.this, txtSignupFacebook);
                                }
                            } else {
                                Utility.hideProgress();
                                Utility.showErrorAlert(response.message(), TutorialActivity.this, txtSignupFacebook);
                            }
                        }

                        @Override
                        public void onFailure(Call<SignUpResponse> call, Throwable t) {
                            Utility.hideProgress();
                            if (!Utility.isNetworkAvailable(TutorialActivity.this)) {
                                Utility.showNetworkFailAlert(TutorialActivity.this, txtSignupFacebook);
                            } else {
                                Utility.showErrorAlert(t.getMessage(), TutorialActivity.this, txtSignupFacebook);
                            }
                        }
                    });
        }
    }

    /**
     * Sends the device ANDROID_ID and the push token with the user's id and access token. A reply
     * with status 2 ends the session; failures and other statuses are ignored.
     */
    private void sendRegistrationToServer(final String strUser_token, int userId, String access_token) {
        if (Utility.isNetworkAvailable(TutorialActivity.this)) {
            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();

            /**
             * To get Android ID
             */
            final String device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            client.updateToken(3, userId, device_id, strUser_token, access_token).enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {
                        // Status 2 means the server rejected the session. Local data, saved
                        // session and the Facebook login are cleared, and LoginActivity starts as
                        // a new task with the old stack cleared.
                        if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), TutorialActivity.this);
                            DBHelper.getInstance(TutorialActivity.this).clearAllData();

                            SharedPreferenceUtil.clearSession(TutorialActivity.this);
                            LoginManager.getInstance().logOut();

                            Intent intent = new Intent(TutorialActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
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

    //*** This method is use to get state api access. ***//
    private void getStateList(String authToken, int userId) {
        // Runs silently: without a network, or on failure, nothing is shown and no state data is
        // saved.
        if (Utility.isNetworkAvailable(TutorialActivity.this)) {
            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();
            client.getStateList(3, userId, authToken).enqueue(new Callback<StateListResponse>() {
                @Override
                public void onResponse(Call<StateListResponse> call, Response<StateListResponse> response) {
                    if (response.isSuccessful()) {
                        StateListResponse stateListResponse = response.body();

                        // Status 1 caches the whole response under Utility.STATE_DATA. Status 2
                        // follows the same logout path as sendRegistrationToServer.
                        if (stateListResponse.getStatus() == 1) {
                            SharedPreferenceUtil.setStateData(TutorialActivity.this, Utility.STATE_DATA, stateListResponse);
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), TutorialActivity.this);
                            DBHelper.getInstance(TutorialActivity.this).clearAllData();

                            SharedPreferenceUtil.clearSession(TutorialActivity.this);
                            LoginManager.getInstance().logOut();

                            Intent intent = new Intent(TutorialActivity.this, LoginActivity.class);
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
     * checkPresignup api
     *
     * @param strSocialId
     * @param type
     */
    private void checkPresignup(final String strSocialId, final int type) {
        // The type argument is the social type, 1 for Facebook from getFacebookData. The server
        // reply decides between logging in an existing account and starting a new signup.
        if (!Utility.isNetworkAvailable(TutorialActivity.this)) {
            Utility.showNetworkFailAlert(TutorialActivity.this, txtSignupEmail);
        } else {
            Utility.showProgress(TutorialActivity.this);
            WebServiceCaller.ApiInterface client = WebServiceCaller.getClient();
            client.checkPreSocial(3, strSocialId, type).enqueue(new Callback<PreSocialResponse>() {
                @Override
                public void onResponse(Call<PreSocialResponse> call, Response<PreSocialResponse> response) {
                    Utility.hideProgress();

                    if (response.isSuccessful()) {
                        PreSocialResponse preSocialResponse = response.body();

                        if (preSocialResponse.getStatus() == 1) {

                            // For an existing account the server's email is used rather than the
                            // one from Facebook, while the name still comes from the field.
                            if (preSocialResponse.getAccountExist() == 1) {
                                callSocialSignup(preSocialResponse.getEmail(), strFullName, strSocialId, type);

                            } else {
                                // A new account needs both email and name from Facebook. Example:
                                // if email permission was declined, strEmail is empty and the
                                // error alert is shown instead of SignupActivity.
                                if (!TextUtils.isEmpty(strEmail) && !TextUtils.isEmpty(strFullName)) {
                                    Intent signup = new Intent(TutorialActivity.this, SignupActivity.class);
                                    signup.putExtra("IS_SOCIAL", 1);
                                    signup.putExtra("NAME", strFullName);
                                    signup.putExtra("EMAIL", strEmail);
                                    signup.putExtra("SocialId", TutorialActivity.this.strSocialId);
                                    startActivity(signup);
                                    finish();
                                    Utility.goNext(TutorialActivity.this);
                                } else {
                                    Utility.showErrorAlert("Email ID not available in Facebook account", TutorialActivity.this, txtSignupEmail);
                                }

                            }
                        } else {
                            Utility.showErrorAlert(preSocialResponse.getMessage(), TutorialActivity.this, txtSignupEmail);
                        }
                    } else {
                        Utility.hideProgress();
                        Utility.showErrorAlert(response.message(), TutorialActivity.this, txtSignupEmail);
                    }
                }

                @Override
                public void onFailure(Call<PreSocialResponse> call, Throwable t) {
                    Utility.hideProgress();
                    if (!Utility.isNetworkAvailable(TutorialActivity.this)) {
                        Utility.showNetworkFailAlert(TutorialActivity.this, txtSignupEmail);
                    } else {
                        Utility.showErrorAlert(t.getMessage(), TutorialActivity.this, txtSignupEmail);
                    }
                }
            });
        }

    }
}
