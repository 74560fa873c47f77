/*
 * Holds app settings read from JSON: minimum and current version numbers as ints, an update
 * message, nested AWS values, and a download limit.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

public class SettingsModel {

    @SerializedName("minimum_android_app_version")
    public int minAppVersion;

    @SerializedName("current_android_app_version")
    public int curretnAppVersion;

    @SerializedName("update_app_text")
    public String updateMessage;

    @SerializedName("aws_credentials")
    public AwsDataModel awsDataModel;

    private int max_video_download_count;

    public int getMax_video_download_count() {
        return max_video_download_count;
    }

    public void setMax_video_download_count(int max_video_download_count) {
        this.max_video_download_count = max_video_download_count;
    }
}
