/*
 * Wraps a status, a message and a nested identity object under data; status stays 0 when its key
 * is absent.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

public class AwsIdentityDataResponse {

    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public AwsIdenityDataModel awsIdenityDataModel;
}
