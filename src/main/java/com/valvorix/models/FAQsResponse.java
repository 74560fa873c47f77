/*
 * Gson reads the FAQ reply into a status, a message and a list of question and answer pairs under
 * "data".
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FAQsResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<FAQsData> data = null;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<FAQsData> getData() {
        return data;
    }

    public class FAQsData {
        @SerializedName("question")
        private String question;
        @SerializedName("answer")
        private String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
