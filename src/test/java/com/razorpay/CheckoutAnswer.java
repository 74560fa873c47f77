package com.razorpay;

/** Test code only: makes the Checkout stand-in answer paid, or unpaid again. */
public final class CheckoutAnswer {

    private CheckoutAnswer() {
    }

    public static void paid(boolean paid) {
        Checkout.testAnswerPaid = paid;
    }
}
