package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of the VdoCipher video meta call; only the poster URLs are read.
 */
public class VdoVideoThumbnail {

    @SerializedName("posters")
    private ArrayList<Poster> posters = null;

    public ArrayList<Poster> getPosters() {
        return posters;
    }

    public class Poster {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
