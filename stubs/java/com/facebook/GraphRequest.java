// Stand-in for com.facebook.GraphRequest of the Facebook Android SDK (sign-in): the "me" request,
// answered from the account of the access token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers the requested fields (id and name unless "fields" says otherwise) on the main thread. */
    public void executeAsync() {
        // Values come from the token's own fields with no network call, unlike the Facebook SDK,
        // which asks the Graph API; a null token answers with a null object.
        JSONObject me = null;
        if (accessToken != null) {
            me = new JSONObject();
            try {
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    switch (field.trim()) {
                        case "id":
                            me.put("id", accessToken.userId);
                            break;
                        case "name":
                            me.put("name", accessToken.name);
                            break;
                        case "email":
                            me.put("email", accessToken.email);
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final JSONObject result = me;
        final GraphResponse response = new GraphResponse(result);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(result, response));
    }

    public interface GraphJSONObjectCallback {

        void onCompleted(JSONObject object, GraphResponse response);
    }
}
