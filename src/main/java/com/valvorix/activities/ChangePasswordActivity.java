/*
 * Replaces the logged-in user's password. changePassword validates the three fields, then sends
 * the old and new passwords with the stored user id and token through the web service client.
 * Validation runs in a fixed order: network, current password, new password, a minimum length of
 * 6, and a matching confirmation. It stops at the first failure with an info alert. The server's
 * status code then picks the outcome: 1 shows success and clears the fields, 2 wipes local data
 * and returns to login, and any other value shows the server message.
 */
package com.valvorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputLayout;
import com.valvorix.R;
import com.valvorix.database.DBHelper;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {

    private TextView txtSubmit;
    private ImageView imgback;
    private TextInputLayout inputLayoutOldpassword, inputLayoutNewpassword, inputLayoutConfirmpassword;
    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    /**
     * The stored profile of the logged-in user, read once in onCreate. The request takes its user
     * id and remember token from it.
     */
    private SignUpResponse.SignUpData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window features are requested before super.onCreate and setContentView, because they
        // cannot be added once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        data = SharedPreferenceUtil.getUserData(ChangePasswordActivity.this, "user_data");
        imgback = findViewById(R.id.imgback);
        inputLayoutOldpassword = findViewById(R.id.input_layout_oldpassword);
        inputLayoutNewpassword = findViewById(R.id.input_layout_newpassword);
        inputLayoutConfirmpassword = findViewById(R.id.input_layout_confirmpassword);
        txtSubmit = findViewById(R.id.txtSubmit);
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        imgback = findViewById(R.id.imgback);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the activity finishes, and Utility.goPrevious runs with
        // this activity.
        super.onBackPressed();
        finish();
        Utility.goPrevious(this);
    }

    private void changePassword() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showNetworkFailAlert(this, txtSubmit);
        } else if (TextUtils.isEmpty(etOldPassword.getText().toString().trim())) {
            Utility.showInfoAlert(getString(R.string.enter_current_password), ChangePasswordActivity.this, txtSubmit);
        } else if (TextUtils.isEmpty(etNewPassword.getText().toString().trim())) {
            Utility.showInfoAlert(getString(R.string.enter_new_password), ChangePasswordActivity.this, txtSubmit);
        } else if (etNewPassword.getText().toString().length() < 6) {
            Utility.showInfoAlert(getString(R.string.password_lenght_error), ChangePasswordActivity.this, txtSubmit);
        } else if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            Utility.showInfoAlert(getString(R.string.confirm_dont_match), ChangePasswordActivity.this, txtSubmit);
        } else {
            Utility.showProgress(this);
            // The leading 3 is passed as a plain number, while AskDrActivity sends the same value
            // as a text body. Both passwords are trimmed before sending.
            WebServiceCaller.getClient()
                    .changePassword(3,
                            data.getUserId(),
                            data.getRememberToken(),
                            etOldPassword.getText().toString().trim(),
                            etNewPassword.getText().toString().trim())
                    .enqueue(new Callback<SuccessResponse>() {
                        @Override
                        public void onResponse(Call<SuccessResponse> call, Response<SuccessResponse> response) {

                            // Progress is hidden first, so every outcome below is shown without
                            // the indicator.
                            Utility.hideProgress();
                            if (response.isSuccessful()) {
                                SuccessResponse obj = response.body();
                                // On success, the alert is shown and then all three fields are
                                // emptied, so the old password is not left on screen.
                                if (obj.getStatus() == 1) {
                                    Utility.showSuccessAlert(obj.getMessage(), ChangePasswordActivity.this, txtSubmit);
                                    etOldPassword.setText("");
                                    etNewPassword.setText("");
                                    etConfirmPassword.setText("");
                                } else if (response.body().getStatus() == 2) {
                                    Utility.showToast(response.body().getMessage(), ChangePasswordActivity.this);
                                    DBHelper.getInstance(ChangePasswordActivity.this).clearAllData();
                                    SharedPreferenceUtil.clearSession(ChangePasswordActivity.this);
                                    LoginManager.getInstance().logOut();
                                    Intent intent1 = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent1);
                                    finishAffinity();
                                    finish();
                                } else {
                                    Utility.showErrorAlert(obj.getMessage(), ChangePasswordActivity.this, txtSubmit);
                                }
                            } else {
                                // For a non-2xx HTTP reply, the HTTP status message is shown,
                                // since no server body was parsed.
                                Utility.hideProgress();
                                Utility.showErrorAlert(response.message(), ChangePasswordActivity.this, txtSubmit);
                            }
                        }

                        @Override
                        public void onFailure(Call<SuccessResponse> call, Throwable t) {
                            // Connectivity is checked again, so a dropped network gets the network
                            // alert instead of the exception text.
                            Utility.hideProgress();
                            if (!Utility.isNetworkAvailable(ChangePasswordActivity.this)) {
                                Utility.showNetworkFailAlert(ChangePasswordActivity.this, txtSubmit);
                            } else
                                Utility.showErrorAlert(t.getMessage(), ChangePasswordActivity.this, txtSubmit);
                        }
                    });
        }
    }
}
