// Stand-in for the Gravity Engine SDK (cn.gravity.android), not served by the registry.
package cn.gravity.android;

import org.json.JSONObject;

public interface QueryUserInfoCallback {
    void onSuccess(JSONObject userInfo);

    void onFailed(String errorMessage);
}
