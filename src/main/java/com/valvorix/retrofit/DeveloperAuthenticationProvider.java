/*
 * Supplies AWS Cognito developer-authenticated credentials from values already in preferences
 * rather than fetching them. getIdentityId and refresh both call setData, which reads awsIdenityID
 * and awsToken and passes them to the base class through update only when both are non-empty. The
 * provider name is static, so the last constructor that receives a non-null AwsDataModel sets it
 * for all instances.
 */
package com.valvorix.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.valvorix.models.AwsDataModel;
import com.valvorix.models.SignUpResponse;
import com.valvorix.utils.SharedPreferenceUtil;

//This class is used to authenticate the user with AWS Cognito using the stored identity id and token
public class DeveloperAuthenticationProvider extends AWSAbstractCognitoDeveloperIdentityProvider {
    private Context context;
    /**
     * Static and shared, so it stays null until some instance is built with a non-null
     * AwsDataModel.
     */
    private static String developerProvider;
    private SignUpResponse.SignUpData userDataModel;
    private String identityId = "";
    private String token = "";

    public DeveloperAuthenticationProvider(String accountId, String identityPoolId, final Regions region, Context context, AwsDataModel awsDataModel) {
        super(accountId, identityPoolId, region);
        this.context = context;
        this.userDataModel = SharedPreferenceUtil.getUserData(context, SharedPreferenceUtil.KEY_USER_DATA);
        if (awsDataModel != null)
            DeveloperAuthenticationProvider.developerProvider  = awsDataModel.developerProviderName;
    }

    public String getProviderName() {
        return developerProvider;
    }

    @Override
    public String refresh() {
        // Clears the base token first, then reloads from preferences. If either stored value is
        // empty, update is skipped and the raw stored token (possibly empty or null) is returned.
        setToken(null);
        setData();
        return token;
    }

    @Override
    public String getIdentityId() {
        // Loads lazily: an empty cached id triggers a read, and "" is returned when preferences
        // still have none.
        if (TextUtils.isEmpty(identityId)){
            setData();
            return TextUtils.isEmpty(identityId) ? "" : identityId;
        }
        else
            return identityId;
    }

    private void setData(){
        identityId = SharedPreferenceUtil.getString("awsIdenityID");
        token = SharedPreferenceUtil.getString("awsToken");

        // Both values are required; passing only one to update is never attempted.
        if (!TextUtils.isEmpty(identityId) && !TextUtils.isEmpty(token))
            update(identityId, token);
    }
}
