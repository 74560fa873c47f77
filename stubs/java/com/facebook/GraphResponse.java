// Stand-in for com.facebook.GraphResponse of the Facebook Android SDK (sign-in): the answer to a
// Graph request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
