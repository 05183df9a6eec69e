/*
 * Bridges a WebView page to the app: the page's JavaScript calls the annotated methods to switch
 * account, open Facebook bind or unbind, open real-name authentication, or close the user center
 * activity. The constructor registers the instance on the default EventBus, so onEvenMainThread
 * receives posted Message events on the main thread. On a login success it reloads the user center
 * page with the new token, and on an auth success it calls the page's authCallback.
 */
package com.lorriria.sdk.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorriria.sdk.activity.FbBindActivity;
import com.lorriria.sdk.activity.ModoRealNameAuthenActivity;
import com.lorriria.sdk.activity.ModoUserCenterWebviewActivity;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.util.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心的js交互类
 */

public class UserCenterJs {
    private Context mContext;
    private Activity mActivity;
    private WebView mWebview;

    public UserCenterJs(Context context, Activity activity, WebView webview) {
        this.mContext = context;
        this.mActivity = activity;
        this.mWebview = webview;
        // Registering here is what lets onEvenMainThread receive posted Message events.
        EventBus.getDefault().register(this);
    }

    /**
     * 切换账号
     */
    @JavascriptInterface
    public void swithAccount() {
        // The switch only happens when a switch callback is set; otherwise the call does nothing
        // and the page stays open.
        if (ModoUtil.getSwithCallback() != null) {
            // The flag is stored before the event is posted and the activity is closed.
            SPUtil.getInstance(mContext).putString("isSwitchAccount", "1");
            Message msg = Message.obtain();
            // 切换账号事件
            msg.what = 6;
            EventBus.getDefault().post(msg);
            ModoUserCenterWebviewActivity.close(mActivity);
        }
    }

    /**
     * facebook绑定
     *
     * @param isBind 是否绑定,true是绑定,false是解绑
     */
    @JavascriptInterface
    public void fbBind(boolean isBind) {
        FbBindActivity.open(mContext, isBind);
    }

    /**
     * 实名认证
     */
    @JavascriptInterface
    public void certification() {
        ModoRealNameAuthenActivity.open(mContext);
    }

    /**
     * 关闭
     */
    @JavascriptInterface
    public void close() {
        ModoUserCenterWebviewActivity.close(mActivity);
    }

    /**
     * 处理用户行为
     *
     * @param msg 对应的事件信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenMainThread(Message msg) {
        // msg.obj is only read for LOGIN_SUCCESS, where it must be a ModoUserinfo. Every other event
        // code is ignored.
        switch (msg.what) {
            // 登录成功，重新加载个人中心
            case ModoContents.LOGIN_SUCCESS:
                // Clearing history before the reload keeps back navigation from returning to the
                // previous account's page.
                mWebview.clearCache(false);
                mWebview.clearHistory();
                ModoUserinfo modoUserinfo = (ModoUserinfo) msg.obj;
                String loadUrl = ModoUtil.getBaseUrl() + "usercenter/to/page?appid=" + ModoUtil.getAppid() + "&token=" + modoUserinfo.getToken() + "&platform=Android" + "&clid=" + ModoUtil.getClid() + "&version=" + "v2.9.2" + "&area=" + ModoUtil.getmArea();
                mWebview.loadUrl(loadUrl);
                break;
            // 实名认证回调
            case ModoContents.AUTH_SUCCESS:
                // Calls the page's own authCallback function with the value 1.
                mWebview.loadUrl("javascript:authCallback(" + 1 + ")");
                break;
            default:
                break;
        }
    }
}
