/*
 * Gson turns the free home screen reply into nested objects. The envelope holds status, message
 * and a HomeDataFreeData, which in turn holds lists of banners, demo videos and package
 * descriptions. Every nested class is non-static, so building one by hand needs an instance of its
 * enclosing class. Lists start null and stay null when their key is missing.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The free home screen envelope. App and Video travel in Intents as Serializable extras; they are
 * inner classes, so every enclosing class implements Serializable too.
 */
public class HomeDataFreeResponse implements Serializable {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    /**
     * Null when "data" is absent. Banners, videos and packages are reachable only through it, so
     * check it first.
     */
    @SerializedName("data")
    private HomeDataFreeData data;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public HomeDataFreeData getData() {
        return data;
    }

    public class HomeDataFreeData implements Serializable {

        /**
         * Each list starts null, and Gson replaces it only when its key is present. So an absent
         * key leaves null, while an empty array gives an empty list.
         */
        @SerializedName("banners")
        private ArrayList<Banner> banners = null;
        @SerializedName("videos")
        private ArrayList<Video> videos = null;
        /**
         * Element type shared with PackageDetailResponse, whose data list holds the same App
         * objects.
         */
        @SerializedName("app")
        private ArrayList<App> app = null;

        public ArrayList<Banner> getBanners() {
            return banners;
        }

        /**
         * Returns the list itself, not a copy, so changes a caller makes to it change this object.
         */
        public ArrayList<Video> getVideos() {
            return videos;
        }

        public ArrayList<App> getApp() {
            return app;
        }

        /**
         * An image URL and its link, both strings copied from the reply; neither is checked here.
         */
        public class Banner implements Serializable {
            @SerializedName("image_url")
            private String imageUrl;
            @SerializedName("link")
            private String link;

            public String getImageUrl() {
                return imageUrl;
            }

            public String getLink() {
                return link;
            }
        }

        /**
         * A demo video. Not com.valvorix.models.Video: inside this file Video means this class.
         */
        public class Video implements Serializable {
            @SerializedName("videoname")
            private String videoname;
            /**
             * Kept as the string sent; nothing in this class parses it.
             */
            @SerializedName("hashcode")
            private String hashcode;

            public String getVideoname() {
                return videoname;
            }

            public String getHashcode() {
                return hashcode;
            }
        }

        /**
         * The package on sale. Also the element of the package detail list.
         */
        public class App implements Serializable {
            /**
             * Every String field of App stays null when its key is absent, so text shown from it
             * needs a null check.
             */
            @SerializedName("appname")
            private String appname;
            @SerializedName("support_email")
            private String supportEmail;
            @SerializedName("ask_query_email")
            private String askQueryEmail;
            @SerializedName("sharetext")
            private String sharetext;
            @SerializedName("paymentmsg")
            private String paymentmsg;
            @SerializedName("emailsubject")
            private String emailsubject;
            @SerializedName("mcqheader")
            private String mcqheader;
            /**
             * Six separate fields rather than a list. A seventh item needs a new field, key and
             * getter, and an unused slot is simply null.
             */
            @SerializedName("packagecontent1")
            private String packagecontent1;
            @SerializedName("packagecontent2")
            private String packagecontent2;
            @SerializedName("packagecontent3")
            private String packagecontent3;
            @SerializedName("packagecontent4")
            private String packagecontent4;
            @SerializedName("packagecontent5")
            private String packagecontent5;
            @SerializedName("packagecontent6")
            private String packagecontent6;
            @SerializedName("faculty_name")
            private String facultyName;
            @SerializedName("faculty_about")
            private String facultyAbout;
            @SerializedName("faculty_image_url")
            private String facultyImageUrl;
            /**
             * price, access and duration are primitive floats, so a missing key reads as 0, the
             * same as a real 0. A JSON value such as 499 becomes 499.0f.
             */
            @SerializedName("price")
            private float price;
            @SerializedName("access")
            private float access;
            @SerializedName("duration")
            private float duration;

            /**
             * Null when no promo code comes with the package.
             */
            @SerializedName("promo_code")
            public PromoCodeModel promoCodeModel;

            public String getAppname() {
                return appname;
            }

            public String getSupportEmail() {
                return supportEmail;
            }

            public String getAskQueryEmail() {
                return askQueryEmail;
            }

            public String getSharetext() {
                return sharetext;
            }

            public String getPaymentmsg() {
                return paymentmsg;
            }

            public String getEmailsubject() {
                return emailsubject;
            }

            public String getMcqheader() {
                return mcqheader;
            }

            public String getPackagecontent1() {
                return packagecontent1;
            }

            public String getPackagecontent2() {
                return packagecontent2;
            }

            public String getPackagecontent3() {
                return packagecontent3;
            }

            public String getPackagecontent4() {
                return packagecontent4;
            }

            public String getPackagecontent5() {
                return packagecontent5;
            }

            public String getPackagecontent6() {
                return packagecontent6;
            }

            public String getFacultyName() {
                return facultyName;
            }

            public String getFacultyAbout() {
                return facultyAbout;
            }

            public String getFacultyImageUrl() {
                return facultyImageUrl;
            }

            public float getPrice() {
                return price;
            }

            public float getAccess() {
                return access;
            }

            public float getDuration() {
                return duration;
            }
        }
    }
}
