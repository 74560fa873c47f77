/*
 * Requests a password reset for an entered email, but only after getting an auth token from the
 * server. During onCreate, Firebase is asked for the instance token in the background, and the
 * result is kept in fcmToken and in shared preferences. Pressing Submit validates the network and
 * the email. callWsAuthToken then sends the platform name with fcmToken, stores the returned token
 * under "jwtTokenSecond", and only on status 1 calls forgotPassword, which checks again and sends
 * the email. Each request shows progress while it runs and ends in a success, error or network
 * alert, with the email field passed along.
 */
package com.valvorix.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valvorix.R;
import com.valvorix.models.SuccessResponse;
import com.valvorix.models.TokenResponseModel;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText edtEmail;
    private TextView tvSubmit;
    private ImageView imgback;
    /**
     * Set only when the Firebase lookup succeeds, and null until then. It is passed unchanged with
     * the token request.
     */
    private String fcmToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, because
        // requesting them after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    // A failed lookup leaves fcmToken as it was and stores nothing.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    fcmToken = task.getResult().getToken();

                    SharedPreferenceUtil.putValue("fcmToken", fcmToken);
                });

        edtEmail = findViewById(R.id.etEmail);
        tvSubmit = findViewById(R.id.txtSubmit);
        imgback = findViewById(R.id.imgback);

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before any request, so an empty or malformed email never reaches
                // the token call.
                if (isValidData()) {
                    callWsAuthToken();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // goPrevious runs after the default back handling has finished the activity.
        Utility.goPrevious(this);
    }

    private boolean isValidData() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, edtEmail);
            return false;
        } else if (TextUtils.isEmpty(edtEmail.getText().toString().trim())) {
            Utility.showInfoAlert(getString(R.string.email_error), this, edtEmail);
            return false;
        } else if (!Utility.isValidEmail(edtEmail.getText().toString().trim())) {
            Utility.showInfoAlert(getString(R.string.email_valid_error), this, edtEmail);
            return false;
        }
        return true;
    }

    /**
     * This repeats the checks of isValidData, so the connection and email are checked again when
     * the reset is actually sent, which is after the token reply.
     */
    private void forgotPassword() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, edtEmail);
        } else if (TextUtils.isEmpty(edtEmail.getText().toString().trim())) {
            Utility.showInfoAlert(getString(R.string.email_error), this, edtEmail);
        } else if (!Utility.isValidEmail(edtEmail.getText().toString().trim())) {
            Utility.showInfoAlert(getString(R.string.email_valid_error), this, edtEmail);
        } else {
            Utility.showProgress(this);
            // The email is sent trimmed, the same value that passed the format check.
            Call<SuccessResponse> call = WebServiceCaller.getClient().forgotPassword(edtEmail.getText().toString().trim(), 3);
            call.enqueue(new Callback<SuccessResponse>() {
                @Override
                public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        SuccessResponse mResponse = response.body();
                        // Status 1 means success, and the server's message is shown in either
                        // case. The user stays on this screen afterwards. A reply with no body
                        // shows the HTTP message instead.
                        if (mResponse == null) {
                            Utility.showErrorAlert(response.message(), ForgotPasswordActivity.this, edtEmail);
                        } else if (mResponse.getStatus() == 1) {
                            Utility.showSuccessAlert(mResponse.getMessage(), ForgotPasswordActivity.this, edtEmail);
                        } else {
                            Utility.showErrorAlert(mResponse.getMessage(), ForgotPasswordActivity.this, edtEmail);
                        }
                    } else {
                        Utility.hideProgress();
                        Utility.showErrorAlert(response.message(), ForgotPasswordActivity.this, edtEmail);
                    }
                }

                @Override
                public void onFailure(Call<SuccessResponse> call, Throwable t) {
                    Utility.hideProgress();
                    if (!Utility.isNetworkAvailable(ForgotPasswordActivity.this)) {
                        Utility.showNetworkFailAlert(ForgotPasswordActivity.this, edtEmail);
                    } else {
                        Utility.showErrorAlert(t.getMessage(), ForgotPasswordActivity.this, edtEmail);
                    }
                }
            });
        }
    }

    private void callWsAuthToken() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, edtEmail);
        } else {
            Utility.showProgress(this);
            // The request carries the fixed platform "android" and whatever fcmToken holds when
            // Submit is pressed, which depends on whether the Firebase lookup has completed.
            Call<TokenResponseModel> call = WebServiceCaller.getClient().wsGetAuthToken("android", fcmToken);
            call.enqueue(new Callback<TokenResponseModel>() {
                @Override
                public void onResponse(Call<TokenResponseModel> call, Response<TokenResponseModel> response) {
                    Utility.hideProgress();
                    if (response.isSuccessful()) {
                        TokenResponseModel model = response.body();
                        if (model != null) {
                            // Only status 1 stores model.data and moves on to the reset request.
                            // Any other status shows the server's message and stops.
                            if (model.status == 1) {
                                SharedPreferenceUtil.putValue("jwtTokenSecond", model.data);
                                // The reset call starts only after the token has been saved, so it
                                // is already in preferences when forgotPassword sends its request.
                                forgotPassword();
                            } else {
                                Utility.showErrorAlert(model.message, ForgotPasswordActivity.this, edtEmail);
                            }
                        } else {
                            Utility.showErrorAlert(response.message(), ForgotPasswordActivity.this, edtEmail);
                        }
                    } else {
                        Utility.showErrorAlert(response.message(), ForgotPasswordActivity.this, edtEmail);
                    }
                }

                @Override
                public void onFailure(Call<TokenResponseModel> call, Throwable t) {
                    t.printStackTrace();
                    // Unlike the reset call, a failure here skips the network recheck and always
                    // shows an error alert built from the throwable.
                    Utility.hideProgress();
                    Utility.showErrorAlert(Arrays.toString(t.getStackTrace()) + "message>>" + t.getMessage(), ForgotPasswordActivity.this, edtEmail);
                }
            });
        }
    }
}
