// Stand-in for the Aliyun number authentication SDK, one-click login (com.mobile.auth.gatewayauth), not served by the registry.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
