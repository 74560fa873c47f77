/*
 * Collects the buyer's name, email, mobile, city and state, opens a Razorpay checkout for a
 * package at a possibly discounted price, and records the result with the backend. onCreate fills
 * the form from the saved user profile and a state list, which is either cached or fetched. It
 * also reads the coupon, discounted price, order id and package from the launching intent. A
 * validated and debounced tap on the pay button starts a background profile update and opens
 * checkout at once; the checkout library later calls onPaymentSuccess or onPaymentError. Success
 * goes to saveTransaction, which posts the payment to the server and stores it in the local
 * database instead when the device is offline, the call fails, or the server answers with a status
 * other than 1 or 2.
 */
package com.valvorix.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.login.LoginManager;
import com.valvorix.R;
import com.valvorix.adapters.SpinnerSelectedStateAdapter;
import com.valvorix.database.DBHelper;
import com.valvorix.models.HomeDataFreeResponse;
import com.valvorix.models.MakePaymentResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.StateListResponse;
import com.valvorix.models.UpdateProfileResponse;
import com.valvorix.retrofit.WebServiceCaller;
import com.valvorix.utils.SharedPreferenceUtil;
import com.valvorix.utils.Utility;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the checkout result listener itself, so the checkout opened over this activity
 * reports back through the two payment callbacks near the end of the class.
 */
public class MakePaymentActivity extends AppCompatActivity implements PaymentResultWithDataListener {

    private EditText etName, etEmail, etMobile, etCity;
    private EditText etState;
    private Spinner spinner_State;
    /**
     * txtMakepayment is the pay button and also the anchor view for the alerts raised by the
     * profile and payment flows.
     */
    private TextView txtDrName, txtPrice, txtMakepayment;
    private ImageView imgback;
    /**
     * Logged-in profile read from shared preferences. Its user id and token go with every server
     * call, and its type is set to 1 after a confirmed payment.
     */
    private SignUpResponse.SignUpData data;
    private StateListResponse stateData;
    /**
     * State list behind the spinner, with a "Select" placeholder at index 0, so spinner positions
     * equal list indexes and position 0 means no choice.
     */
    private ArrayList<StateListResponse.StateData> states = null;
    /**
     * Id of the chosen state. It stays 0 until a real entry is picked and is sent unchanged with
     * the payment or local record.
     */
    private int stateId = 0;
    /**
     * Elapsed-realtime stamp of the last accepted pay tap. It drops taps that come less than 1000
     * ms after it.
     */
    private long mLastClickTime = 0;
    /**
     * Package being bought, passed in as a serializable extra. Its name, price, access and
     * duration feed the display and the payment record.
     */
    HomeDataFreeResponse.HomeDataFreeData.App appData;
    /**
     * Coupon, discounted price and checkout order id from the intent. A non-empty coupon switches
     * the price line to the struck-out form, and priceAfterApplyCode is always the amount charged
     * and recorded.
     */
    private String couponId = "";
    private float priceAfterApplyCode = 0;
    private String orderId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makepayment);

        // Loads the checkout library ahead of time so that opening it on the pay tap takes less
        // time.
        Checkout.preload(getApplicationContext());

        imgback = findViewById(R.id.imgback);
        txtDrName = findViewById(R.id.txtDrName);
        txtPrice = findViewById(R.id.txtPrice);
        txtMakepayment = findViewById(R.id.txtMakepayment);
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etMobile = findViewById(R.id.etMobile);
        etCity = findViewById(R.id.etCity);
        etState = findViewById(R.id.etState);
        spinner_State = findViewById(R.id.spinner_State);

        // Prefills the form from the saved profile. Concatenating with "" turns a null field into
        // the text "null" rather than throwing.
        data = SharedPreferenceUtil.getUserData(MakePaymentActivity.this, "user_data");
        if (data != null) {
            etName.setText("" + data.getName());
            etEmail.setText("" + data.getEmail());
            etMobile.setText("" + data.getPhone());
            etCity.setText("" + data.getCity());
            etState.setText("" + data.getState());
        }

        // With no cached list, the spinner has no adapter until getStateList's response arrives.
        // On failure it stays empty.
        stateData = SharedPreferenceUtil.getStateData(MakePaymentActivity.this, Utility.STATE_DATA);
        if (stateData == null) {
            getStateList();
        } else {
            states = stateData.getData();
            // Inserts the placeholder at index 0, which shifts the real states to positions 1 and
            // up.
            states.add(0, new StateListResponse().new StateData( 0,"Select"));
            SpinnerSelectedStateAdapter adapter = new SpinnerSelectedStateAdapter(MakePaymentActivity.this, states);
            spinner_State.setAdapter(adapter);
        }

        if (getIntent() != null) {
            // A missing extra leaves couponId and orderId null and the price 0, and that 0 is what
            // startPayment later charges.
            couponId = getIntent().getStringExtra("keyCouponId");
            priceAfterApplyCode = getIntent().getFloatExtra("keyPriceAfterApplyCode", 0);
            orderId = getIntent().getStringExtra("orderId");

            if (getIntent().hasExtra("PDATA")) {
                appData = (HomeDataFreeResponse.HomeDataFreeData.App) getIntent().getSerializableExtra("PDATA");
                txtDrName.setText(appData.getAppname() + " By " + appData.getFacultyName());

                // With a coupon, the HTML shows the list price struck through, then the discounted
                // price formatted by "##.##". That pattern keeps at most two decimals and drops
                // trailing zeros, so 449.5 prints as 449.5 and 300.0 prints as 300.
                if (!TextUtils.isEmpty(couponId)) {
                    String amount = "Rs. " + " <strike> " + appData.getPrice() + "</strike>   ";

                    amount = amount + "   " + new DecimalFormat("##.##").format(priceAfterApplyCode);
                    txtPrice.setText(Html.fromHtml(amount));
                } else {
                    txtPrice.setText("Rs. " + appData.getPrice());

                }
            }

        }

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The state text field acts only as a tap target. Tapping it opens the spinner's dropdown,
        // and the chosen name is written back into the field.
        etState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_State.performClick();
            }
        });

        spinner_State.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so choosing it neither changes the text nor
                // resets stateId.
                if (position > 0) {
                    etState.setText(states.get(position).getStatename());
                    stateId = states.get(position).getStateId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtMakepayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order, and only the first failing check shows its alert, so one
                // tap never stacks several messages.
                if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                    Utility.showInfoAlert(getString(R.string.name_hint), MakePaymentActivity.this, etName);
                } else if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
                    Utility.showInfoAlert(getString(R.string.email_error), MakePaymentActivity.this, etName);
                } else if (!Utility.isValidEmail(etEmail.getText().toString().trim())) {
                    Utility.showInfoAlert(getString(R.string.email_valid_error), MakePaymentActivity.this, etName);
                } else if (TextUtils.isEmpty(etMobile.getText().toString().trim())) {
                    Utility.showInfoAlert(getString(R.string.mobile_number_hint), MakePaymentActivity.this, etMobile);
                } else if (!Utility.isValidPhone(getApplicationContext(), etMobile.getText().toString().trim())) {
                    Utility.showInfoAlert(getString(R.string.mobile_number_hint), MakePaymentActivity.this, etMobile);
                } else if (TextUtils.isEmpty(etCity.getText().toString().trim())) {
                    Utility.showInfoAlert(getString(R.string.city_hint), MakePaymentActivity.this, etName);
                } else if (TextUtils.isEmpty(etState.getText().toString().trim()) || etState.getText().toString().trim()
                        .equalsIgnoreCase("Select")) {
                    // A state text of "Select", in any letter case, counts as no state chosen,
                    // alongside an empty field.
                    Utility.showInfoAlert(getString(R.string.select_state_hint), MakePaymentActivity.this, etName);
                } else {
                    // Preventing multiple clicks, using threshold of 1 second
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    if (Utility.isNetworkAvailable(MakePaymentActivity.this)) {
                        // The profile update runs in the background and checkout opens right away.
                        // The payment neither waits for nor depends on the update's outcome.
                        updateProfile();
                        startPayment();
                    } else {
                        Utility.showInfoAlert(getString(R.string.no_internet_connection), MakePaymentActivity.this, etName);
                    }
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, it explicitly starts the package detail screen and
        // finishes. Back from this screen, including from imgback, lands there.
        startActivity(new Intent(MakePaymentActivity.this, PackageDetailActivity.class));
        finish();
        Utility.goPrevious(MakePaymentActivity.this);
    }

    private void getStateList() {
        if (Utility.isNetworkAvailable(MakePaymentActivity.this)) {

            // Fetches the states for the spinner. The first argument 3 is passed unchanged to
            // every server call in this class.
            WebServiceCaller.getClient().getStateList(3, data.getUserId(), data.getRememberToken()).enqueue(new Callback<StateListResponse>() {
                @Override
                public void onResponse(Call<StateListResponse> call, Response<StateListResponse> response) {
                    if (response.isSuccessful()) {
                        StateListResponse responseData = response.body();
                        if (responseData.getStatus() == 1) {
                            states = responseData.getData();
                            // Caches the response so later launches take the cached path in
                            // onCreate. The placeholder is then added exactly as on that path.
                            SharedPreferenceUtil.setStateData(MakePaymentActivity.this, Utility.STATE_DATA, responseData);

                            states.add(0, new StateListResponse().new StateData(0,"Select"));
                            SpinnerSelectedStateAdapter adapter = new SpinnerSelectedStateAdapter(MakePaymentActivity.this, states);
                            spinner_State.setAdapter(adapter);

                        } else if (response.body().getStatus() == 2) {
                            // Status 2 ends the session. The local database, the saved session and
                            // the Facebook login are cleared, and the login screen starts in a
                            // fresh task that replaces the whole back stack.
                            Utility.showToast(response.body().getMessage(), MakePaymentActivity.this);
                            DBHelper.getInstance(MakePaymentActivity.this).clearAllData();
                            SharedPreferenceUtil.clearSession(MakePaymentActivity.this);
                            LoginManager.getInstance().logOut();

                            Intent intent = new Intent(MakePaymentActivity.this, LoginActivity.class);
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

    private void updateProfile() {
        if (Utility.isNetworkAvailable(MakePaymentActivity.this)) {
            // Sends the typed city and state to the profile endpoint. A failure is silent, and
            // nothing else in the class waits on this result.
            WebServiceCaller.getClient().updateUserProfile(3, data.getUserId(),
                    data.getRememberToken(), etCity.getText().toString().trim(),
                    etState.getText().toString().trim()).enqueue(new Callback<UpdateProfileResponse>() {
                @Override
                public void onResponse(Call<UpdateProfileResponse> call, Response<UpdateProfileResponse> response) {
                    if (response.isSuccessful()) {
                        int status = response.body().status;
                    }
                }

                @Override
                public void onFailure(Call<UpdateProfileResponse> call, Throwable t) {

                }
            });
        } else {
            Utility.showNetworkFailAlert(MakePaymentActivity.this, txtMakepayment);
        }

    }

    /**
     * Records a payment the checkout reported as successful. Online, it posts the form values,
     * price, coupon, payment id, raw data, signature and order id to the server. Offline, on a
     * failed call, or on a status other than 1 or 2, it stores the details through
     * DBHelper.insertTransaction and reopens the splash screen.
     */
    private void saveTransaction(final PaymentData response) {
        DBHelper db = DBHelper.getInstance(getApplicationContext());

        if (!Utility.isNetworkAvailable(MakePaymentActivity.this)) {
            // The local record holds the same form values, price, state id and coupon as the
            // server request. The payment's data JSON sits in the position where the server call
            // passes the payment id.
            db.insertTransaction(3, data.getUserId(), data.getRememberToken(),
                    etName.getText().toString().trim(), etCity.getText().toString().trim(),
                    etState.getText().toString().trim(), appData.getAccess(), "Online",
                    appData.getDuration(), priceAfterApplyCode, response.getData().toString(), "", stateId, etMobile.getText().toString().trim()
                    , couponId);

            Intent intent = new Intent(MakePaymentActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();

            Utility.showNetworkFailAlert(MakePaymentActivity.this, txtMakepayment);
        } else {

            // The progress indicator stays up until one of the two callbacks hides it.
            Utility.showProgress(MakePaymentActivity.this);
            WebServiceCaller.getClient().makePayment(3, data.getUserId(), data.getRememberToken(),
                    etName.getText().toString().trim(), etCity.getText().toString().trim(),
                    etState.getText().toString().trim(), appData.getAccess(), "Online", appData.getDuration(), priceAfterApplyCode,
                    response.getPaymentId(), "", stateId, etMobile.getText().toString().trim(), couponId, response.getData().toString(), response.getSignature(),response.getOrderId())
                    .enqueue(new Callback<MakePaymentResponse>() {
                        @Override
                        public void onResponse(Call<MakePaymentResponse> call, Response<MakePaymentResponse> response1) {
                            Utility.hideProgress();
                            if (response1.isSuccessful()) {
                                MakePaymentResponse responseData = response1.body();
                                // Status 1 marks the user's type as 1, saves the profile, and
                                // opens the status screen with ISSUCCESS 1 and the payment id from
                                // checkout.
                                if (responseData.getStatus() == 1) {
                                    data.setType(1);
                                    SharedPreferenceUtil.setUserData(MakePaymentActivity.this, "user_data", data);

                                    Intent intent = new Intent(MakePaymentActivity.this, PaymentStatusActivity.class);
                                    intent.putExtra("ISSUCCESS", 1);
                                    intent.putExtra("PAYMENTID", response.getPaymentId());
                                    startActivity(intent);
                                    finish();
                                    Utility.goNext(MakePaymentActivity.this);
                                } else if (response1.body().getStatus() == 2) {
                                    // Status 2 is handled like the same status in getStateList:
                                    // local data, session and Facebook login are cleared and login
                                    // replaces the back stack. No local transaction is stored in
                                    // this case.
                                    Utility.showToast(response1.body().getMessage(), MakePaymentActivity.this);
                                    DBHelper.getInstance(getApplicationContext()).clearAllData();
                                    SharedPreferenceUtil.clearSession(MakePaymentActivity.this);
                                    LoginManager.getInstance().logOut();

                                    Intent intent = new Intent(MakePaymentActivity.this, LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finishAffinity();
                                    finish();
                                } else {
                                    // Any other status keeps the payment locally, shows the
                                    // server's message and returns to the splash screen.
                                    db.insertTransaction(3, data.getUserId(), data.getRememberToken(),
                                            etName.getText().toString().trim(), etCity.getText().toString().trim(),
                                            etState.getText().toString().trim(), appData.getAccess(), "Online",
                                            appData.getDuration(), priceAfterApplyCode, response.getData().toString(), "", stateId, etMobile.getText().toString().trim()
                                            , couponId);

                                    Utility.showErrorAlert(responseData.getMessage(), MakePaymentActivity.this, txtMakepayment);

                                    Intent intent = new Intent(MakePaymentActivity.this, SplashActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Utility.hideProgress();

                                // A non-2xx HTTP reply is handled like an unknown status: the
                                // payment is stored locally, splash is reopened, and the HTTP
                                // status message is shown.
                                db.insertTransaction(3, data.getUserId(), data.getRememberToken(),
                                        etName.getText().toString().trim(), etCity.getText().toString().trim(),
                                        etState.getText().toString().trim(), appData.getAccess(), "Online",
                                        appData.getDuration(), priceAfterApplyCode, response.getData().toString(), "", stateId, etMobile.getText().toString().trim()
                                        , couponId);

                                Intent intent = new Intent(MakePaymentActivity.this, SplashActivity.class);
                                startActivity(intent);
                                finish();

                                Utility.showErrorAlert(response1.message(), MakePaymentActivity.this, txtMakepayment);
                            }
                        }

                        @Override
                        public void onFailure(Call<MakePaymentResponse> call, Throwable t) {
                            Utility.hideProgress();

                            // A call failure also stores the payment locally and reopens splash.
                            // Connectivity is checked again afterwards so that the alert can tell
                            // a lost network from another error.
                            db.insertTransaction(3, data.getUserId(), data.getRememberToken(),
                                    etName.getText().toString().trim(), etCity.getText().toString().trim(),
                                    etState.getText().toString().trim(), appData.getAccess(), "Online",
                                    appData.getDuration(), priceAfterApplyCode, response.getData().toString(), "", stateId, etMobile.getText().toString().trim()
                                    , couponId);

                            Intent intent = new Intent(MakePaymentActivity.this, SplashActivity.class);
                            startActivity(intent);
                            finish();

                            if (!Utility.isNetworkAvailable(MakePaymentActivity.this)) {
                                Utility.showNetworkFailAlert(MakePaymentActivity.this, txtMakepayment);
                            } else {
                                Utility.showErrorAlert(t.getMessage(), MakePaymentActivity.this, txtMakepayment);
                            }
                        }
                    });
        }
    }

    /**
     * Builds the checkout options from the form and intent values and opens the checkout screen
     * over this activity. The result arrives later through onPaymentSuccess or onPaymentError,
     * never as a return value.
     */
    public void startPayment() {
        Checkout co = new Checkout();
        co.setImage(R.drawable.obgy_logo);
        final Activity activity = this;
        try {
            JSONObject options = new JSONObject();
            options.put("name", etName.getText().toString().trim());
            options.put("description", "OBGY Masterclass");
            // Links this checkout to an order created before this screen. With org.json, putting a
            // null value removes the key, so a missing orderId sends no order_id at all.
            options.put("order_id", orderId);
            options.put("currency", "INR");
            // The amount is sent in hundredths of a rupee. A price of 449.5 becomes
            // Math.round(44950.0f) = 44950, and rounding to the nearest whole unit absorbs small
            // float remainders.
            options.put("amount", Math.round(priceAfterApplyCode * 100));
            JSONObject preFill = new JSONObject();
            preFill.put("email", etEmail.getText().toString().trim());
            preFill.put("contact", etMobile.getText().toString().trim());
            options.put("prefill", preFill);
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            // Saves the payment, then clears the checkout library's stored user data. An exception
            // in either step ends the handler without any message.
            saveTransaction(paymentData);
            Checkout.clearUserData(getApplicationContext());
        } catch (Exception e) {

        }
    }

    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        try {
            // Clears the library's stored data first. A nonzero code shows the message and opens
            // the status screen with ISSUCCESS 0 and an empty payment id. Code 0 only shows a
            // toast and leaves this screen open for another try.
            Checkout.clearUserData(getApplicationContext());
            if (code != 0) {
                Utility.showToast(response, this);

                Intent intent = new Intent(MakePaymentActivity.this, PaymentStatusActivity.class);
                intent.putExtra("ISSUCCESS", 0);
                intent.putExtra("PAYMENTID", "");
                startActivity(intent);
                finish();
                Utility.goNext(MakePaymentActivity.this);

            } else
                Toast.makeText(this, "Payment failed: " + code + " " + response, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
