/*
 * Gson reads a status, a message and the "data" array of coupons. The list field is named
 * arrayList but maps to the "data" key.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PromoCodeResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<PromoCodeModel> arrayList = null;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<PromoCodeModel> getArrayList() {
        return arrayList;
    }
}
