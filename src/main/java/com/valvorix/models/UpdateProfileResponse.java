/*
 * Carries a status and a message, and passes through an Android Parcel. writeToParcel writes the
 * int then the string, and the Parcel constructor reads them back in that order. CREATOR calls
 * that constructor.
 */
package com.valvorix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UpdateProfileResponse implements Parcelable {
    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    public UpdateProfileResponse() {
    }

    /**
     * The read order must match writeToParcel; reversing it would read the message bytes as the
     * status.
     */
    protected UpdateProfileResponse(Parcel in) {
        status = in.readInt();
        message = in.readString();
    }

    public static final Creator<UpdateProfileResponse> CREATOR = new Creator<UpdateProfileResponse>() {
        @Override
        public UpdateProfileResponse createFromParcel(Parcel in) {
            return new UpdateProfileResponse(in);
        }

        @Override
        public UpdateProfileResponse[] newArray(int size) {
            return new UpdateProfileResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(message);
    }
}
