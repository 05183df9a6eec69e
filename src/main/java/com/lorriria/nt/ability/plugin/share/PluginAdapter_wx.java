/*
 * Shares a link or a picture to the package "com.tencent.mm" through WXEntryActivity, and reports
 * results only as wxShareEvent emissions; the Callback argument of share is not invoked. share
 * checks that the package is installed, copies the options into a ShareBean, then branches on
 * bitmapUrl. An empty bitmapUrl sends a link share. Otherwise Glide loads a 100x100 bitmap
 * asynchronously, and the picture share starts from its ready callback.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.tencent.bean.ShareBean;
import com.lorriria.tencent.wxapi.WXEntryActivity;
import com.lorriria.util.PhoneUtil;

import org.json.JSONObject;

public class PluginAdapter_wx extends PluginAdapter<Plugin_share> {
    private static final String TAG = "PluginAdapter_wx";
    
    /**
     * Used by getBitmap to hand the loaded bitmap back together with the bean it was loaded for.
     */
    public interface GlideLoadBitmapCallback {
        void getBitmapCallback(Bitmap bitmap, ShareBean params);
    }

    

    public PluginAdapter_wx() {
        this.name = "wx";
        this.version = "1.0.0";
        
        apiList.add("share");
        classPath2CheckEnabled = "com.lorriria.tencent.wxapi.WXEntryActivity";
    }

    /**
     * Only sets the flag, so share's lazy-init check does no other work.
     */
    private void doInit() {


        isInited = true;
    }

    public void share(Activity activity, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        if (!isInited) {
            doInit();
        }

        // A missing package emits a fail event with 10001 and returns, without notifying the
        // callback.
        if (!PhoneUtil.checkApkExist(activity, "com.tencent.mm")) {
            Log.d(TAG, "share: has not install wechat");
            emit("wxShareEvent", new Plugin_callback_bean("fail", String.valueOf(10001), "has not install wechat"));
            
            return;
        }

        // The constructor receives bitmapUrl, shareContent, shareTitle and shareDes in that order.
        // An opentype of 2 sets shareType to 1, and any other value, for example 1, sets it to 0.
        ShareBean bean = new ShareBean(opt.bitmapUrl, opt.shareContent, opt.shareTitle, opt.shareDes);
        bean.shareType = opt.opentype == 2 ? 1 : 0;

        if (TextUtils.isEmpty(opt.bitmapUrl)) {
            Log.d(TAG, "share: empty bitmapUrl");
            WXEntryActivity.wxShareLink(activity, bean, WXEntryActivity.getIWXAPIInstance(activity), new WXEntryActivity.WxCallback() {
                @Override
                public void success(JSONObject jsonObject) {
                    Log.d(TAG, "wxShareEvent success: send wxShareEvent");
                    
                    emit("wxShareEvent", new Plugin_callback_bean("success", "", ""));
                }

                @Override
                public void failed(int errCode, String errMsg) {
                    // -2: user cancelled
                    if (errCode == -2) {
                        emit("wxShareEvent", new Plugin_callback_bean("cancel", "", ""));
                    } else {
                        emit("wxShareEvent", new Plugin_callback_bean("fail", String.valueOf(errCode), errMsg));
                    }
                }
            });
        } else {
            Log.d(TAG, "share: not empty bitmapUrl");
            getBitmap(activity, bean, new GlideLoadBitmapCallback() {
                @Override
                public void getBitmapCallback(Bitmap bitmap, ShareBean shareBean) {
                    // The outer bean and shareBean are the same object, since getBitmap passes its
                    // params argument straight back.
                    WXEntryActivity.wxSharePic(bitmap, bean, WXEntryActivity.getIWXAPIInstance(activity), new WXEntryActivity.WxCallback() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            Log.d(TAG, "wxShareEvent success: send wxShareEvent");

                            emit("wxShareEvent", new Plugin_callback_bean("success", "", ""));
                        }

                        @Override
                        public void failed(int errCode, String errMsg) {
                            // -2: user cancelled
                            if (errCode == -2) {
                                emit("wxShareEvent", new Plugin_callback_bean("cancel", "", ""));
                            } else {
                                emit("wxShareEvent", new Plugin_callback_bean("fail", String.valueOf(errCode), errMsg));
                            }
                        }
                    });
                }
            });
        }
    }

    private void getBitmap(Context context, ShareBean params, GlideLoadBitmapCallback callback) {
        // centerCrop with override(100, 100) yields a 100x100 bitmap whatever the source size.
        // Only onResourceReady is handled, so the picture share proceeds only after a successful
        // load. The cast is valid because asBitmap is requested.
        Glide.with(context)
                .asBitmap()
                .apply(new RequestOptions().centerCrop().override(100, 100))
                .load(params.bitmapUrl)
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        callback.getBitmapCallback((Bitmap) resource, params);
                    }
                });
    }
}
