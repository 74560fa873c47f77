/*
 * Gson fills status and message for calls whose reply needs no more. Both stay null when their
 * keys are missing.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

/**
 * Carries only status and message.
 */
public class SuccessResponse {
    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
