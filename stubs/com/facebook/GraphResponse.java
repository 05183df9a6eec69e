// Stand-in for the Facebook SDK (com.facebook), not served by the registry: the answer of a Graph
// request, its JSON object (null when there is none).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    public GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
