/*
 * Logs a player in with Facebook and collects their profile into a FacebookUser. onInit starts the
 * SDK and registers one static CallbackManager with LoginManager. login stores the caller's
 * callback in a static field and opens the native Facebook app's login, whose result comes back
 * through onActivityResult into the CallbackManager. On success a Graph "me" request fetches id,
 * name, gender and picture, and the outcome goes to the stored callback. Failure cases report
 * codes 10001 to 10005 through getSubMsgCodeByOriginCode.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.util.PhoneUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class PluginAdapter_login_fb extends PluginAdapter_login_base {
  /**
   * Created in onInit and fed by onActivityResult; while it is null, activity results are ignored.
   */
  private static CallbackManager mCallbackManager;
  /**
   * Read by the registered handlers only when results arrive, so they reach the callback of the
   * most recent login call.
   */
  private static Callback<Plugin_login.Result_login> mLoginCallback;

  public PluginAdapter_login_fb() {
    classPath2CheckEnabled = "com.facebook.login.LoginManager";

    name = "fb";
    version = "1.0.0";
    apiList.add("login");
  }

  @Override
  protected void onInit(Context context) {
    super.onInit(context);

    // The SDK is started with the application context, not the context passed in.
    FacebookSdk.sdkInitialize(context.getApplicationContext());

    mCallbackManager = CallbackManager.Factory.create();
    // Registered once here rather than per login, which is why the handlers reach the caller
    // through the static mLoginCallback.
    LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(final LoginResult loginResult) {
        getFaceBookUserInfo(context, loginResult);
      }

      @Override
      public void onCancel() {
        if (mLoginCallback != null) {
          // Cancel reports only the mapped code for 10002, with no message text.
          mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10002)));
        }
      }

      @Override
      public void onError(FacebookException error) {
        if (mLoginCallback != null) {
          mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003), error.getMessage()));
        }
      }
    });
  }

  @Override
  protected void setDefaultMsg(Context context) {
    super.setDefaultMsg(context);
    mDefaultMsg.put(10001, "facebook_not_install");
    mDefaultMsg.put(10002, "facebook_on_cancel");
    mDefaultMsg.put(10003, "facebook_login_error");
    mDefaultMsg.put(10004, "get_facebook_user_info_empty");
    mDefaultMsg.put(10005, "get_facebook_user_info_error");
  }

  private void getFaceBookUserInfo(Context context, LoginResult loginResult) {
    Bundle params = new Bundle();
    params.putString("fields", "id,name,gender,picture");
    // Runs asynchronously after setParameters and executeAsync below: a null JSON object reports
    // 10004, and an exception while filling the user reports 10005 with its message.
    GraphRequest mGraphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
      @Override
      public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
        if (jsonObject != null) {
          try {
            FacebookUser user = new FacebookUser();
            user.accessToken = loginResult.getAccessToken().getToken();
            user.userId = loginResult.getAccessToken().getUserId();
            user.nickName = jsonObject.optString("name");
            // The picture lookup has its own try, so a missing picture or data object only leaves
            // headUrl null instead of failing the whole login.
            try {
              JSONObject picture = jsonObject.optJSONObject("picture");
              JSONObject picData = picture.optJSONObject("data");
              user.headUrl = picData.optString("url");
            } catch (Exception e) {
              e.printStackTrace();
            }
            // facebookId holds the app id from resources; the user's own id is in userId.
            user.facebookId = context.getResources().getString(R.string.facebook_app_id);
            user.jsonObject = jsonObject;
            user.loginResult = loginResult;

            if (mLoginCallback != null) {
              mLoginCallback.success(new Plugin_login.Result_login(user));
            }
          } catch (Exception e) {
            if (mLoginCallback != null) {
              mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10005), e.getMessage()));
            }
          }
        } else {
          if (mLoginCallback != null) {
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10004)));
          }
        }
      }
    });
    mGraphRequest.setParameters(params);
    mGraphRequest.executeAsync();
  }

  public void login(Activity activity, Plugin_login.Opt_login option, Callback<Plugin_login.Result_login> loginCallback) {
    mLoginCallback = loginCallback;
    // Login goes ahead only when the package com.facebook.katana is installed; otherwise it fails
    // with 10001.
    if (PhoneUtil.checkApkExist(activity, "com.facebook.katana")) {
      // Any current session is logged out first, so login starts without an existing access token.
      if (AccessToken.getCurrentAccessToken() != null) {
        LoginManager.getInstance().logOut();
      }
      // NATIVE_ONLY keeps login inside the installed app, which is why its presence is checked
      // above.
      LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_ONLY);
      LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    } else {
      mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
    }
  }


  @Override
  protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    try {
      // Only results whose request code matches the Facebook login offset are passed on to the
      // CallbackManager; other results are left alone, and exceptions are caught and printed.
      if (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == (requestCode)) {
        if (null != mCallbackManager) {
          mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Payload handed to Result_login: the token and user id come from the access token, nickName and
   * headUrl come from the Graph response, and the raw response and LoginResult are kept as well.
   */
  public static class FacebookUser {
    public String facebookId;
    public String userId;
    public String nickName;
    public String headUrl;
    public String accessToken;

    public LoginResult loginResult;
    public JSONObject jsonObject;
  }
}
