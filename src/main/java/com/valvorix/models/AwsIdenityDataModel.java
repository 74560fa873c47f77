/*
 * Holds the Token and IdentityId strings read from JSON, each starting as an empty string.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

public class AwsIdenityDataModel {

    @SerializedName("Token")
    public String token = "";

    @SerializedName("IdentityId")
    public String identityID = "";
}
