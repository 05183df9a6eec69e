/*
 * Adapts sharing to the QQ wrapper held in mQQ, created lazily through QQ.getInstance. share
 * checks that the package "com.tencent.mobileqq" is installed, calls userAgreed on the wrapper,
 * builds a ShareBean and calls shareToQzone when opentype is 2, otherwise shareToQQ. A
 * DefaultUiListener maps completion, cancel and error to the callback and a "qqShareEvent"
 * emission. onActivityResult forwards to the wrapper, creating it first if needed.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.tencent.bean.ShareBean;
import com.lorriria.tencent.qq.QQ;
import com.lorriria.util.PhoneUtil;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.UiError;

/**
 * @描述: 分享qq
 */
public class PluginAdapter_share_qq extends PluginAdapter<Plugin_share> {
    private static final String SHARE_EVENT_NAME = "qqShareEvent";
    private QQ mQQ;
    /**
     * Static, so each share call overwrites the callback kept from the previous one; only the
     * not-installed branch reports through it.
     */
    private static Callback<Plugin_share.Result_share> mShareCallback;

    public PluginAdapter_share_qq() {
        this.classPath2CheckEnabled = "com.lorriria.tencent.qq.QQ";
        this.stringXml2CheckEnabled = "tencent_qq_app_id";
        this.name = "qq";
        this.version = "1.0.0";
        apiList.add("share");
        apiList.add("userAgreed");
    }

    private void doInit(Context context) {
        mQQ = QQ.getInstance(context);
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(10001, "qq_not_install");
        mDefaultMsg.put(10002, "tencent_is_null_or_session_valid");
        mDefaultMsg.put(10003, "user_cancel");
        mDefaultMsg.put(10004, "tencent_share_error");
    }

    public void share(Activity activity, Plugin_share.Opt_share opt_share, Callback<Plugin_share.Result_share> callback) {
        mShareCallback = callback;
        if (PhoneUtil.checkApkExist(activity, "com.tencent.mobileqq")) {
            if (mQQ == null) {
                doInit(activity);
            }
            if (mQQ != null) {
                // Calls userAgreed on the wrapper before every share.
                mQQ.userAgreed(activity);
            }
            if (mQQ != null) {
                ShareBean shareBean = new ShareBean(opt_share.bitmapUrl, opt_share.shareContent, opt_share.shareTitle, opt_share.shareDes, opt_share.qqExtInt);
                DefaultUiListener uiListener = new DefaultUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        callback.success(new Plugin_share.Result_share(1));
                        emit(SHARE_EVENT_NAME, new Plugin_callback_bean("success", "", ""));
                    }

                    @Override
                    public void onCancel() {
                        callback.fail(new Msg_share(getSubMsgCodeByOriginCode(10003)));
                        emit(SHARE_EVENT_NAME, new Plugin_callback_bean("cancel", "", ""));
                    }

                    @Override
                    public void onError(UiError uiError) {
                        callback.fail(new Msg_share(getSubMsgCodeByOriginCode(10004), uiError));
                        emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", getSubMsgCodeByOriginCode(10004), uiError.errorMessage));
                    }
                };

                // opentype is compared as an int, and any value other than 2 goes to shareToQQ.
                if (opt_share.opentype == 2) {
                    mQQ.shareToQzone(activity, shareBean, uiListener);
                } else {
                    mQQ.shareToQQ(activity, shareBean, uiListener);
                }
            }
        } else {
            mShareCallback.fail(new Msg_share(getSubMsgCodeByOriginCode(10001)));
        }
    }


    public void userAgreed(Activity activity, Plugin_share.Opt_userAgreed opt_userAgreed, Callback<Plugin_share.Result_userAgreed> callback) {
        if (mQQ == null) {
            doInit(activity);
        }

        if (mQQ != null) {
            mQQ.userAgreed(activity);
        }

        // Reports success with 1 whether or not mQQ could be created.
        callback.success(new Plugin_share.Result_userAgreed(1));
    }

    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            if (mQQ == null) {
                doInit(activity);
            }
            if (mQQ != null) {
                mQQ.onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
