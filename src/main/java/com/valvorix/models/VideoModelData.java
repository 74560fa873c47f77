package com.valvorix.models;

import java.util.ArrayList;

/**
 * One section of a video list: a header and its videos. Not from JSON.
 */
public class VideoModelData {

    private String headerTitle;
    private ArrayList<Video> allItemsInSection;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public ArrayList<Video> getAllItemsInSection() {
        return allItemsInSection;
    }
}
