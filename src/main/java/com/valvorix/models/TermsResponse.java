/*
 * Gson reads the terms reply into a status, a message and a list of entries whose condition holds
 * HTML text.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TermsResponse {

    /**
     * Callers unbox it with intValue(), so it must be present.
     */
    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<TermsData> data = null;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<TermsData> getData() {
        return data;
    }

    public class TermsData {
        /**
         * HTML.
         */
        @SerializedName("condition")
        private String condition;

        public String getCondition() {
            return condition;
        }
    }
}
