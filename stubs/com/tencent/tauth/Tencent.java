// Stand-in for the QQ connect SDK (com.tencent.tauth), not served by the registry.
// There is no QQ app here: login and share start the QQ page for a result (REQUEST_LOGIN,
// REQUEST_QQ_SHARE, REQUEST_QZONE_SHARE); that result answers the listener: a canceled result with
// onCancel; a login with the account a test has set (setTestAccount, the JSON QQ answers:
// openid, access_token, expires_in...) or an error "not signed in"; a share with onComplete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final String ACTION_QQ = "com.tencent.mobileqq.AUTH";

    private static boolean permissionGranted;
    private static JSONObject testAccount;

    private final String appId;
    private JSONObject session;

    private Tencent(String appId) {
        this.appId = appId;
    }

    /** Test hook: the account a QQ login answers (null: not signed in). */
    public static void setTestAccount(JSONObject account) {
        testAccount = account;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static boolean isPermissionGranted() {
        return permissionGranted;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSessionValid() {
        return session != null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (!permissionGranted) {
            listener.onError(new UiError(-1, "privacy permission not granted", null));
            return -1;
        }
        activity.startActivityForResult(new Intent(ACTION_QQ).putExtra("scope", scope), REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        session = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent(ACTION_QQ).putExtras(params), REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(new Intent(ACTION_QQ).putExtras(params), REQUEST_QZONE_SHARE);
    }

    /** Hands a QQ page's result to the listener; answers whether the request code was QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) return true;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (requestCode != REQUEST_LOGIN) {
            listener.onComplete(new JSONObject());
        } else if (testAccount != null) {
            listener.onComplete(testAccount);
        } else {
            listener.onError(new UiError(-1, "not signed in", null));
        }
        return true;
    }

    /** Keeps the session a login answered (openid, access_token, expires_in). */
    public void initSessionCache(JSONObject json) {
        session = json;
    }
}
