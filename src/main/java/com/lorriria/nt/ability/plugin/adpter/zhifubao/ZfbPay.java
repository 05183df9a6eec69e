package com.lorriria.nt.ability.plugin.adpter.zhifubao;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;

import java.util.HashMap;

/**
 * Alipay sign-in through the Alipay app's open authorisation: the authorisation page url is handed
 * to Alipay, which answers a result code (9000 success), a memo and, on success, the auth code.
 */
public class ZfbPay {

    public interface LoginCallback {
        void onResult(String resultStatus, String result, Object authCodeOrAuthToken);
    }

    public static void login(Activity activity, String url, LoginCallback callback) {
        HashMap<String, String> bizParams = new HashMap<>();
        bizParams.put("url", url);
        String scheme = activity.getPackageName() + ".alipay";
        new OpenAuthTask(activity).execute(scheme, OpenAuthTask.BizType.AccountAuth, bizParams, new OpenAuthTask.Callback() {
            @Override
            public void onResult(int resultCode, String memo, Bundle bundle) {
                String authCode = bundle == null ? null : bundle.getString("auth_code");
                callback.onResult(String.valueOf(resultCode), memo, authCode);
            }
        }, true);
    }
}
