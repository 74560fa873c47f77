// Stand-in for com.razorpay.Checkout of the Razorpay checkout SDK (billing). There is no payment
// service to take money, so every checkout answers the opening activity unpaid, as a payment that
// failed because no payment service could be reached (a network error, not a cancel by the user).
// Only test code may make it answer paid, through the package-private testAnswerPaid.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class Checkout {

    private static final int NETWORK_ERROR = 2;
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Test hook: set only by tests (from package com.razorpay); main code never sets it. */
    static boolean testAnswerPaid = false;

    private int image;

    public Checkout() {
    }

    public static void preload(Context context) {
    }

    public static void clearUserData(Context context) {
    }

    public void setImage(int drawableRes) {
        image = drawableRes;
    }

    /** Reports the outcome to the activity, which must implement PaymentResultWithDataListener. */
    public void open(Activity activity, JSONObject options) {
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        String orderId = options.optString("order_id", null);
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            if (testAnswerPaid) {
                String paymentId = "pay_" + randomString(ALPHANUMERIC, 14);
                String signature = randomString("0123456789abcdef", 64);
                JSONObject data = new JSONObject()
                        .put("razorpay_payment_id", paymentId)
                        .put("razorpay_order_id", orderId)
                        .put("razorpay_signature", signature);
                PaymentData paymentData = new PaymentData(paymentId, orderId, signature, data);
                handler.post(() -> listener.onPaymentSuccess(paymentId, paymentData));
            } else {
                JSONObject error = new JSONObject().put("error", new JSONObject()
                        .put("code", "NETWORK_ERROR")
                        .put("description", "No payment service could be reached; no payment was made"));
                PaymentData paymentData = new PaymentData(null, orderId, null,
                        new JSONObject().put("razorpay_order_id", orderId));
                handler.post(() -> listener.onPaymentError(NETWORK_ERROR, error.toString(), paymentData));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomString(String alphabet, int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
