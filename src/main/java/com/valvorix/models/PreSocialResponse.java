/*
 * Gson maps this reply into status, message, an account-exists flag and an email, all read from
 * top-level keys.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

/**
 * account_exist and email sit next to status, not inside a data object.
 */
public class PreSocialResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    /**
     * Primitive int, so a missing key reads as 0.
     */
    @SerializedName("account_exist")
    private int accountExist;
    @SerializedName("email")
    private String email;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getAccountExist() {
        return accountExist;
    }

    public String getEmail() {
        return email;
    }
}
