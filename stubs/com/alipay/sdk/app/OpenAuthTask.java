// Stand-in for the Alipay SDK's open authorisation (com.alipay.sdk.app), not served by the
// registry. There is no Alipay app here: an authorisation answers OK (9000) with the auth code a
// test has set (setTestAuthCode), and NOT_INSTALLED (4001) otherwise.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public class OpenAuthTask {
    public static final int OK = 9000;
    public static final int Duplex = 5000;
    public static final int NOT_INSTALLED = 4001;
    public static final int SYS_ERR = 4000;

    public enum BizType {Invoice, AccountAuth, Deduct}

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    private static String testAuthCode;

    /** Test hook: the auth code the next authorisation answers (null: Alipay not installed). */
    public static void setTestAuthCode(String authCode) {
        testAuthCode = authCode;
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback, boolean showLoading) {
        if (testAuthCode == null) {
            callback.onResult(NOT_INSTALLED, "Alipay is not installed", new Bundle());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("auth_code", testAuthCode);
        bundle.putString("result_code", "SUCCESS");
        callback.onResult(OK, "success", bundle);
    }
}
