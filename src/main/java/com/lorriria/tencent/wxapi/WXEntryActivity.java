/*
 * WeChat launches this activity with an answer. onCreate or onNewIntent passes the intent to the
 * shared IWXAPI, which reports it through onResp, and the activity finishes at once. The static
 * helpers store the request's callback in a single static field only after sendReq accepts the
 * request. onResp takes and clears that field, so each callback gets at most one answer, and a
 * newer request replaces an older pending one.
 */
package com.lorriria.tencent.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lorriria.modolibrary.R;
import com.lorriria.tencent.bean.ShareBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat's callback page: WeChat starts it with the answer to a login or share, which goes to the
 * WxCallback of the pending request (one at a time). The static helpers send those requests:
 * wxLogin (answer {code}), wxShareLink and wxSharePic (answer {}). A request WeChat cannot take
 * (not installed) fails at once with -1; the answer's errCode is handed on otherwise (-2 cancel).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface WxCallback {
        void success(JSONObject jsonObject);

        void failed(int errCode, String errMsg);
    }

    private static WxCallback sCallback;
    private static IWXAPI sApi;

    /**
     * Created and registered once with the app id from resources; the first context passed is the
     * one given to the factory.
     */
    public static synchronized IWXAPI getIWXAPIInstance(Context context) {
        if (sApi == null) {
            String appId = context.getString(R.string.tencent_wx_app_id);
            sApi = WXAPIFactory.createWXAPI(context, appId, true);
            sApi.registerApp(appId);
        }
        return sApi;
    }

    public static void wxLogin(Activity activity, IWXAPI api, WxCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is the current time in milliseconds; onResp does not check it.
        req.state = String.valueOf(System.currentTimeMillis());
        send(api, req, callback);
    }

    public static void wxShareLink(Activity activity, ShareBean bean, IWXAPI api, WxCallback callback) {
        WXWebpageObject webpage = new WXWebpageObject();
        // For link shares the page link is shareContent, and bitmapUrl is not used.
        webpage.webpageUrl = bean.shareContent;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = bean.shareTitle;
        message.description = bean.shareDes;
        send(api, shareReq(message, bean), callback);
    }

    public static void wxSharePic(Bitmap bitmap, ShareBean bean, IWXAPI api, WxCallback callback) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.title = bean.shareTitle;
        message.description = bean.shareDes;
        send(api, shareReq(message, bean), callback);
    }

    private static SendMessageToWX.Req shareReq(WXMediaMessage message, ShareBean bean) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag, "share" plus the time in milliseconds, only labels the request.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // shareType 1 targets moments and any other value targets the chat; e.g. 0 and 2 both send
        // to chat.
        req.scene = bean.shareType == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return req;
    }

    private static void send(IWXAPI api, BaseReq req, WxCallback callback) {
        // No API, no WeChat app or a rejected sendReq each fail at once with ERR_COMM (-1) without
        // storing the callback.
        if (api == null || !api.isWXAppInstalled() || !api.sendReq(req)) {
            callback.failed(BaseResp.ErrCode.ERR_COMM, "wechat is not installed");
            return;
        }
        // Stored only after sendReq succeeds; it overwrites any earlier pending callback, which
        // then never gets an answer.
        sCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIWXAPIInstance(this).handleIntent(getIntent(), this);
        // The page shows nothing and finishes after passing the intent on.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest WeChat answer.
        setIntent(intent);
        getIWXAPIInstance(this).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The callback is taken and cleared before use, so a repeated or late answer finds no
        // callback and is dropped.
        WxCallback callback = sCallback;
        sCallback = null;
        if (callback == null) return;
        // Any non-zero errCode, e.g. -2 for cancel, goes to failed together with WeChat's errStr.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            callback.failed(resp.errCode, resp.errStr);
            return;
        }
        JSONObject data = new JSONObject();
        // Only a login answer carries data, the auth code; share answers succeed with an empty {}.
        if (resp instanceof SendAuth.Resp) {
            try {
                data.put("code", ((SendAuth.Resp) resp).code);
            } catch (JSONException ignored) {
            }
        }
        callback.success(data);
    }
}
