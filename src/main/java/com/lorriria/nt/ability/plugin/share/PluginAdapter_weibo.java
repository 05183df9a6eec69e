/*
 * Passes share requests to WBShareActivity.share and turns the SDK's complete, error and cancel
 * outcomes into a weiboShareEvent emission plus a Result_share. Only the callback from the most
 * recent share call is kept in currentCallback, and each outcome is delivered to whatever callback
 * is stored at that moment.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.activity.WBShareActivity;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class PluginAdapter_weibo extends PluginAdapter<Plugin_share> {
    private static final String SHARE_EVENT_NAME = "weiboShareEvent";
    private Callback<Plugin_share.Result_share> currentCallback;

    public PluginAdapter_weibo() {
        this.name = "weibo";
        this.version = "1.0.0";
        
        apiList.add("share");
        classPath2CheckEnabled = "com.sina.weibo.sdk.openapi.IWBAPI";
    }

    public void share(Activity activity, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        this.currentCallback = callback;

        // The anonymous callback qualifies calls with PluginAdapter_weibo.this because its own
        // methods share those names; unqualified calls would recurse into themselves.
        WBShareActivity.share(activity, opt, new WbShareCallback() {
            @Override
            public void onComplete() {
                PluginAdapter_weibo.this.onComplete();
            }

            @Override
            public void onError(UiError uiError) {
                PluginAdapter_weibo.this.onError(uiError);
            }

            @Override
            public void onCancel() {
                PluginAdapter_weibo.this.onCancel();
            }
        });
    }

    private void onComplete() {
        emit(SHARE_EVENT_NAME, new Plugin_callback_bean("success", "", ""));
        
        if (currentCallback != null) {
            // A first argument of 1 marks success, while error and cancel both pass 0.
            Plugin_share.Result_share result = new Plugin_share.Result_share(1, 0, "分享成功");
            currentCallback.success(result);
        }
    }

    private void onError(com.sina.weibo.sdk.common.UiError error) {
        // The SDK error code is turned into a String for the event but kept as an int in the
        // Result_share.
        emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", String.valueOf(error.errorCode), error.errorMessage));
        
        if (currentCallback != null) {
            Plugin_share.Result_share result = new Plugin_share.Result_share(0, error.errorCode, error.errorMessage);
            currentCallback.success(result);
        }
    }

    private void onCancel() {
        emit(SHARE_EVENT_NAME, new Plugin_callback_bean("cancel", "", ""));
        
        if (currentCallback != null) {
            // Cancellation is reported with code -2.
            Plugin_share.Result_share result = new Plugin_share.Result_share(0, -2, "用户取消分享");
            currentCallback.success(result);
        }
    }
}
