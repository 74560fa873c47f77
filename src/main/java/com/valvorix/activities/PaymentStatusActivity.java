/*
 * Shows the result of a payment passed in through the "ISSUCCESS" and "PAYMENTID" intent extras: a
 * success panel with the payment id, or a failure panel with a support address. The system back
 * button, the toolbar icon and the start-learning button all route through onBackPressed. After a
 * success, it refreshes the profile and the stored expiry flag from the server before opening the
 * paid home screen. After a failure, it returns to the package screen.
 */
package com.valvorix.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvorix.BaseActivity;
import com.valvorix.R;
import com.valvorix.models.SignUpResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentStatusActivity extends BaseActivity {
    private LinearLayout llSuccess, llFailure;
    private TextView paymentid;
    private TextView txtStartLearning, txtFailureMessage, txtSuccessMessage;
    private View view;
    /**
     * 1 means success; any other value, including the default 0 when the extra is absent, is
     * treated as failure.
     */
    int isSuccess = 0;
    String paymentID = "";

    @Override
    public void setLayoutView() {
        view = LayoutInflater.from(this).inflate(R.layout.activity_payment_status, lnrContainer);
        llSuccess = findViewById(R.id.llSuccess);
        llFailure = findViewById(R.id.llFailure);
        txtStartLearning = findViewById(R.id.txtStartLearning);
        txtFailureMessage = findViewById(R.id.text5);
        txtSuccessMessage = findViewById(R.id.txtSuccessMessage);
        paymentid = findViewById(R.id.paymentid);
        isSuccess = getIntent().getIntExtra("ISSUCCESS", 0);
        paymentID = getIntent().getStringExtra("PAYMENTID");
        if (isSuccess == 1) {
            llSuccess.setVisibility(View.VISIBLE);
            llFailure.setVisibility(View.GONE);
            paymentid.setText("" + paymentID);

        } else {
            llSuccess.setVisibility(View.GONE);
            llFailure.setVisibility(View.VISIBLE);
        }

        // Falls back to a string resource when no faculty name is stored; the support email on the
        // next lines uses the same empty-check fallback.
        String doctorName = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_FACULTY_NAME).length() > 0 ? SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_FACULTY_NAME) : getString(R.string.dr_name);
        String supportEmail = SharedPreferenceUtil.getString(SharedPreferenceUtil.KEY_SUPPORT_EMAIL);
        String supportEmailText = supportEmail.length() == 0 ? getString(R.string.support_email) : supportEmail;
        // Both messages fill resource format templates with Locale.US formatting.
        txtFailureMessage.setText(String.format(Locale.US, getString(R.string.please_email_us_at_for_any_assistance), supportEmailText));
        txtSuccessMessage.setText(String.format(Locale.US, getString(R.string.success_payment_message), getString(R.string.subject_name), doctorName));
        // The start-learning button reuses the back handling, so it follows the same success or
        // failure routing.
        txtStartLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initialization() {
        hidedrawer();
        imgMenu.setImageResource(R.drawable.top_back);
        imgMenu.setVisibility(View.VISIBLE);
        imgSerach.setVisibility(View.GONE);
        tvHeader.setPadding(0, 0, 0, 0);
        tvHeader.setText(getString(R.string.payment));

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    /**
     * Does not call super, so the activity closes only when one of the branches below calls
     * finish. After a success, that happens only after the profile request succeeds with a status
     * other than 2.
     */
    @Override
    public void onBackPressed() {
        if (isSuccess == 1) {
            getUserData();
        } else {
            Intent intent = new Intent(this, PackageDetailActivity.class);
            // CLEAR_TOP reuses an existing PackageDetailActivity in the task and removes the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            Utility.goNext(this);
        }
    }

    private void getUserData() {

        // Offline, only an alert is shown and the user stays on this screen.
        if (!Utility.isNetworkAvailable(this)) {
            showNetworkFailAlert();
        } else {
            Utility.showProgress(this);
            WebServiceCaller.getClient().getProfileInfo(3, data.getUserId(), data.getRememberToken()).enqueue(new Callback<SignUpResponse>() {
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                    hideProgress();
                    if (response.isSuccessful()) {
                        hideProgress();
                        SignUpResponse signUpResponse = response.body();
                        if (signUpResponse.getStatus() == 1) {
                            SharedPreferenceUtil.setUserData(PaymentStatusActivity.this, "user_data", signUpResponse.getData());
                            // Stores the fresh expiry flag, which MyAccountActivity reads to
                            // choose its usage and expiry panels.
                            SharedPreferenceUtil.putValue(SharedPreferenceUtil.KEY_IS_EXPIRE, signUpResponse.getData().getUserExpire());
                            if (isSuccess == 1) {
                                Intent intent = new Intent(PaymentStatusActivity.this, HomePaidActivity.class);
                                startActivity(intent);
                                finish();
                                Utility.goNext(PaymentStatusActivity.this);
                            } else {
                                Intent intent = new Intent(PaymentStatusActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                Utility.goNext(PaymentStatusActivity.this);
                            }

                        } else if (response.body().getStatus() == 2) {
                            // Status 2 shows the server's message and clears storage without
                            // navigating away.
                            Utility.showToast(response.body().getMessage(), PaymentStatusActivity.this);
                            clearStorage();
                        } else {

                            // Any other status still leaves for HomeActivity with CLEAR_TOP.
                            Intent intent = new Intent(PaymentStatusActivity.this, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            Utility.goNext(PaymentStatusActivity.this);

                        }
                    }

                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    // On failure the screen stays open; an alert appears only if the network is
                    // now down.
                    if (!Utility.isNetworkAvailable(PaymentStatusActivity.this)) {
                        showNetworkFailAlert();
                    }
                    hideProgress();
                }
            });
        }
    }
}
