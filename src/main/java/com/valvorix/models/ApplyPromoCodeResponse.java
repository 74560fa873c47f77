/*
 * Gson maps the apply-promo-code reply onto this envelope. Status and message describe the
 * outcome, and the "data" object becomes a PromoCodeModel.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

public class ApplyPromoCodeResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private PromoCodeModel promoCodeModel;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public PromoCodeModel getPromoCodeModel() {
        return promoCodeModel;
    }
}
