// Stand-in for the Facebook SDK (com.facebook), not served by the registry. There is no Graph API
// here: a "me" request answers the profile a test has set with the account
// (LoginManager.setTestAccount) when its token is that account's, and null otherwise.
package com.facebook;

import android.os.Bundle;

import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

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

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        JSONObject me = LoginManager.getTestProfile(accessToken);
        if (callback != null) {
            callback.onCompleted(me, new GraphResponse(me));
        }
    }
}
