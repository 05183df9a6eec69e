// Stand-in for Huawei HMS push (com.huawei.hms.aaid), not served by the registry. Plain: there is
// no token unless a run hands one (setToken); without one getToken fails with ApiException 907135000
// as on a device without HMS Core.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private static String token;
    public static String lastAppId;
    public static String lastScope;

    public static void setToken(String pushToken) {
        token = pushToken;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        lastAppId = appId;
        lastScope = scope;
        if (token == null) {
            throw new ApiException(907135000, "HMS Core is not available");
        }
        return token;
    }
}
