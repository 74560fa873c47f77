/*
 * Maps order fields from JSON. amount and amount_due are doubles and created_at is kept as text,
 * so no unit or date conversion happens in this class.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

public class RazorPayDataModel {
    @SerializedName("id")
    public String id;

    @SerializedName("entity")
    public String entity;

    /**
     * Stored exactly as the JSON number; a missing key leaves 0.0.
     */
    @SerializedName("amount")
    public double amount;

    @SerializedName("amount_due")
    public double amountDue;

    @SerializedName("currency")
    public String currency;

    @SerializedName("receipt")
    public String receipt;

    @SerializedName("offer_id")
    public String offerId;

    @SerializedName("attempts")
    public int attempts;

    @SerializedName("created_at")
    public String createdAt;
}
