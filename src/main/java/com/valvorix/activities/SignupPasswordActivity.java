/*
 * Collects and checks the password for a new account whose name, email and phone were passed in by
 * the previous screen, then registers it through a chain of asynchronous web calls. A tap on the
 * signup text runs isValidData, then callWsAuthToken requests a token with the email and password,
 * and only a status of 1 leads on to callSignup. A successful signup stores the returned user
 * data, opens one of two home screens by the user's type, and fires getStateList and, when a
 * messaging token exists, sendRegistrationToServer. Both of these last two clear the session and
 * return to login when the server answers status 2.
 */
package com.valvorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valvorix.R;
import com.valvorix.database.DBHelper;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.StateListResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.models.TokenResponseModel;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupPasswordActivity extends AppCompatActivity {

    private ImageView imgback;
    private TextInputLayout inputLayoutPassword, inputLayoutConfirmpassword;
    private TextView txtSignup;
    private EditText etPassword, etConfirmPassword;

    /**
     * These stay empty strings when the launching intent lacks the matching extra, and are sent as
     * they are in the signup request.
     */
    private String name = "", email = "", phoneNumber = "";
    private CheckBox chkPrivacy;

    /**
     * Back goes to SignupActivity by starting it explicitly rather than relying on the back stack,
     * and this screen is finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(SignupPasswordActivity.this, SignupActivity.class));
        finish();
        Utility.goPrevious(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title and fullscreen window settings come before super.onCreate and
        // setContentView, because requestWindowFeature must run before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_password);
        imgback = findViewById(R.id.imgback);
        inputLayoutPassword = findViewById(R.id.input_layout_password);
        inputLayoutConfirmpassword = findViewById(R.id.input_layout_confirmpassword);
        txtSignup = findViewById(R.id.txtSignup);
        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        chkPrivacy = findViewById(R.id.chkPrivacy);

        // Each extra is read only when present, so a missing one leaves its field at the empty
        // default.
        if (getIntent().hasExtra("NAME"))
            this.name = getIntent().getStringExtra("NAME");
        if (getIntent().hasExtra("EMAIL"))
            this.email = getIntent().getStringExtra("EMAIL");
        if (getIntent().hasExtra("PHONE"))
            this.phoneNumber = getIntent().getStringExtra("PHONE");

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidData()) {
                    // Obtain the auth token first; signup follows on success
                    callWsAuthToken();
                }
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows one alert: network, a
     * non-empty password, a length of at least 6 after trimming, a matching confirmation, then the
     * privacy checkbox. For example, "abc12" has 5 characters, so it passes the empty check, fails
     * the length check, and is never compared with the confirmation.
     */
    private boolean isValidData() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, txtSignup);
            return false;
        } else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {
            Utility.showInfoAlert(getString(R.string.password_error), this, txtSignup);
            return false;
        } else if (etPassword.getText().toString().trim().length() < 6) {
            Utility.showInfoAlert(getString(R.string.password_lenght_error), this, txtSignup);
            return false;
        } else if (!etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
            Utility.showInfoAlert(getString(R.string.confirmpass_hint), this, txtSignup);
            return false;
        } else if (!chkPrivacy.isChecked()) {
            Utility.showInfoAlert(getString(R.string.please_accept_privacy_policy), this, txtSignup);
            return false;
        }
        return true;
    }

    /**
     * Reached only from a successful token call, so the token is already stored when it runs. It
     * checks the network again because it runs after an asynchronous step, then posts the name,
     * email and phone with the trimmed password.
     */
    private void callSignup() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, txtSignup);
        } else {
            Utility.showProgress(SignupPasswordActivity.this);
            Call<SignUpResponse> call = WebServiceCaller.getClient().signup(
                    3, name, email, etPassword.getText().toString().trim(),
                    0, phoneNumber, "", ""
            );
            call.enqueue(new Callback<SignUpResponse>() {
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        SignUpResponse signUpResponse = response.body();
                        // Status 1 means the account was created; any other status shows the
                        // server's message and leaves the user on this screen.
                        if (signUpResponse.getStatus() == 1) {
                            // The state list is requested with the new user's remember token and
                            // id. That call runs asynchronously and does not hold up the
                            // navigation below.
                            getStateList(signUpResponse.getData().getRememberToken(), signUpResponse.getData().getUserId());
                            SharedPreferenceUtil.setUserData(SignupPasswordActivity.this, "user_data", signUpResponse.getData());
                            // Type 0 opens HomeActivity and any other type opens HomePaidActivity.
                            // Either way this screen is finished, so back cannot return to it.
                            if (signUpResponse.getData().getType() == 0) {
                                Intent intent = new Intent(SignupPasswordActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                                Utility.goNext(SignupPasswordActivity.this);
                            } else {
                                Intent intent = new Intent(SignupPasswordActivity.this, HomePaidActivity.class);
                                startActivity(intent);
                                finish();
                                Utility.goNext(SignupPasswordActivity.this);
                            }
                            // The messaging token can be null or empty if it has not been
                            // generated yet. In that case nothing is sent to the server and signup
                            // still completes.
                            String token = FirebaseInstanceId.getInstance().getToken();
                            Log.i("token", "" + token);
                            if (token != null && !token.equalsIgnoreCase("")) {
                                sendRegistrationToServer(token, signUpResponse.getData().getUserId(), signUpResponse.getData().getRememberToken());
                            }
                        } else {
                            Utility.showErrorAlert(signUpResponse.getMessage(), SignupPasswordActivity.this, txtSignup);
                        }
                    } else {
                        Utility.hideProgress();
                        Utility.showErrorAlert(response.message(), SignupPasswordActivity.this, txtSignup);
                    }
                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    Utility.hideProgress();
                    // A failure is reported as a network alert when connectivity is gone, and
                    // otherwise with the exception's message.
                    if (!Utility.isNetworkAvailable(SignupPasswordActivity.this)) {
                        Utility.showNetworkFailAlert(SignupPasswordActivity.this, txtSignup);
                    } else {
                        Utility.showErrorAlert(t.getMessage(), SignupPasswordActivity.this, txtSignup);
                    }
                }
            });
        }
    }

    /**
     * Sends the messaging token, the device's ANDROID_ID, the user id and the remember token to
     * the server. Status 1 needs no action. Status 2 ends the session: the local database and
     * preferences are cleared, the Facebook login is dropped and the login screen opens.
     */
    private void sendRegistrationToServer(String regId, int userId, String token) {
        if (Utility.isNetworkAvailable(this)) {
            WebServiceCaller.getClient().updateToken(3,
                    userId, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
                    regId, token).enqueue(
                    new Callback<SuccessResponse>() {
                        @Override
                        public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                            if (response.isSuccessful()) {
                                if (response.body().getStatus() == 1) {

                                } else if (response.body().getStatus() == 2) {
                                    Utility.showToast(response.body().getMessage(), SignupPasswordActivity.this);

                                    DBHelper.getInstance(SignupPasswordActivity.this).clearAllData();
                                    SharedPreferenceUtil.clearSession(SignupPasswordActivity.this);
                                    LoginManager.getInstance().logOut();
                                    Intent intent = new Intent(SignupPasswordActivity.this, LoginActivity.class);
                                    // NEW_TASK with CLEAR_TASK, together with finishAffinity,
                                    // removes every earlier screen, so back from login cannot
                                    // reach the ended session.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finishAffinity();
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SuccessResponse> call, Throwable t) {

                        }
                    }
            );
        }
    }

    /**
     * Fetches the state list for the user and, on status 1, caches it in preferences under
     * Utility.STATE_DATA. Status 2 ends the session the same way as sendRegistrationToServer does.
     */
    private void getStateList(String token, int userid) {
        if (Utility.isNetworkAvailable(this)) {
            Call<StateListResponse> call = WebServiceCaller.getClient().getStateList(3, userid, token);
            call.enqueue(new Callback<StateListResponse>() {
                @Override
                public void onResponse(Call<StateListResponse> call, Response<StateListResponse> response) {
                    if (response.isSuccessful()) {
                        StateListResponse stateListResponse = response.body();
                        if (stateListResponse.getStatus() == 1) {
                            SharedPreferenceUtil.setStateData(SignupPasswordActivity.this, Utility.STATE_DATA, stateListResponse);
                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), SignupPasswordActivity.this);
                            DBHelper.getInstance(SignupPasswordActivity.this).clearAllData();
                            SharedPreferenceUtil.clearSession(SignupPasswordActivity.this);
                            LoginManager.getInstance().logOut();
                            Intent intent = new Intent(SignupPasswordActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
     * The first network step of signup requests an auth token with the trimmed email and password.
     * On status 1 the returned token is stored under jwtToken before callSignup runs, so later
     * requests can read it. A null body or an unsuccessful HTTP response shows response.message(),
     * and any other status shows the server's message.
     */
    private void callWsAuthToken() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, etPassword);
        } else {
            Utility.showProgress(this);
            Call<TokenResponseModel> call = WebServiceCaller.getClient().wsGetAuthToken(email.trim(), etPassword.getText().toString().trim());
            call.enqueue(new Callback<TokenResponseModel>() {
                @Override
                public void onResponse(Call<TokenResponseModel> call, Response<TokenResponseModel> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        TokenResponseModel responseModel = response.body();
                        // A successful HTTP status can still carry an empty body, so the body is
                        // checked for null before its status is read.
                        if (responseModel != null) {
                            if (responseModel.status == 1) {
                                SharedPreferenceUtil.putValue("user_email", email.trim());
                                SharedPreferenceUtil.putValue("user_password", etPassword.getText().toString().trim());
                                SharedPreferenceUtil.putValue("jwtToken", responseModel.data);
                                callSignup();
                            } else {
                                Utility.showErrorAlert(responseModel.message, SignupPasswordActivity.this, etPassword);
                            }
                        } else {
                            Utility.showErrorAlert(response.message(), SignupPasswordActivity.this, etPassword);
                        }
                    } else {
                        Utility.showErrorAlert(response.message(), SignupPasswordActivity.this, etPassword);
                    }
                }

                @Override
                public void onFailure(Call<TokenResponseModel> call, Throwable t) {
                    t.printStackTrace();
                    Utility.hideProgress();
                    Utility.showErrorAlert(Arrays.toString(t.getStackTrace()) + "" + "message>>" + t.getMessage(), SignupPasswordActivity.this, etPassword);
                }
            });
        }
    }
}
