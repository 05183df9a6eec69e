/*
 * Hosts the React Native "login" component and turns its events into saved login state and calls
 * on a static ModoLoginCallback. open() stores the callback and starts the activity.
 * getLanchBundle() seeds React with the last saved user from SPUtil "local_user" and the saved
 * account history. Login, token-verify, protocol and init-error events arrive in onEvenMainThread,
 * where they save user data and notify the callback; the closing events also set mClose so that
 * the overridden finish() really closes the screen. Agreement files are downloaded with OkHttp
 * into the app files directory, reused by URL, and their local path is sent back to React.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lorriria.driverlibrary.bean.InitQueryAppBean;
import com.lorriria.sdk.bean.AgreementBean;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.RNBean;
import com.lorriria.sdk.contents.EventBusContents;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.presenter.ModoMainPresenter;
import com.lorriria.sdk.rn.NativeToRNModule;
import com.lorriria.sdk.util.LoadingUtil;
import com.lorriria.sdk.util.PermissionsUtils;
import com.lorriria.util.SPUtil;
import com.lorriria.sdk.util.SaveLoginUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

/**
 * 使用reactive native开发登录模块
 */
public class ModoReactLoginActivity extends ModoReactBaseActivity implements ModoMainPresenter.ModoMainCallback {

  /**
   * Gate for finish(): it does nothing while this is false. Only initError, verifyTokenSuccess and
   * the login events set it to true.
   */
  protected boolean mClose;

  @Override
  public String getMainComponentName() {
    return "login";
  }

  /**
   * Static so open() can hand it over before the activity exists; while it is null,
   * onEvenMainThread ignores every React event.
   */
  static protected ModoMainActivity.ModoLoginCallback mModoLoginCallback;

  @Override
  public Bundle getLanchBundle() {
    Bundle lanchBundle = super.getLanchBundle();
    String local_user = SPUtil.getInstance(mActivity).getString("local_user");
    // The literal string "null" counts as no saved user, the same as an empty string, so nothing
    // is parsed in that case.
    if (!TextUtils.isEmpty(local_user) && !"null".equals(local_user)) {
      ModoUserinfo modoUserinfo = JSON.parseObject(local_user, ModoUserinfo.class);
      Bundle bundle = new Bundle();
      bundle.putString("nickName", modoUserinfo.getNickName());
      bundle.putString("username", modoUserinfo.getUserName());
      bundle.putString("openId", modoUserinfo.getOpenId());
      bundle.putString("phone", modoUserinfo.getPhone());
      bundle.putString("headImgUrl", modoUserinfo.getHeadImgUrl());
      bundle.putString("password", modoUserinfo.getPassword());
      bundle.putString("token", modoUserinfo.getToken());
      bundle.putString("loginType", modoUserinfo.getLoginType());
      bundle.putString("signature", modoUserinfo.getSignature());
      bundle.putString("timestamp", modoUserinfo.getTimestamp());
      bundle.putString("userId", modoUserinfo.getUserId());
      // The flag is turned into a string by concatenation, e.g. true becomes "true", because every
      // field in this bundle is a string.
      bundle.putString("isNameAuth", modoUserinfo.getIsNameAuth() + "");
      bundle.putString("unionId", modoUserinfo.unionId);
      bundle.putString("deviceId", modoUserinfo.getDeviceId());
      lanchBundle.putBundle("lastLoginInfo", bundle);
      String isSwitchAccount = SPUtil.getInstance(mActivity).getString("isSwitchAccount");
      // The top-level token is left out while isSwitchAccount is "1". Both login paths write "0"
      // back after success, so the token is sent again on the next launch.
      if (!"1".equals(isSwitchAccount)) {
        lanchBundle.putString("token", modoUserinfo.getToken());
      }
    }
    // Account history from SaveLoginUtil is always added, as one JSON string.
    lanchBundle.putString("accountHistory", JSON.toJSONString(SaveLoginUtil.getUserData(mActivity)));
    return lanchBundle;
  }

  public static void open(Context context, ModoMainActivity.ModoLoginCallback loginCallback) {
    mModoLoginCallback = loginCallback;
    Intent intent = new Intent(context, ModoReactLoginActivity.class);
    safedk_ModoReactLoginActivity_startActivity(context, intent);
  }

  public static void open(Context context, InitQueryAppBean.DataDTO dataDTO,
      ModoMainActivity.ModoLoginCallback loginCallback) {
    mModoLoginCallback = loginCallback;
    Intent intent = new Intent(context, ModoReactLoginActivity.class);
    safedk_ModoReactLoginActivity_startActivity(context, intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // Registered with AppManager here and removed in onDestroy, so the two calls stay paired.
    AppManager.addActivity(this);
  }

  private void downloadAgreementFile(final String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    File localFile = new File(getFilesDir().getPath() + "/" + url.substring(url.lastIndexOf("/") + 1));
    String agreementUrl = SPUtil.getInstance(mActivity).getString("agreementUrl");
    // The cached file is reused only if it exists and the saved agreementUrl equals this URL, so a
    // new URL with the same file name is downloaded again.
    if (localFile.exists() && agreementUrl.equals(url)) {
      downloadAgreementComplete(localFile.getPath());
      return;
    }
    Request request = new Request.Builder().url(url).build();
    OkHttpClient client = new OkHttpClient();
    Call call = client.newCall(request);
    // enqueue runs these callbacks on an OkHttp background thread, so downloadAgreementComplete is
    // called from there after a download.
    call.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A failure is only logged, and React receives no event.
        e.printStackTrace();
      }

      @Override
      public void onResponse(Call call, final Response response) throws IOException {

        BufferedSink bufferedSink = null;
        try {
          // A non-2xx response ends here without sending an event; the finally block still closes
          // the response.
          if (!response.isSuccessful()) {
            return;
          }
          File file = new File(getFilesDir().getPath(), url.substring(url.lastIndexOf("/") + 1));
          bufferedSink = Okio.buffer(Okio.sink(file));
          bufferedSink.writeAll(response.body().source());
          bufferedSink.close();
          // The URL is saved only after the body is fully written, so a failed write never marks
          // the file as current.
          SPUtil.getInstance(mActivity).putString("agreementUrl", url);
          downloadAgreementComplete(file.getPath());
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          response.close();
          if (bufferedSink != null) {
            bufferedSink.close();
          }
        }
      }
    });
  }

  /**
   * Sends {event:"agreementDownload", status:"success", data:{path}} to React through
   * NativeToRNModule; this needs the current React context from mReactInstanceManager.
   */
  private void downloadAgreementComplete(String path) {
    WritableMap createMap = Arguments.createMap();
    createMap.putString("event", "agreementDownload");
    createMap.putString("status", "success");
    WritableMap subMap = Arguments.createMap();
    subMap.putString("path", path);
    createMap.putMap("data", subMap);
    NativeToRNModule.sendMsg(mReactInstanceManager.getCurrentReactContext(), createMap);
  }

  @Override
  protected void onEvenMainThread(int id, Object obj) {
    if (id == EventBusContents.EVENT_RN) {
      if (mModoLoginCallback != null) {

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(obj.toString()).getAsJsonObject();
        String event = jsonObject.get("event").getAsString();

        switch (event) {
          case "fbLogin":
          case "twitterLogin":
          case "googleLogin":
          case "modoLogin":
          case "deviceLogin":
          case "wechatLogin":
          case "lineLogin":
          // All login events share one handler; the React payload decides what user data is saved.
          case "VKLogin": {
            loginSuccess(obj);
            break;
          }
          case "successofficialUrl":
            successofficialUrl(obj);
            break;
          case "verifyTokenSuccess":
            verifyTokenSuccess(obj);
            break;
          case "initError":
            // mClose is set before finish() so that the override lets the close happen, and only
            // then is the callback told that init failed.
            mClose = true;
            finish();
            mModoLoginCallback.loginInitFail();
            break;
          case "protocolReject":
            // Consent is saved to SPUtil before the callback runs, so the callback already sees
            // the new isAgreePolicy value.
            SPUtil.getInstance(mActivity).putBoolean("isAgreePolicy", false);
            mModoLoginCallback.protocolReject();
            finish();
            break;
          case "protocolAgree":
            SPUtil.getInstance(mActivity).putBoolean("isAgreePolicy", true);
            mModoLoginCallback.protocolAgree();
            finish();
            break;
          case "requestWechatData":
            wechatLogin(event);
            break;
          case "requestTwitterData":
            twitterLogin(event);
            break;
          case "requestGoogleData":
            googleLogin(event);
            break;
          case "showCustomerService":
            showCustomerService(obj);
            break;
          case "requestLineData":
            lineLogin(event);
            break;
          case "requestFbData":
            fbLogin(event);
            break;
          case "requestVKData":
            vkLogin(event);
            break;
          case "toSetting":
            PermissionsUtils.openCameraPermissionSetting(mActivity);
            break;
          case "agreementDownload":
            // The TypeToken keeps the generic RNBean<AgreementBean> type for Gson; data.path holds
            // the URL passed to the download.
            Type agreementBeanType = new TypeToken<RNBean<AgreementBean>>() {
            }.getType();
            RNBean<AgreementBean> agreementRNBean = new Gson().fromJson(obj.toString(), agreementBeanType);
            String path = agreementRNBean.data.path;
            downloadAgreementFile(path);
            break;
          default:
            break;
        }
      }
    } else if (id == ModoContents.WX_LOGIN_SUCCESS) {
      //微信登录成功
      wechatLoginSuccess(obj.toString());
    } else if (id == ModoContents.WX_LOGIN_FAILURE) {
      //微信登录失败
      wechatLoginFailure(obj.toString());
    }
  }

  /**
   * These presenter callbacks have empty bodies; in this class, login results arrive only as React
   * events.
   */
  @Override
  public void loginFail(String msg) {
  }

  @Override
  public void wxLoginSuccess(ModoUserinfo userinfo) {
  }

  @Override
  public void fbLoginSuccess(ModoUserinfo userinfo) {
  }

  @Override
  public void anonymousSuccess(ModoUserinfo modoUserinfo) {
  }

  @Override
  public void ggLoginSuccess(ModoUserinfo userinfo) {
  }

  /**
   * If a saved user exists, only its token and platform are replaced; otherwise the whole React
   * payload becomes the saved user. Unlike loginSuccess, this saves no password.
   */
  private void verifyTokenSuccess(Object obj) {
    Type userBeanType = new TypeToken<RNBean<ModoUserinfo>>() {
    }.getType();
    RNBean<ModoUserinfo> mRNBean = mGson.fromJson(obj.toString(), userBeanType);
    Gson gson = new Gson();
    //获取到用户信息
    ModoUtil.setToken(mRNBean.data.getToken());
    String local_user = SPUtil.getInstance(mActivity).getString("local_user");
    ModoUserinfo modoUserinfo = new ModoUserinfo();
    if (!TextUtils.isEmpty(local_user) && !"null".equals(local_user)) {
      modoUserinfo = JSON.parseObject(local_user, ModoUserinfo.class);
      modoUserinfo.setToken(mRNBean.data.getToken());
      modoUserinfo.setPlatform(mRNBean.data.getPlatform());
    } else {
      modoUserinfo = mRNBean.data;
    }
    // The user is saved as JSON with Gson, while getLanchBundle() reads it back with fastjson's
    // JSON.parseObject.
    SPUtil.getInstance(mActivity).putString("local_user", gson.toJson(modoUserinfo));
    SPUtil.getInstance(mActivity).putString("isFBBind", "");
    SPUtil.getInstance(mActivity).putString("isSwitchAccount", "0");
    mModoLoginCallback.success(modoUserinfo);
    mClose = true;
    ModoReactLoginActivity.this.finish();
  }

  /**
   * Overwrites local_user with the React payload, clears isFBBind, resets isSwitchAccount to "0"
   * and sets the global token before it notifies the callback.
   */
  private void loginSuccess(Object obj) {
    Type userBeanType = new TypeToken<RNBean<ModoUserinfo>>() {
    }.getType();
    RNBean<ModoUserinfo> mRNBean = mGson.fromJson(obj.toString(), userBeanType);
    Gson gson = new Gson();
    //获取到用户信息
    SPUtil.getInstance(mActivity).putString("local_user", gson.toJson(mRNBean.data));
    SPUtil.getInstance(mActivity).putString("isFBBind", "");
    SPUtil.getInstance(mActivity).putString("isSwitchAccount", "0");
    ModoUtil.setToken(mRNBean.data.getToken());
    mModoLoginCallback.success(mRNBean.data);
    if (!TextUtils.equals(mRNBean.event, "verifyTokenSuccess")) {
      // The username, password and login type from the payload are saved through SaveLoginUtil;
      // this is the source of the later accountHistory list.
      SaveLoginUtil.savePwd(mActivity, mRNBean.data.username, mRNBean.data.password, mRNBean.data.loginType);
    }
    mClose = true;
    finish();
  }

  @Override
  public void finish() {
    // Every finish() call passes through here, including those from the protocol cases and
    // dismissLoading(); the activity closes only once mClose is true.
    if (mClose) {
      super.finish();
    }
  }

  @Override
  public void showLoading() {
    LoadingUtil.showLoading(mActivity);
  }

  @Override
  public void dismissLoading() {
    LoadingUtil.dismiss(mActivity);
    // Hiding the loading indicator also asks to finish, and that closes the screen only if a
    // terminal event has already set mClose.
    ModoReactLoginActivity.this.finish();
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(ModoReactLoginActivity.this, getMainComponentName()) {

      @Override
      protected Bundle getLaunchOptions() {
        // Uses the overridden getLanchBundle(), so React gets the saved user and the account
        // history at startup.
        return getLanchBundle();
      }

      @Override
      protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(ModoReactLoginActivity.this);
      }
    };
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AppManager.removeActivity(this);
  }

  public static void safedk_ModoReactLoginActivity_startActivity(Context context,
      Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lorriria/sdk/activity/ModoReactLoginActivity;->startActivity(Landroid/content/Context;Landroid/content/Intent;)V");
    // A null intent is dropped; otherwise the intent is reported to BrandSafetyUtils and then
    // passed to startActivity(context, intent).
    if (intent == null) {
      return;
    }
    BrandSafetyUtils.detectAdClick(intent, "com.facebook.react");
    startActivity(context, intent);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent me) {
    // Each touch is reported before normal dispatch, and the return value of dispatch is kept.
    DetectTouchUtils.activityOnTouch("com.facebook.react", me);
    return super.dispatchTouchEvent(me);
  }

}
