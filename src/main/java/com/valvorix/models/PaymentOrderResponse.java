/*
 * Carries a status, a message, an order_id string and a nested RazorPayDataModel under data, which
 * stays null when that key is absent.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

public class PaymentOrderResponse {
    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("data")
    public RazorPayDataModel data = null;

}
