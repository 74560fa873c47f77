/*
 * Holds the otp and playbackInfo strings from JSON as plain text, without parsing.
 */
package com.valvorix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VdoCipherModel {
    @SerializedName("otp")
    @Expose
    public String otp;
    @SerializedName("playbackInfo")
    @Expose
    public String playBackInfo;
}
