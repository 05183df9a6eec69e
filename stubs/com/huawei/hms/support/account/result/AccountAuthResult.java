// Stand-in for Huawei HMS Core (com.huawei.hms), not served by the registry: the sign-in page's answer, read from its JSON {"status":{"statusCode":N}}.
package com.huawei.hms.support.account.result;

import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAuthResult {
    private Status status;

    public AccountAuthResult fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        status = new Status(object.getJSONObject("status").getInt("statusCode"), null);
        return this;
    }

    public Status getStatus() {
        return status;
    }
}
