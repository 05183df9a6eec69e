package com.lorriria.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.google.GoogleLoginManager;
import com.lorriria.sdk.googlePay.OnLoginSuccessListener;
import com.lorriria.sdk.line.LineManager;
import com.lorriria.sdk.line.OnLineLoginSuccess;
import com.lorriria.sdk.presenter.ModoMainPresenter;
import com.lorriria.sdk.push.FCMNoticeUtil;
import com.lorriria.sdk.rn.NativeToRNModule;
import com.lorriria.sdk.util.CommonUtil;
import com.lorriria.tencent.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base of the old SDK's React screens. A screen's React page reports to native as an EventBus
 * Message with what 17 and the JSON text {"event": ..., "data": ...} as obj; every Message reaches
 * the screen's onEvenMainThread(what, obj). Answers go back through NativeToRNModule. The launch
 * bundle starts with the app id and the system language.
 */
public abstract class ModoReactBaseActivity extends ReactActivity {

    protected Activity mActivity;
    protected ReactInstanceManager mReactInstanceManager;
    protected Gson mGson = new Gson();
    private static final int GOOGLE_REQUEST_CODE = 9001;
    private OnLoginSuccessListener mGoogleListener;
    /** The page's Google sign-in request still waiting for its answer. */
    private String mGoogleEvent;
    private final LineManager mLineManager = new LineManager();
    private CallbackManager mFbCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
        mReactInstanceManager = getReactInstanceManager();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Message message) {
        onEvenMainThread(message.what, message.obj);
    }

    /** One message for this screen: what 17 comes from its React page. */
    protected void onEvenMainThread(int event, Object data) {
    }

    /** The React component this screen shows (public, so a dialog can mount the same page). */
    @Override
    public String getMainComponentName() {
        return super.getMainComponentName();
    }

    public Bundle getLanchBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("appId", ModoUtil.getAppid());
        bundle.putString("language", CommonUtil.getSysLanguage(this));
        return bundle;
    }

    /** Answers the React page: {"event": event, "status": status[, "data": {"msg": msg}]}. */
    protected void sendToRN(String event, String status, String msg) {
        WritableMap map = Arguments.createMap();
        map.putString("event", event);
        map.putString("status", status);
        if (msg != null) {
            WritableMap data = Arguments.createMap();
            data.putString("msg", msg);
            map.putMap("data", data);
        }
        NativeToRNModule.sendMsg(mReactInstanceManager == null ? null : mReactInstanceManager.getCurrentReactContext(), map);
    }

    /** Opens customer service with the page's "data" (sent on as the service page's data). */
    protected void showCustomerService(Object data) {
        JsonElement payload = dataOf(data);
        String uri = "";
        try {
            uri = payload == null ? "" : URLEncoder.encode(payload.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ModoUtil.showConversation(this, uri);
    }

    /** Opens the official site named by the page's data.url in the browser. */
    protected void successofficialUrl(Object data) {
        JsonElement payload = dataOf(data);
        if (payload != null && payload.isJsonObject() && payload.getAsJsonObject().has("url")) {
            String url = payload.getAsJsonObject().get("url").getAsString();
            if (!TextUtils.isEmpty(url)) {
                startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }

    // Third-party sign-in. Twitter and VK: the old SDK holds no sign-in for them, so each request
    // is answered "fail" to the page that asked.
    protected void twitterLogin(String event) {
        sendToRN(event, "fail", "not signed in");
    }

    /** Facebook: the page gets the account (token, user id, the email the SDK gives) or the failure. */
    protected void fbLogin(final String event) {
        mFbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                final AccessToken token = result.getAccessToken();
                GraphRequest request = GraphRequest.newMeRequest(token, (me, response) -> {
                    String email = me == null ? "" : me.optString("email");
                    sendAccount(event, "token", token.getToken(), "userId", token.getUserId(), "email", email);
                });
                Bundle params = new Bundle();
                params.putString("fields", "id,email");
                request.setParameters(params);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                sendToRN(event, "fail", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                sendToRN(event, "fail", error.getMessage());
            }
        });
        new ModoMainPresenter(this, null).getFbInfo(this);
    }

    /** WeChat answers on the EventBus: WX_LOGIN_SUCCESS with the code, WX_LOGIN_FAILURE with the error. */
    protected void wechatLogin(String event) {
        WXEntryActivity.wxLogin(this, WXEntryActivity.getIWXAPIInstance(this), new WXEntryActivity.WxCallback() {
            @Override
            public void success(JSONObject answer) {
                post(ModoContents.WX_LOGIN_SUCCESS, answer.optString("code"));
            }

            @Override
            public void failed(int errCode, String errMsg) {
                // the screens read the error as text; WeChat's answer may carry only its code
                post(ModoContents.WX_LOGIN_FAILURE, errMsg != null ? errMsg : "errCode " + errCode);
            }
        });
    }

    private static void post(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        EventBus.getDefault().post(message);
    }

    protected void vkLogin(String event) {
        sendToRN(event, "fail", "not signed in");
    }

    /** Google and LINE sign in through their managers; the page gets the account or the failure. */
    protected void googleLogin(final String event) {
        mGoogleEvent = event;
        mGoogleListener = new OnLoginSuccessListener() {
            @Override
            public void onSuccessResult(String token, String deviceOnlyId, String nickName) {
                mGoogleEvent = null;
                sendAccount(event, "token", token, "userId", deviceOnlyId, "nickName", nickName);
            }
        };
        GoogleLoginManager.init(this);
        GoogleLoginManager.loginGoogle(this, GOOGLE_REQUEST_CODE, mGoogleListener);
    }

    protected void lineLogin(final String event) {
        mLineManager.login(this, new OnLineLoginSuccess() {
            @Override
            public void loginSuccess(String userId, String name, String token, String pictureUrl) {
                sendAccount(event, "userId", userId, "name", name, "token", token, "pictureUrl", pictureUrl);
            }

            @Override
            public void loginFailure(String msg) {
                sendToRN(event, "fail", msg);
            }
        });
    }

    /** Answers the page "success" with the signed-in account (name, value pairs) as its msg. */
    private void sendAccount(String event, String... fields) {
        JsonObject account = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            account.addProperty(fields[i], fields[i + 1]);
        }
        sendToRN(event, "success", account.toString());
    }

    /** The sign-in screens' results go to the managers that started them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mGoogleListener != null && requestCode == GOOGLE_REQUEST_CODE) {
            GoogleLoginManager.onActivityResult(requestCode, data, GOOGLE_REQUEST_CODE, mGoogleListener);
            // GoogleLoginManager hands a failed sign-in to no listener: a request left unanswered failed.
            if (mGoogleEvent != null) sendToRN(mGoogleEvent, "fail", "Google sign-in failed");
            mGoogleEvent = null;
        }
        mLineManager.onActivityResult(requestCode, resultCode, data, this);
        if (mFbCallbackManager != null) {
            mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void wechatLoginSuccess(String data) {
        sendToRN("wechatLogin", "success", data);
    }

    protected void wechatLoginFailure(String msg) {
        sendToRN("wechatLogin", "fail", msg);
    }

    /** Opens the system notification settings of the app. */
    protected void toPushAuth() {
        FCMNoticeUtil.openPermissionSetting(this);
    }

    /** Tells the page whether notifications are allowed ("1") or not ("0"). */
    protected void requestPushAuth() {
        sendToRN("requestPushAuth", FCMNoticeUtil.isPermissionOpen(this) ? "1" : "0", null);
    }

    /** Reports the finished cache clearing to the page; finishes the screen when asked to. */
    protected void clearCacheData(String event, boolean finish) {
        sendToRN(event, "success", null);
        if (finish) {
            finish();
        }
    }

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static JsonElement dataOf(Object data) {
        if (data == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(data.toString());
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                return object.has("data") ? object.get("data") : null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
