/*
 * Carries a status, a message and a data string, which stays null when that key is absent.
 */
package com.valvorix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponseModel {

    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("data")
    public String data = null;
}
