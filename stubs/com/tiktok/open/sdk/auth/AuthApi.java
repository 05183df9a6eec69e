// Stand-in for the TikTok Open SDK's authorisation (com.tiktok.open.sdk.auth), not served by the
// registry. There is no TikTok app here: an authorisation answers the auth code a test has set
// (setTestAuthCode), or error -2 "not signed in" otherwise.
package com.tiktok.open.sdk.auth;

import android.app.Activity;

public class AuthApi {
    public static class AuthRequest {
        public final String clientKey;
        public final String scope;
        public final String redirectUri;
        public final String codeVerifier;

        public AuthRequest(String clientKey, String scope, String redirectUri, String codeVerifier) {
            this.clientKey = clientKey;
            this.scope = scope;
            this.redirectUri = redirectUri;
            this.codeVerifier = codeVerifier;
        }
    }

    public static class AuthResponse {
        public final String authCode;
        public final String grantedPermissions;
        public final int errorCode;
        public final String errorMsg;

        public AuthResponse(String authCode, String grantedPermissions, int errorCode, String errorMsg) {
            this.authCode = authCode;
            this.grantedPermissions = grantedPermissions;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }
    }

    public interface AuthCallback {
        void onResponse(AuthResponse response);
    }

    private static String testAuthCode;

    /** Test hook: the auth code the next authorisation answers (null: not signed in). */
    public static void setTestAuthCode(String authCode) {
        testAuthCode = authCode;
    }

    public AuthApi(Activity activity) {
    }

    public boolean authorize(AuthRequest request, AuthCallback callback) {
        if (testAuthCode == null) {
            callback.onResponse(new AuthResponse(null, null, -2, "not signed in"));
        } else {
            callback.onResponse(new AuthResponse(testAuthCode, request.scope, 0, null));
        }
        return true;
    }
}
