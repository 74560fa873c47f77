/*
 * Wraps a status, a message and a nested VdoCipherModel under data, which stays null when that key
 * is absent.
 */
package com.valvorix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VdoCipherNewResponse {
    @Expose
    @SerializedName("status")
    public int status;

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("data")
    public VdoCipherModel data = null;
}
