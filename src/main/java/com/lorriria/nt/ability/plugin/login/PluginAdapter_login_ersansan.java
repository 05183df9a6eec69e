/*
 * Logs a player in through MetaApi and restarts the game's root view when the MetaApi account
 * changes or logs out. login checks isInited: when false, doInit reads the app key and cp id from
 * string resources, starts MetaApi init on the UI thread and calls metaLogin once init succeeds;
 * when true, login calls metaLogin directly. Account-change and logout notifications clear
 * isInited, so the next login initialises again. The back button asks MetaApi to exit the game.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meta.android.mpg.account.callback.AccountChangedListener;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.common.MetaApi;
import com.meta.android.mpg.common.MetaGameHelper;
import com.meta.android.mpg.initialize.InitCallback;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.view.RootView;

/**
 * Login adapter for MetaApi. The first login initialises the SDK and then logs in. Later logins go
 * straight to metaLogin until an account change or a failed init clears isInited.
 */
public class PluginAdapter_login_ersansan extends PluginAdapter_login_base {
  private static final String TAG = "PluginAdapter_login_233";

  /**
   * The listener this adapter last registered with MetaApi, kept so doInit can unregister it
   * before adding a new one and onBackButton can unregister it on exit.
   */
  private AccountChangedListener mAccountChangedListener;

  public PluginAdapter_login_ersansan() {
    classPath2CheckEnabled = "com.meta.android.mpg.common.MetaApi";

    name = "ersansan";
    version = "1.0.0";
    apiList.add("login");
  }

  private void doInit(Activity activity, Callback<Plugin_login.Result_login> callback) {
    String app_key = activity.getString(R.string.ersansan_app_key);
    String cpId = activity.getString(R.string.ersansan_cp_id);

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Set before init reports back, so a second login during init goes straight to metaLogin
        // instead of starting another init; onInitializeFail sets it back to false so a later
        // login tries init again.
        isInited = true;
        MetaApi.initMetaSdk(activity, app_key, cpId, new InitCallback() {
          @Override
          public void onInitializeSuccess() {
            Log.d(TAG, "233 SDK初始化成功");
            metaLogin(activity, callback);
          }

          @Override
          public void onInitializeFail(int errCode, String errMsg) {
            Log.e(TAG, "233 SDK初始化失败: " + "code: " + errCode + ". " + "message: " + errMsg);
            isInited = false;
            // The int errCode is turned into a string code, e.g. 5 becomes "5", and the same
            // callback then never reaches metaLogin.
            callback.fail(new Msg_login(String.valueOf(errCode), errMsg));
          }
        });

        // Each doInit replaces the earlier listener, so only one listener from this instance stays
        // registered.
        if (null != mAccountChangedListener) {
          MetaApi.unregisterAccountChangedListener(mAccountChangedListener);
        }
        mAccountChangedListener = new AccountChangedListener() {
          @Override
          public void onAccountChanged(UserInfo account) {
            Log.i("TAG", "账号变更通知=" + account);
            // 切换账号，游戏需要回到登录页
            PluginAdapter_login_ersansan.this.isInited = false;
            // Restarts through RootView with the current activity's own class name, which sends
            // the game back to its start.
            RootView.emitter.emit(RootView.Data_restart.EVENT, new RootView.Data_restart(activity, activity.getClass().getName(), ""));
          }

          @Override
          public void onAccountLogout() {
            Log.i("TAG", "账号退出通知");
            PluginAdapter_login_ersansan.this.isInited = false;
            // 账号退出，游戏需要回到登录页
            RootView.emitter.emit(RootView.Data_restart.EVENT, new RootView.Data_restart(activity, activity.getClass().getName(), ""));
          }
        };
        MetaApi.registerAccountChangedListener(mAccountChangedListener);
      }
    });
  }

  /**
   * Runs MetaApi.login and maps its result: success wraps the UserInfo in a Result_login, and
   * failure turns errCode into a string for Msg_login, e.g. 17 becomes "17".
   */
  private void metaLogin(Activity activity, Callback<Plugin_login.Result_login> callback) {
    MetaApi.login(activity, new LoginResultCallback() {
      @Override
      public void loginSuccess(UserInfo userInfo) {
        Log.d(TAG, "233 登录成功");
        callback.success(new Plugin_login.Result_login(userInfo));
      }

      @Override
      public void loginFail(int errCode, String errMsg) {
        Log.e(TAG, "233 登录失败: " + "errCode: " + errCode + ". " + "errMsg: " + errMsg);
        callback.fail(new Msg_login(String.valueOf(errCode), errMsg));
      }
    });
  }

  public void login(
      Activity activity,
      Plugin_login.Opt_login option,
      Callback<Plugin_login.Result_login> loginCallback
  ) {
    if (!isInited) {
      // 初始化并登录
      doInit(activity, loginCallback);
    } else {
      // 直接登录
      metaLogin(activity, loginCallback);
    }
  }

  @Override
  protected void setDefaultMsg(Context context) {
    super.setDefaultMsg(context);
    // Adds messages for codes 11 through 20 on top of the base class defaults.
    mDefaultMsg.put(11, "login fail by auto");
    mDefaultMsg.put(12, "login fail by phone");
    mDefaultMsg.put(13, "login fail by metaApp");
    mDefaultMsg.put(14, "login fail blacklist");
    mDefaultMsg.put(15, "login fail server stop");
    mDefaultMsg.put(16, "login fail no token");
    mDefaultMsg.put(17, "login fail request fail");
    mDefaultMsg.put(18, "login fail login auth error");
    mDefaultMsg.put(19, "need real name");
    mDefaultMsg.put(20, "need login metaApp");
  }

  @Override
  protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

  }

  @Override
  protected void onBackButton(Activity activity) {
    super.onBackButton(activity);
    // The listener is unregistered only inside MetaApi's exit callback, after exitGameProcess has
    // been called.
    MetaApi.exitGame(activity, () -> {
      MetaGameHelper.exitGameProcess(activity);
      if (null != mAccountChangedListener) {
        MetaApi.unregisterAccountChangedListener(mAccountChangedListener);
      }
    });
  }
}
