/*
 * Holds one entry of an app list read from JSON (image, title, link, description) that can also
 * travel through an Android Parcel. writeToParcel writes the five strings in a fixed order.
 * CREATOR hands the Parcel to the protected constructor, which reads them back in that same order.
 */
package com.valvorix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MoreAppDataModel implements Parcelable {
    @SerializedName("image_url")
    public String imgUrl = "";

    @SerializedName("title")
    public String appName = "";

    @SerializedName("link")
    public String androidUrl = "";

    public String iphoneUrl = "";

    @SerializedName("description")
    public String description = "";


    public MoreAppDataModel() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; swapping any pair shifts
     * later values, e.g. reading appName first would put the image URL into appName.
     */
    protected MoreAppDataModel(Parcel in) {
        imgUrl = in.readString();
        appName = in.readString();
        androidUrl = in.readString();
        iphoneUrl = in.readString();
        description = in.readString();
    }

    public static final Creator<MoreAppDataModel> CREATOR = new Creator<MoreAppDataModel>() {
        @Override
        public MoreAppDataModel createFromParcel(Parcel in) {
            return new MoreAppDataModel(in);
        }

        @Override
        public MoreAppDataModel[] newArray(int size) {
            return new MoreAppDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(appName);
        dest.writeString(androidUrl);
        dest.writeString(iphoneUrl);
        dest.writeString(description);
    }
}
