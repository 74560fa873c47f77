package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * data holds App objects of the same shape as the home data's "app" list; only the first is used.
 */
public class PackageDetailResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private ArrayList<HomeDataFreeResponse.HomeDataFreeData.App> data = null;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<HomeDataFreeResponse.HomeDataFreeData.App> getData() {
        return data;
    }
}
