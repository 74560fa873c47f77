/*
 * Gson maps the paid home screen reply into an envelope with status, message and an expiry flag,
 * plus a Data object. Data carries watch counts, the video to resume, and lists of seen and unseen
 * videos. UnseenVideo adds nothing to SeenVideo, so seen and unseen entries share one shape, and
 * code that handles a SeenVideo handles both.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The paid home screen envelope. is_expired sits next to data, not inside it.
 */
public class HomeDataPaidResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("is_expired")
    private int isExpired;
    @SerializedName("data")
    private Data data;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getIsExpired() {
        return isExpired;
    }

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * Plain counts that read as 0 when missing. Dividing totalWatched by totalVideos in int
         * arithmetic gives 0 for 12 of 40, so convert to a floating type first and guard against a
         * zero total.
         */
        @SerializedName("total_videos")
        private int totalVideos;
        @SerializedName("total_watched")
        private int totalWatched;
        /**
         * The first video is the one to resume.
         */
        @SerializedName("video")
        private ArrayList<Video> video = null;
        /**
         * Null when the key is missing. Unlike the primitive counters above, an absent list and an
         * empty one differ here.
         */
        @SerializedName("seen_videos")
        private ArrayList<SeenVideo> seenVideos = null;
        @SerializedName("unseen_videos")
        private ArrayList<UnseenVideo> unseenVideos = null;

        public int getTotalVideos() {
            return totalVideos;
        }

        public int getTotalWatched() {
            return totalWatched;
        }

        public ArrayList<Video> getVideo() {
            return video;
        }

        public ArrayList<SeenVideo> getSeenVideos() {
            return seenVideos;
        }

        public ArrayList<UnseenVideo> getUnseenVideos() {
            return unseenVideos;
        }

        /**
         * Element of "seen_videos" and the base of UnseenVideo, so a field added here is also read
         * from "unseen_videos" entries.
         */
        public class SeenVideo {
            /**
             * Fields are boxed, so each stays null when its key is absent. Unboxing one of those,
             * as in comparing getIsSeen() with an int, throws NullPointerException.
             */
            @SerializedName("is_seen")
            private Integer isSeen;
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
            /**
             * Arrives as a string, while pushDuration below is a Float, so the two need different
             * conversions before they can be compared.
             */
            @SerializedName("duration")
            private String duration;
            @SerializedName("hashcode")
            private String hashcode;
            @SerializedName("type")
            private Integer type;
            @SerializedName("created_at")
            private String createdAt;
            /**
             * Null when absent; a JSON number such as 125.5 becomes 125.5f.
             */
            @SerializedName("push_duration")
            private Float pushDuration;

            public Integer getIsSeen() {
                return isSeen;
            }

            public Integer getVideoId() {
                return videoId;
            }

            public Integer getCategoryId() {
                return categoryId;
            }

            public String getCategoryname() {
                return categoryname;
            }

            public String getCategoryDescription() {
                return categoryDescription;
            }

            public Integer getSort() {
                return sort;
            }

            public String getVideoname() {
                return videoname;
            }

            public String getDescription() {
                return description;
            }

            public String getDuration() {
                return duration;
            }

            public String getHashcode() {
                return hashcode;
            }

            public Integer getType() {
                return type;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public Float getPushDuration() {
                return pushDuration;
            }
        }

        /**
         * An unseen video carries the same fields as a seen one.
         */
        public class UnseenVideo extends SeenVideo {
        }
    }
}
