/*
 * Signs a user in with a two-step chain of web calls and sends them to a home screen chosen from
 * the login response. The login button validates input, then requests an auth token. On success it
 * stores the email, password and token in shared preferences and starts the real login call. A
 * successful login saves the user data and the expiry flag, and starts a state-list fetch. It then
 * picks the free or paid home screen and, when a Firebase token exists, sends it to the server
 * with the device id. Errors are shown as alerts anchored to a view on this screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valvorix.R;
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

public class LoginActivity extends AppCompatActivity {

    //references to the email and password input layouts, and the forgot password, login and signup texts
    private TextInputLayout inputLayoutEmail, inputLayoutPassword;
    private TextView txtForgotPassword, txtLogin, txtSignup;

    private EditText etPassword, etEmail;

    private ImageView imgback;


    @Override
    public void onBackPressed() {
        // Back always leads to TutorialActivity rather than just closing, and the login screen is
        // then finished.
        super.onBackPressed();
        startActivity(new Intent(LoginActivity.this, TutorialActivity.class));
        finish();
        Utility.goPrevious(LoginActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flags are set before setContentView; requesting a
        // window feature after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //initialization
        inputLayoutEmail = findViewById(R.id.input_layout_email);
        inputLayoutPassword = findViewById(R.id.input_layout_password);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtLogin = findViewById(R.id.txtLogin);
        txtSignup = findViewById(R.id.txtSignup);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);

        imgback = findViewById(R.id.imgback);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                Utility.goNext(LoginActivity.this);
            }
        });

        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network and field checks run first, so no call is made on invalid input.
                if(isValidData()){
                    callWsAuthToken();
                }
            }
        });

        txtSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Signup is opened with From set to 1, and this screen is finished, so back from
                // signup does not land here.
                Intent intent = new Intent(LoginActivity.this, SignupActivity.class).putExtra("From", 1);
                startActivity(intent);
                finish();
                Utility.goNext(LoginActivity.this);

            }
        });

    }

    /**
     * This method check validation of all fields
     * return boolean isValid or not.
     * */
    private boolean isValidData() {

        // Checks run in order and stop at the first failure: network, then empty email, then email
        // format, then empty password. Values are trimmed, so an email of spaces counts as empty.
        // The password is only checked for being non-empty.
        if (!Utility.isNetworkAvailable(this)) {

            Utility.showNetworkFailAlert(this, txtLogin);
            return false;

        } else if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {

            Utility.showInfoAlert(getString(R.string.email_error), this, txtLogin);
            return false;

        } else if (!Utility.isValidEmail(etEmail.getText().toString().trim())) {

            Utility.showInfoAlert(getString(R.string.email_valid_error), this, txtLogin);
            return false;

        } else if (TextUtils.isEmpty(etPassword.getText().toString().trim())) {

            Utility.showInfoAlert(getString(R.string.password_error), this, txtLogin);
            return false;

        }

        return true;

    }

    /**
     * Call login
     * */
    private void callLogin() {

        // Network is checked again because this runs only after the asynchronous token call has
        // returned.
        if (!Utility.isNetworkAvailable(this)) {

            Utility.showNetworkFailAlert(this, txtLogin);

        } else {

            Utility.showProgress(this);

            // Email and password are read again from the fields at this point, trimmed. The
            // constant 3 is the same value passed to the update-token and state-list endpoints.
            WebServiceCaller.getClient().userLogin(etEmail.getText().toString().trim(), etPassword.getText().toString().trim(), 3).enqueue(new Callback<SignUpResponse>() {
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {

                    Utility.hideProgress();

                    if (response.isSuccessful()) {

                        SignUpResponse loginResponse = response.body();

                        // Only status 1 counts as a signed-in user; any other status shows the
                        // server's message.
                        if (loginResponse.getStatus() == 1) {

                            // The state-list request is started before the user data is saved. It
                            // runs independently and its result only goes to preferences.
                            getStateList(loginResponse.getData().getRememberToken(), loginResponse.getData().getUserId());

                            SharedPreferenceUtil.setUserData(LoginActivity.this, "user_data", loginResponse.getData());

                            // Saves the expiry flag that LockContentActivity reads to choose its
                            // layout.
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE, loginResponse.getData().getUserExpire());

                            // A user of type 0 goes to HomeActivity, and so does one with expire 1
                            // whatever the type. For example, type 2 with expire 1 goes to
                            // HomeActivity. Only a user with a type other than 0 and expire other
                            // than 1 reaches HomePaidActivity.
                            if (loginResponse.getData().getType() == 0 || loginResponse.getData().getUserExpire() == 1) {
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                                Utility.goNext(LoginActivity.this);
                            } else {

                                Intent intent = new Intent(LoginActivity.this, HomePaidActivity.class  );
                                startActivity(intent);
                                finish();
                                Utility.goNext(LoginActivity.this);
                            }

                            String token = FirebaseInstanceId.getInstance().getToken();

                            Log.i("token", "" + token);

                            // A null or empty token is skipped, so nothing is sent until Firebase
                            // has issued one.
                            if (token != null && !token.equalsIgnoreCase("")) {
                                sendRegistrationToServer(token, loginResponse.getData().getUserId(), loginResponse.getData().getRememberToken());
                            }


                        } else {

                            Utility.showErrorAlert(loginResponse.getMessage(), LoginActivity.this, txtLogin);

                        }

                    } else {

                        Utility.hideProgress();

                        Utility.showErrorAlert(response.message(), LoginActivity.this, txtLogin);

                    }


                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {

                    Utility.hideProgress();

                    // A failed call is reported as a network problem when the connection is down.
                    // Otherwise the exception message is shown.
                    if (!Utility.isNetworkAvailable(LoginActivity.this)) {

                        Utility.showNetworkFailAlert(LoginActivity.this, txtLogin);

                    } else {

                        Utility.showErrorAlert(t.getMessage(), LoginActivity.this, txtLogin);

                    }

                }
            });

        }

    }

    /**
     * Registers the push token for this user and device. It sends silently when online and does
     * nothing when offline. Only status 2 produces visible output, as a toast; other statuses and
     * failures are ignored.
     */
    private void sendRegistrationToServer(final String token, final int userId, final String remberToken) {

        if (Utility.isNetworkAvailable(this)) {

            // The device is identified by the platform's ANDROID_ID setting.
            String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            WebServiceCaller.getClient().updateToken(3, userId, deviceId, token, remberToken).enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    if (response.isSuccessful()) {

                        if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), LoginActivity.this);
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
     * Fetches the state list and caches it in preferences under Utility.STATE_DATA when status is
     * 1. Status 2 shows the server message as a toast, and failures are silent.
     */
    private void getStateList(String rememberToken, int userId) {

        if (Utility.isNetworkAvailable(this)) {

            WebServiceCaller.getClient().getStateList(3, userId, rememberToken).enqueue(new Callback<StateListResponse>() {
                @Override
                public void onResponse(Call<StateListResponse> call, Response<StateListResponse> response) {
                    if (response.isSuccessful()) {

                        StateListResponse stateListResponse = response.body();
                        if (stateListResponse.getStatus() == 1) {

                            SharedPreferenceUtil.setStateData(LoginActivity.this, Utility.STATE_DATA, stateListResponse);

                        } else if (response.body().getStatus() == 2) {
                            Utility.showToast(response.body().getMessage(), LoginActivity.this);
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
     * Get auth token, then call login
     * */
    private void callWsAuthToken() {

        // First step of sign-in: the login call only runs after this token request succeeds with
        // status 1.
        if (!Utility.isNetworkAvailable(this)) {

            Utility.showNetworkFailAlert(this, txtLogin);

        } else {

            Utility.showProgress(this);

            WebServiceCaller.getClient().wsGetAuthToken(etEmail.getText().toString().trim(), etPassword.getText().toString().trim()).enqueue(new Callback<TokenResponseModel>() {
                @Override
                public void onResponse(Call<TokenResponseModel> call, Response<TokenResponseModel> response) {

                    // The progress indicator is hidden here, and callLogin shows it again for the
                    // second request.
                    Utility.hideProgress();

                    if (response.isSuccessful()) {

                        TokenResponseModel loginResponse = response.body();
                        // A successful HTTP response can still have no body; that case shows the
                        // HTTP status message instead.
                        if ( loginResponse != null ) {
                            if (loginResponse.status == 1) {

                                // The trimmed credentials and the returned token data are stored
                                // under these keys before the login call starts, so they are
                                // already in place when it runs.
                                SharedPreferenceUtil.putValue("user_email", etEmail.getText().toString().trim());
                                SharedPreferenceUtil.putValue("user_password", etPassword.getText().toString().trim());
                                SharedPreferenceUtil.putValue("jwtToken", loginResponse.data);

                                callLogin();

                            } else {
                                Utility.showErrorAlert(loginResponse.message, LoginActivity.this, etPassword);
                            }
                        } else {
                            Utility.showErrorAlert(response.message(), LoginActivity.this, etPassword);
                        }

                    } else {
                        Utility.showErrorAlert(response.message(), LoginActivity.this, etPassword);
                    }


                }

                @Override
                public void onFailure(Call<TokenResponseModel> call, Throwable t) {
                    t.printStackTrace();
                    Utility.hideProgress();
                    // The alert text is the full stack trace joined into one string, followed by
                    // the exception message.
                    String errorMsg = Arrays.toString(t.getStackTrace())+ "message>>"+t.getMessage();
                    Utility.showErrorAlert(errorMsg, LoginActivity.this, etPassword);

                }
            });

        }

    }


}
