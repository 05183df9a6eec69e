/*
 * Logs a player in and out through the union service obtained from GBCommonSDK, and reports each
 * outcome to the caller's Callback as a Result_login on success or a Msg_login on failure. Before
 * either call touches the SDK, login and logout run GBCommonSDK.onCreate once per process, guarded
 * by the static isInit flag. login runs GBCommonSDK.init again on every call and starts the union
 * login only from the init success handler, so init failures and login failures reach the same
 * stored callback.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.lorriria.core.Callback;

/**
 * Login adapter for the union service reached through GBCommonSDK. Login goes through login(), and
 * logout goes through logout().
 */
public class PluginAdapter_login_douyin extends PluginAdapter_login_base {
  private static final String TAG = "PluginAdapter_douyin";
  /**
   * These fields are static, so every instance shares them. Only the callback from the most recent
   * login or logout call receives login results.
   */
  private static Callback<Plugin_login.Result_login> mLoginCallback;
  /**
   * Set by doInit, and static, so GBCommonSDK.onCreate is skipped by login and logout of any
   * instance once one of them has run it.
   */
  private static boolean isInit = false;

  public PluginAdapter_login_douyin() {
    classPath2CheckEnabled = "com.bytedance.ttgame.tob.common.host.api.GBCommonSDK";

    name = "douyin";
    version = "1.0.1";
    apiList.add("login");
    apiList.add("logout");
  }

  private void doInit(Activity activity) {
    GBCommonSDK.onCreate(activity);
    isInit = true;
  }

  @Override
  protected void setDefaultMsg(Context context) {
    super.setDefaultMsg(context);
  }

  @Override
  protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

  }

  public void login(
      final Activity activity,
      Plugin_login.Opt_login option,
      Callback<Plugin_login.Result_login> loginCallback) {
    // Stored before init starts because the handlers below read mLoginCallback when they fire, not
    // this parameter, so a logout call made in between takes over these results.
    mLoginCallback = loginCallback;

    if (!isInit) {
      doInit(activity);
    }

    GBCommonSDK.init(activity, new InitCallback() {
      @Override
      public void onSuccess() {
        GBCommonSDK.getService(IUnionService.class).login(activity, new IAccountCallback<UserInfoResult>() {
          // 登录成功的回调
          @Override
          public void onSuccess(UserInfoResult result) {
            if (mLoginCallback != null) {
              mLoginCallback.success(new Plugin_login.Result_login(result));
            }
          }

          @Override
          public void onFailed(UserInfoResult result) {
            if (mLoginCallback != null) {
              // The SDK code is made a string by concatenation before it goes into Msg_login, e.g.
              // 1001 becomes "1001".
              mLoginCallback.fail(new Msg_login(result.code + "", result.message));
            }
          }
        });
      }

      @Override
      public void onFailed(int code, String errMsg) {
        if (mLoginCallback != null) {
          mLoginCallback.fail(new Msg_login(code + "", errMsg));
        }
      }
    });

    // Runs right after init is requested, without waiting for the init onSuccess handler.
    GBCommonSDK.setGameActivity(activity);
  }

  public void logout(
          final Activity activity,
          Plugin_login.Opt_login opt_login,
          Callback<Plugin_login.Result_login> callback
  ) {
    // Overwrites the shared login callback, so results of a login still in progress go to this
    // callback; the handlers below use the parameter itself.
    mLoginCallback = callback;
    if (!isInit) {
      doInit(activity);
    }
    // Unlike login, this reaches the union service without going through GBCommonSDK.init first.
    GBCommonSDK.getService(IUnionService.class).logout(activity, new IAccountCallback<UserInfoResult>() {
      @Override
      public void onSuccess(UserInfoResult userInfoResult) {
        if (null != callback) {
          callback.success(new Plugin_login.Result_login(userInfoResult));
        }
      }

      @Override
      public void onFailed(UserInfoResult userInfoResult) {
        if (null != callback) {
          callback.fail(new Msg_login(userInfoResult.code + "", userInfoResult.message));
        }
      }
    });
  }
}
