/*
 * Holds one category and its videos. Gson fills it from the "category_id", "categoryname",
 * "category_description", "type" and "videos" keys, and the setters let code build one by hand.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A video category with its videos, from the server or rebuilt from VIDEOS_TABLE.
 */
public class Category {
    @SerializedName("category_id")
    private Integer categoryId;
    @SerializedName("categoryname")
    private String categoryname;
    @SerializedName("category_description")
    private String categoryDescription;
    /**
     * Primitive int, so it stays 0 when the key is missing, while the boxed categoryId stays null.
     * It has a setter but no getter in this class.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("videos")
    private ArrayList<Video> videos = null;

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }
}
