package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Graph API response: the object the request read, or null.
 */
public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
