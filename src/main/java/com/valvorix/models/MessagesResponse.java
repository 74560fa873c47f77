/*
 * Gson reads the messages reply into a status, a message and a list of entries, each an HTML body
 * and an optional photo URL.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessagesResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<MessageData> data = null;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<MessageData> getData() {
        return data;
    }

    public class MessageData {
        /**
         * HTML.
         */
        @SerializedName("description")
        private String description;
        /**
         * An image URL, or empty for none.
         */
        @SerializedName("message_photo")
        private String messagePhoto;

        public String getDescription() {
            return description;
        }

        public String getMessagePhoto() {
            return messagePhoto;
        }
    }
}
