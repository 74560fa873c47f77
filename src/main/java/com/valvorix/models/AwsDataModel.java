/*
 * Gson fills these string fields from the JSON keys named in each annotation. Each field starts as
 * an empty string, so a key absent from the JSON leaves that field as "".
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

/**
 * Instances arrive nested in SettingsModel under aws_credentials.
 */
public class AwsDataModel {

    @SerializedName("bucket_name")
    public String bucketName = "";

    @SerializedName("identity_pool_id")
    public String identityPoolID = "";

    @SerializedName("identity_pool_arn")
    public String identityARN = "";

    @SerializedName("developer_provider_name")
    public String developerProviderName = "";

    @SerializedName("region")
    public String awsRegion = "";

    @SerializedName("key_id")
    public String awsKeyId = "";

    @SerializedName("secret_key")
    public String awsSecretKey = "";
}
