// Stand-in for the Aliyun number authentication SDK, one-click login (com.mobile.auth.gatewayauth), not served by the registry: clicks on the auth page's
// own controls (code, context, JSON details).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
