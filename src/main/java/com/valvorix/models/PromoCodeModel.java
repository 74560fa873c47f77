/*
 * Holds one discount as Gson reads it: an id, the code text, a description, a type, and a value
 * whose meaning depends on the type.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A coupon. It travels in Intents as a Serializable extra ("promoCode").
 */
public class PromoCodeModel implements Serializable {
    @SerializedName("discount_id")
    private int discountId;
    @SerializedName("code_name")
    private String codeName;
    @SerializedName("description")
    private String description;
    /**
     * 1 = flat amount, otherwise percent.
     */
    @SerializedName("discount_type")
    private int discountType;
    /**
     * The same number means different things by type. With type 1 a value of 50 takes 50 off a
     * price of 200; with any other type it means 50 percent, which takes 100 off.
     */
    @SerializedName("discount_value")
    private float discountValue;

    public int getDiscountId() {
        return discountId;
    }

    public String getCodeName() {
        return codeName;
    }

    public String getDescription() {
        return description;
    }

    public int getDiscountType() {
        return discountType;
    }

    public float getDiscountValue() {
        return discountValue;
    }
}
