// Stand-in for com.razorpay.PaymentResultWithDataListener of the Razorpay checkout SDK (billing):
// the activity that opens the checkout receives its outcome through this interface.
package com.razorpay;

public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
