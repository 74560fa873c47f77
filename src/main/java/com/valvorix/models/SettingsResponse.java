/*
 * Gson maps the settings reply into status, message and a SettingsModel from the "data" object,
 * which stays null if that key is absent.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

public class SettingsResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private SettingsModel data;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public SettingsModel getData() {
        return data;
    }
}
