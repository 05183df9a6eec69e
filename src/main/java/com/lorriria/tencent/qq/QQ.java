/*
 * Wraps QQ connect through one process-wide instance that holds at most one pending login listener
 * and one share listener. login, shareToQQ and shareToQzone start the QQ page with their listener.
 * The hosting activity must pass its onActivityResult here, where the listener is picked by
 * request code and handed to the Tencent SDK with the result. The login listener clears itself on
 * each outcome, while the share listener stays until it is replaced.
 */
package com.lorriria.tencent.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorriria.tencent.bean.ShareBean;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * The app's QQ connect wrapper: one Tencent instance for the app id in the string resource
 * tencent_qq_app_id, login (the answer goes to the LoginCallback once the QQ page's result comes
 * back through onActivityResult) and sharing to QQ or Qzone. Login failures carry the origin codes
 * the login adapter maps: 10002 no instance, 10003 cancelled, 10004 error, 10005 empty answer.
 */
public class QQ {
    public static final int CODE_NO_INSTANCE = 10002;
    public static final int CODE_CANCEL = 10003;
    public static final int CODE_ERROR = 10004;
    public static final int CODE_EMPTY = 10005;

    private static QQ instance;

    private final Tencent mTencent;
    private IUiListener mLoginListener;
    private IUiListener mShareListener;

    public interface LoginCallback {
        void success(JSONObject object);

        void failed(int code, String error);
    }

    private QQ(Context context) {
        // The app id is looked up by name at run time, so a missing resource (id 0) or an empty
        // string leaves no Tencent instance instead of failing; every later call then fails with
        // CODE_NO_INSTANCE.
        int id = context.getResources().getIdentifier("tencent_qq_app_id", "string", context.getPackageName());
        String appId = id == 0 ? null : context.getString(id);
        mTencent = TextUtils.isEmpty(appId) ? null
                : Tencent.createInstance(appId, context.getApplicationContext(), context.getPackageName() + ".qq.fileprovider");
    }

    /**
     * The first caller's context fixes the app id for the life of the process.
     */
    public static synchronized QQ getInstance(Context context) {
        if (instance == null) {
            instance = new QQ(context);
        }
        return instance;
    }

    /** The user accepted the privacy policy: the SDK may run. */
    public void userAgreed(Activity activity) {
        Tencent.setIsPermissionGranted(true);
    }

    public void login(Activity activity, LoginCallback callback) {
        if (mTencent == null) {
            callback.failed(CODE_NO_INSTANCE, "tencent is null");
            return;
        }
        // The listener is kept in a field because the answer arrives later, through
        // onActivityResult, and not from login itself.
        mLoginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Cleared first in each outcome, so a later REQUEST_LOGIN result finds no listener
                // from this attempt.
                mLoginListener = null;
                // A non-JSON answer or an empty {} counts as CODE_EMPTY, not as success.
                if (!(response instanceof JSONObject) || ((JSONObject) response).length() == 0) {
                    callback.failed(CODE_EMPTY, "login answer is empty");
                    return;
                }
                // The answer's session data is stored in the Tencent instance before the callback
                // sees it.
                mTencent.initSessionCache((JSONObject) response);
                callback.success((JSONObject) response);
            }

            @Override
            public void onError(UiError error) {
                mLoginListener = null;
                callback.failed(CODE_ERROR, error.errorMessage);
            }

            @Override
            public void onCancel() {
                mLoginListener = null;
                callback.failed(CODE_CANCEL, "cancel");
            }

            // A warning ends nothing: the listener stays pending for a later outcome.
            @Override
            public void onWarning(int code) {
            }
        };
        // "all" is the permission scope requested.
        mTencent.login(activity, "all", mLoginListener);
    }

    public void shareToQQ(Activity activity, ShareBean bean, IUiListener listener) {
        if (mTencent == null) {
            // Without an instance the listener fails at once with CODE_NO_INSTANCE and no QQ page
            // is started.
            listener.onError(new UiError(CODE_NO_INSTANCE, "tencent is null", null));
            return;
        }
        // Kept for onActivityResult, which routes every request code other than REQUEST_LOGIN to
        // this listener.
        mShareListener = listener;
        mTencent.shareToQQ(activity, toBundle(bean), listener);
    }

    public void shareToQzone(Activity activity, ShareBean bean, IUiListener listener) {
        if (mTencent == null) {
            listener.onError(new UiError(CODE_NO_INSTANCE, "tencent is null", null));
            return;
        }
        mShareListener = listener;
        mTencent.shareToQzone(activity, toBundle(bean), listener);
    }

    private Bundle toBundle(ShareBean bean) {
        Bundle params = new Bundle();
        // ShareBean fields go to the bundle keys: shareContent becomes targetUrl, bitmapUrl
        // becomes imageUrl and qqExtInt becomes cflag.
        params.putString("title", bean.shareTitle);
        params.putString("summary", bean.shareDes);
        params.putString("targetUrl", bean.shareContent);
        params.putString("imageUrl", bean.bitmapUrl);
        params.putInt("cflag", bean.qqExtInt);
        return params;
    }

    /** Hands a QQ page's result to the pending login or share. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any request code other than REQUEST_LOGIN goes to the last share listener, which is null
        // if no share was started.
        IUiListener listener = requestCode == Tencent.REQUEST_LOGIN ? mLoginListener : mShareListener;
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
