// Stand-in for the Weibo SDK (com.sina.weibo.sdk), not served by the registry. Plain: registering
// succeeds; the Weibo app counts as installed when the package com.sina.weibo is; a shared message
// is recorded (lastShared), and its outcome arrives as the host activity's result, whose extra
// "_weibo_resp_errcode" is 0 (done), 1 (cancelled) or anything else (failed); no result data is a
// cancel.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {
    public static WeiboMultiMessage lastShared;

    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context ctx, AuthInfo authInfo, SdkListener listener) {
                if (listener != null) listener.onInitSuccess();
            }

            @Override
            public void setLoggerEnable(boolean enable) {
            }

            @Override
            public boolean isWBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                lastShared = message;
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                int code = data == null ? 1 : data.getIntExtra("_weibo_resp_errcode", 1);
                if (code == 0) {
                    callback.onComplete();
                } else if (code == 1) {
                    callback.onCancel();
                } else {
                    callback.onError(new UiError(code, data.getStringExtra("_weibo_resp_errstr"), ""));
                }
            }
        };
    }
}
