/*
 * Holds one video record: Gson fills the annotated fields from JSON keys, and Parcelable lets the
 * object pass between Android components. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order. Each nullable Integer (videoId, categoryId, sort) is written as a
 * one-byte presence flag, followed by an int only when the flag is 1. Fields with no annotation
 * (last_called, duration_seconds, is_seen and the public download and layout fields) are set
 * through setters or direct assignment, and they also travel in the parcel.
 */
package com.valvorix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Video implements Parcelable {
    @SerializedName("video_id")
    private Integer videoId;

    @SerializedName("category_id")
    private Integer categoryId;

    @SerializedName("categoryname")
    private String categoryname;

    @SerializedName("category_description")
    private String categoryDescription;

    @SerializedName("sort")
    private Integer sort;

    @SerializedName("videoname")
    private String videoname;

    @SerializedName("description")
    private String description;

    @SerializedName("duration")
    private String duration;

    @SerializedName("hashcode")
    private String hashcode;

    /**
     * The JSON key "type" is stored here, and callers reach it only through getIsFree and
     * setIsFree.
     */
    @SerializedName("type")
    private int isFree;

    @SerializedName("created_at")
    private String createdAt;

    /**
     * Keeps 0 when the JSON has no push_duration key, because the no-arg constructor runs the
     * field initializers before Gson assigns values.
     */
    @SerializedName("push_duration")
    private float push_duration = 0;

    /**
     * These have no SerializedName, so they hold values set locally through their setters rather
     * than named server keys; both are copied in the parcel.
     */
    private long last_called, duration_seconds;

    /**
     * Package-private, with no initializer, so it starts at 0 unless the full constructor, the
     * parcel or setIs_seen sets it.
     */
    int is_seen;

    /**
     * Public mutable state that no constructor sets, apart from the Parcel one, so other code
     * writes it directly.
     */
    public int isDownloading;
    public int currentDownloadProgress = 0;

    /**
     * Starts at 1 for every instance built through a constructor, the Parcel one included, until
     * the parcel read overwrites it.
     */
    public int layoutType = 1;

    public int index;

    /**
     * Leaves every field at its default (layoutType 1, push_duration 0, others null or 0), which
     * is the state Gson starts from when it builds an instance this way.
     */
    public Video(){
        //default constructor
    }

    /**
     * Sets only the server-side fields plus is_seen; last_called, duration_seconds, isDownloading,
     * currentDownloadProgress, index and layoutType keep their defaults.
     */
    public Video(int is_seen, Integer videoId, Integer categoryId, String categoryname, String categoryDescription, Integer sort, String videoname, String description, String duration, String hashcode, int isFree, String createdAt, float push_duration) {
        this.is_seen = is_seen;
        this.videoId = videoId;
        this.categoryId = categoryId;
        this.categoryname = categoryname;
        this.categoryDescription = categoryDescription;
        this.sort = sort;
        this.videoname = videoname;
        this.description = description;
        this.duration = duration;
        this.hashcode = hashcode;
        this.isFree = isFree;
        this.createdAt = createdAt;
        this.push_duration = push_duration;
    }

    /**
     * Must read in exactly the order writeToParcel writes, or every later value shifts into the
     * wrong field. For example, when videoId was null the flag byte is 0 and no int follows, so
     * the next byte read is already the categoryId flag.
     */
    protected Video(Parcel in) {
        is_seen = in.readInt();
        if (in.readByte() == 0) {
            videoId = null;
        } else {
            videoId = in.readInt();
        }
        if (in.readByte() == 0) {
            categoryId = null;
        } else {
            categoryId = in.readInt();
        }
        categoryname = in.readString();
        categoryDescription = in.readString();
        if (in.readByte() == 0) {
            sort = null;
        } else {
            sort = in.readInt();
        }
        videoname = in.readString();
        description = in.readString();
        duration = in.readString();
        hashcode = in.readString();
        isFree = in.readInt();
        createdAt = in.readString();
        push_duration = in.readFloat();
        last_called = in.readLong();
        duration_seconds = in.readLong();
        isDownloading = in.readInt();
        currentDownloadProgress = in.readInt();
        layoutType = in.readInt();
        index = in.readInt();
    }

    /**
     * The framework uses this to rebuild a Video from a parcel, through the protected constructor,
     * or to size a typed array.
     */
    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public int getIs_seen() {
        return is_seen;
    }

    public void setIs_seen(int is_seen) {
        this.is_seen = is_seen;
    }

    public long getDuration_seconds() {
        return duration_seconds;
    }

    public void setDuration_seconds(long duration_seconds) {
        this.duration_seconds = duration_seconds;
    }

    public long getLast_called() {
        return last_called;
    }

    public void setLast_called(long last_called) {
        this.last_called = last_called;
    }

    public float getPush_duration() {
        return push_duration;
    }

    public void setPush_duration(float push_duration) {
        this.push_duration = push_duration;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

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

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getHashcode() {
        return hashcode;
    }

    public void setHashcode(String hashcode) {
        this.hashcode = hashcode;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(is_seen);
        // A 0 byte alone stands for null, since writeInt cannot carry null; for example, a videoId
        // of 42 is written as byte 1 followed by int 42.
        if (videoId == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeInt(videoId);
        }
        if (categoryId == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeInt(categoryId);
        }
        parcel.writeString(categoryname);
        parcel.writeString(categoryDescription);
        if (sort == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeInt(sort);
        }
        parcel.writeString(videoname);
        parcel.writeString(description);
        parcel.writeString(duration);
        parcel.writeString(hashcode);
        parcel.writeInt(isFree);
        parcel.writeString(createdAt);
        parcel.writeFloat(push_duration);
        // Local fields are parceled too, so a copied Video keeps its download progress, layout
        // type and index.
        parcel.writeLong(last_called);
        parcel.writeLong(duration_seconds);
        parcel.writeInt(isDownloading);
        parcel.writeInt(currentDownloadProgress);
        parcel.writeInt(layoutType);
        parcel.writeInt(index);
    }
}
