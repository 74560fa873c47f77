/*
 * Wraps a status, a message and a list of MoreAppDataModel entries, and passes through an Android
 * Parcel. writeToParcel writes the int, then the string, then the typed list. The Parcel
 * constructor reads them back in that order and rebuilds each element through
 * MoreAppDataModel.CREATOR.
 */
package com.valvorix.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MoreAppResponse implements Parcelable {
    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public ArrayList<MoreAppDataModel> arrayList;

    public MoreAppResponse() {
    }

    protected MoreAppResponse(Parcel in) {
        status = in.readInt();
        message = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        arrayList = in.createTypedArrayList(MoreAppDataModel.CREATOR);
    }

    public static final Creator<MoreAppResponse> CREATOR = new Creator<MoreAppResponse>() {
        @Override
        public MoreAppResponse createFromParcel(Parcel in) {
            return new MoreAppResponse(in);
        }

        @Override
        public MoreAppResponse[] newArray(int size) {
            return new MoreAppResponse[size];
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
        // Must stay third to match the read order in the Parcel constructor.
        dest.writeTypedList(arrayList);
    }
}
