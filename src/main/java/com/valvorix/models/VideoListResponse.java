/*
 * Gson reads the video list reply into status, message and a Data object. Its categories list
 * holds com.valvorix.models.Category entries, each with its own videos.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VideoListResponse {

    /**
     * Callers unbox it with intValue(), so it must be present.
     */
    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private Data data;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public class Data {
        @SerializedName("categories")
        private ArrayList<Category> categories = null;

        public ArrayList<Category> getCategories() {
            return categories;
        }
    }
}
