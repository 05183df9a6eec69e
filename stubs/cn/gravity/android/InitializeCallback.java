// Stand-in for the Gravity Engine SDK (cn.gravity.android), not served by the registry.
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onSuccess(JSONObject sdkConfig, JSONObject userInfo);

    void onFailed(String errorMessage, JSONObject sdkConfig);
}
