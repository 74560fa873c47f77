/*
 * Collects a name, email and phone number and validates them before either of two sign-up paths.
 * Plain sign-ups pass the values on to the password screen. Social sign-ups, marked by the
 * IS_SOCIAL extra, call the social sign-up endpoint directly. On success that path stores the
 * returned user and opens a home screen, then starts a state list fetch and push token
 * registration in the background. Extras from the launcher prefill and lock the name and email
 * fields.
 */
package com.valvorix.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valvorix.R;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.StateListResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends AppCompatActivity {
    private ImageView imgback;
    private ImageView imgnext;
    private EditText etName;
    private EditText edtPhoneNumber;
    private EditText etEmail;
    /**
     * Set from the IS_SOCIAL extra. Only the value 1 sends the next button to the social sign-up
     * request instead of the password screen.
     */
    private int IS_SOCIAL = 0;
    /**
     * Social account id taken from the SocialId extra and passed to the sign-up request; it stays
     * empty when the extra is absent.
     */
    private String socialId = "";
    private TextInputLayout inputLayoutName;
    private TextInputLayout inputLayoutEmail;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The From extra picks where Back leads: 1, or no extra at all, returns to login, and any
        // other value returns to the tutorial. This screen is finished either way, so it leaves
        // the back stack.
        if (getIntent().hasExtra("From")) {
            if (getIntent().getIntExtra("From", 1) == 1) {
                startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                finish();
                Utility.goPrevious(this);
            } else {
                startActivity(new Intent(SignupActivity.this, TutorialActivity.class));
                finish();
                Utility.goPrevious(this);
            }
        }else {
            startActivity(new Intent(SignupActivity.this, LoginActivity.class));
            finish();
            Utility.goPrevious(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title removal and fullscreen flags are set before super.onCreate and setContentView,
        // because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Status bar colouring needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.primary_orange));
        }
        setContentView(R.layout.activity_signup);


        imgback = findViewById(R.id.imgback);
        inputLayoutName = findViewById(R.id.input_layout_name);
        inputLayoutEmail = findViewById(R.id.input_layout_email);
        imgnext = findViewById(R.id.imgnext);
        etName = findViewById(R.id.etName);
        edtPhoneNumber = findViewById(R.id.etPhoneNumber);
        etEmail = findViewById(R.id.etEmail);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imgnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: name present, email present, email format, phone
                // present, phone valid. The first failure shows an alert and returns, so no
                // request or navigation happens.
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    String errorMessage = getString(R.string.name_hint);
                    Utility.showInfoAlert(errorMessage, SignupActivity.this, etName);
                    return;
                }

                if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
                    String errorMessage = getString(R.string.email_error);
                    Utility.showInfoAlert(errorMessage, SignupActivity.this, etName);
                    return;
                }
                if (!Utility.isValidEmail(etEmail.getText().toString().trim())) {
                    String errorMessage = getString(R.string.email_valid_error);
                    Utility.showInfoAlert(errorMessage, SignupActivity.this, etName);
                    return;

                }

                if (TextUtils.isEmpty(edtPhoneNumber.getText().toString().trim())) {
                    String errorMessage = getString(R.string.phone_valid_error);
                    Utility.showInfoAlert(errorMessage, SignupActivity.this, edtPhoneNumber);
                    return;
                }

                if (!Utility.isValidPhone(getApplicationContext(), edtPhoneNumber.getText().toString().trim())) {
                    String errorMessage = getString(R.string.phone_valid_error);
                    Utility.showInfoAlert(errorMessage, SignupActivity.this, edtPhoneNumber);
                    return;
                }

                // Social users finish sign-up here with one request. Everyone else carries the
                // trimmed name, email and phone to the password step, and this screen closes.
                if (IS_SOCIAL == 1) {
                    callSocialSignup();
                } else {

                    Intent mIntent;
                    mIntent = new Intent(SignupActivity.this, SignupPasswordActivity.class);
                    mIntent.putExtra("NAME", etName.getText().toString().trim());
                    mIntent.putExtra("EMAIL", etEmail.getText().toString().trim());
                    mIntent.putExtra("PHONE", edtPhoneNumber.getText().toString().trim());
                    SignupActivity.this.startActivity(mIntent);
                    SignupActivity.this.finish();
                    Utility.goNext(SignupActivity.this);
                }
            }
        });

        // For social launches, a non-empty name or email from the provider is filled in and locked
        // against focus and clicks. The user can then only enter the phone number.
        if (getIntent().hasExtra("IS_SOCIAL")) {
            IS_SOCIAL = getIntent().getIntExtra("IS_SOCIAL", 0);

            if (getIntent().hasExtra("NAME")) {
                String name = getIntent().getStringExtra("NAME");
                if (!TextUtils.isEmpty(name)) {
                    etName.setText(name.trim());
                    etName.setFocusable(false);
                    etName.setFocusableInTouchMode(false);
                    etName.setClickable(false);
                }
            }

            if (getIntent().hasExtra("SocialId")) {
                socialId = getIntent().getStringExtra("SocialId");
            }
            if (getIntent().hasExtra("EMAIL")) {
                String email = getIntent().getStringExtra("EMAIL");
                if (!TextUtils.isEmpty(email)) {
                    etEmail.setText(email);
                    etEmail.setFocusable(false);
                    etEmail.setFocusableInTouchMode(false);
                    etEmail.setClickable(false);
                }
            }
        }

    }

    /**
     * Sends the form and the social id to the social sign-up endpoint. On status 1 it stores the
     * user, opens a home screen and starts two follow-up requests. Other statuses, HTTP errors and
     * failures show their message as an alert.
     */
    private void callSocialSignup() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, etEmail);
        } else {
            // runOnUiThread runs at once when already on the UI thread, as it is when called from
            // the click listener.
            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Utility.showProgress(SignupActivity.this);
                }
            });
            final WebServiceCaller.ApiInterface mApiCall = WebServiceCaller.getClient();
            String name = etName.getText().toString().trim();
            String email = etEmail.getText().toString().trim();

            Call<SignUpResponse> call = mApiCall.socialSignup(3, name, email, socialId, 1, 0, edtPhoneNumber.getText().toString().trim(), "", "");
            call.enqueue(new Callback<SignUpResponse>() {

                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        SignUpResponse signUpResponse = response.body();
                        if (signUpResponse.getStatus() == 1) {

                            // The state list request is only enqueued here. Its own callback saves
                            // the result later, independently of the navigation below.
                            getStateList(signUpResponse.getData().getRememberToken(), signUpResponse.getData().getUserId());
                            SharedPreferenceUtil.setUserData(SignupActivity.this, "user_data", signUpResponse.getData());
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE, signUpResponse.getData().getUserExpire());

                            // The paid home screen opens only when the type is non-zero and the
                            // expiry flag is not 1. Type 2 with expiry 0 goes to the paid screen;
                            // type 2 with expiry 1, or type 0, goes to the regular one.
                            if (signUpResponse.getData().getType() != 0 && signUpResponse.getData().getUserExpire() != 1) {
                                Intent intent = new Intent(SignupActivity.this, HomePaidActivity.class);
                                startActivity(intent);
                                finish();
                                Utility.goNext(SignupActivity.this);
                            } else {
                                Intent intent = new Intent(SignupActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                                Utility.goNext(SignupActivity.this);
                            }

                            // The push token is read after navigation has started. Only a
                            // non-null, non-empty token is registered, and the log records just
                            // whether one exists.
                            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                            Log.i("token", "token received: " + (refreshedToken != null));
                            if (refreshedToken != null && !refreshedToken.equalsIgnoreCase("")) {
                                sendRegistrationToServer(refreshedToken, signUpResponse.getData().getUserId(), signUpResponse.getData().getRememberToken());
                            }
                        } else {
                            String errorMessage = signUpResponse.getMessage();
                            Utility.showErrorAlert(errorMessage, SignupActivity.this, etEmail);
                        }
                    } else {
                        Utility.hideProgress();
                        String errorMessage = response.message();
                        Utility.showErrorAlert(errorMessage, SignupActivity.this, etEmail);
                    }
                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    Utility.hideProgress();
                    // When the network is up, the failure's own message is shown; otherwise the
                    // network alert appears.
                    if (!Utility.isNetworkAvailable(SignupActivity.this)) {
                        Utility.showNetworkFailAlert(SignupActivity.this, etEmail);
                    } else {
                        String errorMessage = t.getMessage();
                        Utility.showErrorAlert(errorMessage, SignupActivity.this, etEmail);
                    }
                }
            });
        }
    }

    /**
     * Registers the push token with the user id, the device's ANDROID_ID and the session token.
     * Offline it does nothing, and failures are ignored. Status 1 needs no action, and status 2
     * only shows the server's message as a toast.
     */
    private void sendRegistrationToServer(String token, int userId, String sessionToken) {
        if (!Utility.isNetworkAvailable(this)) {
        } else {
            @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            WebServiceCaller.ApiInterface mApiCall = WebServiceCaller.getClient();
            Call<SuccessResponse> call = mApiCall.updateToken(3, userId, deviceId, token, sessionToken);
            call.enqueue(new Callback<SuccessResponse>() {
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {
                        if (response.body().getStatus() == 1) {
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SignupActivity.this);
                        }
                    }
                }

                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                }
            });

        }
    }

    /**
     * Fetches the state list for the new user. On status 1 it saves the whole response in
     * preferences under STATE_DATA, and status 2 shows a toast. Offline runs and failures do
     * nothing.
     */
    private void getStateList(String rememberToken, int userId) {
        if (!Utility.isNetworkAvailable(this)) {

        } else {
            WebServiceCaller.ApiInterface mApiCall = WebServiceCaller.getClient();

            Call<StateListResponse> call = mApiCall.getStateList(3, userId, rememberToken);
            call.enqueue(new Callback<StateListResponse>() {
                public void onResponse(Call<StateListResponse> call, Response<StateListResponse> response) {
                    if (response.isSuccessful()) {
                        StateListResponse stateListResponse = response.body();
                        if (stateListResponse.getStatus() == 1) {
                            SharedPreferenceUtil.setStateData(SignupActivity.this, Utility.STATE_DATA, stateListResponse);
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SignupActivity.this);
                        }
                    }
                }

                public void onFailure(Call<StateListResponse> call, Throwable t) {

                }
            });

        }
    }
}
