// Stand-in for the LINE SDK 5.x (com.linecorp.linesdk.auth), not served. No LINE account is signed
// in: the login screen intent carries nothing and every result is "not signed in"
// (AUTHENTICATION_AGENT_ERROR), unless a test hands a result with setLoginResult.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {

    private static LineLoginResult testResult;

    /** For tests only: the result the next getLoginResultFromIntent returns (null: not signed in). */
    public static void setLoginResult(LineLoginResult result) {
        testResult = result;
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.LOGIN");
    }

    public static Intent getLoginIntentWithoutLineAppAuth(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent("com.linecorp.linesdk.LOGIN");
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (testResult != null) {
            return testResult;
        }
        return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null,
                new LineApiError("not signed in"));
    }
}
