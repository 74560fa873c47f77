/*
 * Gson reads the user reply into status and message, a SignUpData with the account, its token and
 * hour totals, and a list of per-day Usage entries. Only type and userExpire can be changed after
 * parsing, through their setters. Every other field keeps what the JSON held.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user envelope. SignUpData is also stored in preferences as JSON, so its keys are the
 * storage format too. usage sits next to data, not inside it.
 */
public class SignUpResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private SignUpData data;
    @SerializedName("usage")
    private ArrayList<Usage> usage = null;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public SignUpData getData() {
        return data;
    }

    public ArrayList<Usage> getUsage() {
        return usage;
    }

    public class SignUpData {
        @SerializedName("user_id")
        private int userId;
        @SerializedName("app_id")
        private int appId;
        /**
         * Copied as sent and not checked here; a missing key leaves it null.
         */
        @SerializedName("remember_token")
        private String rememberToken;
        /**
         * 0 = free, 1 = paid.
         */
        @SerializedName("type")
        private int type;
        /**
         * Primitive int, so a missing "user_expire" reads as 0.
         */
        @SerializedName("user_expire")
        private int userExpire;
        @SerializedName("name")
        private String name;
        @SerializedName("email")
        private String email;
        @SerializedName("phone")
        private String phone;
        @SerializedName("city")
        private String city;
        @SerializedName("state")
        private String state;
        /**
         * Doubles, so fractional hours survive: totalhrs 12.5 and usedhrs 4.25 differ by 8.25. A
         * missing key reads as 0.
         */
        @SerializedName("totalhrs")
        private double totalhrs;
        @SerializedName("usedhrs")
        private double usedhrs;

        private int faculty_id;

        private int is_social;

        public int getUserId() {
            return userId;
        }

        public int getAppId() {
            return appId;
        }

        public String getRememberToken() {
            return rememberToken;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getUserExpire() {
            return userExpire;
        }

        public void setUserExpire(int userExpire) {
            this.userExpire = userExpire;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public double getTotalhrs() {
            return totalhrs;
        }

        public double getUsedhrs() {
            return usedhrs;
        }

        public int getFaculty_id() {
            return faculty_id;
        }

        public int getIs_social() {
            return is_social;
        }
    }

    /**
     * One day of watch time; date is yyyy-MM-dd.
     */
    public class Usage {
        /**
         * A plain string, so comparing days means parsing it. yyyy-MM-dd strings also sort in date
         * order as text.
         */
        @SerializedName("date")
        private String date;
        /**
         * Boxed, so null when the key is absent; unboxing it then throws NullPointerException.
         */
        @SerializedName("duration")
        private Integer duration;

        public String getDate() {
            return date;
        }

        public Integer getDuration() {
            return duration;
        }
    }
}
