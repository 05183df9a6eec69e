/*
 * Signs a player in to Google Play Games and returns the player id, a server auth code and device
 * details to the caller. login initialises the Play Games SDK once per instance and builds a
 * sign-in client for the activity. When sign-in completes it asks for a server auth code, and once
 * that succeeds it fetches the current player and reports a Result_login. Each of these two steps
 * is tried up to MAX_RETRY_COUNT times by passing attemptCount through recursive calls, and a
 * final failure reports code 10003. parsePlayerEntity turns the Player's toString text into a flat
 * JSONObject of string values for the result.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginAdapter_login_gameCenter extends PluginAdapter_login_base {
  public static String TAG = "PluginAdapter_login_google";
  /**
   * Guards PlayGamesSdk.initialize; it belongs to the instance, not the class, so each new adapter
   * instance initialises again.
   */
  private Boolean googleGameInit = false;
  /**
   * Replaced on every login and read by requestServerSideAccessWithRetry, which always uses the
   * client the latest login built.
   */
  private GamesSignInClient gamesSignInClient;

  /**
   * Counts all attempts, the first included: attemptCount runs 0, 1, 2, and the check attemptCount
   * < MAX_RETRY_COUNT - 1 stops retrying once it reaches 2.
   */
  private static final int MAX_RETRY_COUNT = 3;

  public PluginAdapter_login_gameCenter() {
    classPath2CheckEnabled = "com.google.android.gms.games.GamesSignInClient";

    name = "gamecenter";
    version = "1.0.0";
    apiList.add("login");
  }

  @Override
  protected void setDefaultMsg(Context context) {
    super.setDefaultMsg(context);
    mDefaultMsg.put(10001, "google_not_install");
    mDefaultMsg.put(10002, "google_login_error");
    mDefaultMsg.put(10003, "google_game_login_error");
  }

  @Override
  protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

  /**
   * The signIn result is never inspected; requestServerSideAccess runs after sign-in completes
   * whether or not it succeeded.
   */
  public void login(final Activity activity, Plugin_login.Opt_login option, final Callback<Plugin_login.Result_login> loginCallback) {
    Log.i(TAG, "谷歌PGS登录");
    if (!googleGameInit) {
      //启动googlePGS
      PlayGamesSdk.initialize(activity.getApplicationContext());
      googleGameInit = true;
    }

    // The client is rebuilt for the given activity on every login. The server access request is
    // sent once the signIn task has completed.
    gamesSignInClient = PlayGames.getGamesSignInClient(activity);
    // 开启 Google Play 游戏登录
    gamesSignInClient.signIn().addOnCompleteListener(signInTask ->
        // 开始重试流程：申请服务器授权码
        requestServerSideAccessWithRetry(activity, loginCallback, 0));
  }


  /**
   * 申请服务器授权码，带重试机制
   *
   * @param activity      上下文
   * @param loginCallback 登录回调
   * @param attemptCount  当前重试次数（从0开始）
   */
  private void requestServerSideAccessWithRetry(Activity activity, final Callback<Plugin_login.Result_login> loginCallback, int attemptCount) {
    Log.i(TAG, "requestServerSideAccess 尝试第 " + (attemptCount + 1) + " 次");
    // The google_server_id resource is the server client id, and false leaves forceRefreshToken
    // off.
    gamesSignInClient.requestServerSideAccess(activity.getResources().getString(R.string.google_server_id), false)
        .addOnCompleteListener(task -> {
          if (task.isSuccessful()) {
            Log.i(TAG, "requestServerSideAccess 成功");
            // The auth code is carried into every getCurrentPlayer attempt, so it is not requested
            // again when only the player lookup is retried.
            String serverAuthCode = task.getResult();
            // 成功后，开始重试流程：获取当前玩家信息
            getCurrentPlayerWithRetry(activity, loginCallback, serverAuthCode, 0);
          } else {
            // A failed task fires both this listener and the failure or cancel listener, so this
            // branch returns when there is an exception or a cancellation and leaves the retry or
            // final failure to those listeners, giving one retry per error.
            if (task.isCanceled() || task.getException() != null) {
              return;
            }
            String errorMsg = task.getException() != null ? task.getException().getMessage() : "requestServerSideAccess fail";
            Log.e(TAG, "requestServerSideAccess 失败: " + errorMsg);

            // Example: a failure on attemptCount 0 retries with 1, a failure on 1 retries with 2,
            // and a failure on 2 calls gameLoginFail.
            if (attemptCount < MAX_RETRY_COUNT - 1) {
              Log.i(TAG, "requestServerSideAccess 准备重试，当前重试次数: " + (attemptCount + 1));
              requestServerSideAccessWithRetry(activity, loginCallback, attemptCount + 1);
            } else {
              Log.e(TAG, "requestServerSideAccess 重试次数已达上限，登录失败");
              gameLoginFail(loginCallback, "requestServerSideAccess failed after " + MAX_RETRY_COUNT + " attempts: " + errorMsg);
            }
          }
        })
        .addOnFailureListener(e -> {
          String errorMsg = e.getMessage();
          Log.e(TAG, "requestServerSideAccess onFailure: " + errorMsg);

          // Uses the same limit as the completion branch, so one failing request is retried at
          // most twice before gameLoginFail.
          if (attemptCount < MAX_RETRY_COUNT - 1) {
            Log.i(TAG, "requestServerSideAccess onFailure 准备重试，当前重试次数: " + (attemptCount + 1));
            requestServerSideAccessWithRetry(activity, loginCallback, attemptCount + 1);
          } else {
            Log.e(TAG, "requestServerSideAccess onFailure 重试次数已达上限，登录失败");
            gameLoginFail(loginCallback, "requestServerSideAccess failed after " + MAX_RETRY_COUNT + " attempts: " + errorMsg);
          }
        })
        .addOnCanceledListener(() -> {
          // Cancellation is never retried; it fails the login straight away.
          Log.e(TAG, "requestServerSideAccess onCanceled");
          gameLoginFail(loginCallback, "requestServerSideAccess canceled");
        });
  }


  /**
   * 获取当前玩家信息，带重试机制
   *
   * @param activity       上下文
   * @param loginCallback  登录回调
   * @param serverAuthCode 服务器授权码
   * @param attemptCount   当前重试次数（从0开始）
   */
  private void getCurrentPlayerWithRetry(Activity activity, final Callback<Plugin_login.Result_login> loginCallback, String serverAuthCode, int attemptCount) {
    Log.i(TAG, "getCurrentPlayer 尝试第 " + (attemptCount + 1) + " 次");
    // A fresh players client is taken from the activity on each attempt, and the same
    // serverAuthCode is passed into every retry.
    PlayGames.getPlayersClient(activity).getCurrentPlayer()
        .addOnCompleteListener(task -> {
          // A successful task with a null player falls to the else branch and is retried like a
          // failure.
          if (task.isSuccessful() && task.getResult() != null) {
            Log.i(TAG, "getCurrentPlayer 成功");
            String playerId = task.getResult().getPlayerId();
            String bundleId = activity.getPackageName();
            String deviceId = DeviceUtil.getDeviceId(activity);
            // The google_server_id resource is reused here as the client id reported in the
            // result.
            String googleClientId = activity.getResources().getString(R.string.google_server_id);
            Player player = task.getResult();
            Log.d(TAG, "result = " + player.toString());
            if (loginCallback != null) {
              // The player's toString text goes through parsePlayerEntity and its JSON string
              // becomes the last field of the result.
              JSONObject jsonObject = parsePlayerEntity(player.toString());
              Plugin_login.Result_login result_login = new Plugin_login.Result_login(playerId,
                  serverAuthCode, bundleId, deviceId, googleClientId, true, jsonObject.toString());
              loginCallback.success(result_login);
            }
          } else {
            // Failures that carry an exception are left to the failure listener below, so each one
            // is retried or reported only once.
            if (task.getException() != null) {
              return;
            }
            String errorMsg = task.getException() != null ? task.getException().getMessage() : "getCurrentPlayer fail";
            Log.e(TAG, "getCurrentPlayer 失败: " + errorMsg);

            if (attemptCount < MAX_RETRY_COUNT - 1) {
              Log.i(TAG, "getCurrentPlayer 准备重试，当前重试次数: " + (attemptCount + 1));
              getCurrentPlayerWithRetry(activity, loginCallback, serverAuthCode, attemptCount + 1);
            } else {
              Log.e(TAG, "getCurrentPlayer 重试次数已达上限，登录失败");
              gameLoginFail(loginCallback, "getCurrentPlayer failed after " + MAX_RETRY_COUNT + " attempts: " + errorMsg);
            }
          }
        })
        .addOnFailureListener(e -> {
          String errorMsg = e.getMessage();
          Log.e(TAG, "getCurrentPlayer onFailure: " + errorMsg);

          if (attemptCount < MAX_RETRY_COUNT - 1) {
            Log.i(TAG, "getCurrentPlayer onFailure 准备重试，当前重试次数: " + (attemptCount + 1));
            getCurrentPlayerWithRetry(activity, loginCallback, serverAuthCode, attemptCount + 1);
          } else {
            Log.e(TAG, "getCurrentPlayer onFailure 重试次数已达上限，登录失败");
            gameLoginFail(loginCallback, "getCurrentPlayer failed after " + MAX_RETRY_COUNT + " attempts: " + errorMsg);
          }
        });
  }

  /**
   * 辅助方法：登录失败回调
   *
   * @param loginCallback 登录回调
   * @param message       失败消息
   */
  private void gameLoginFail(Callback<Plugin_login.Result_login> loginCallback, String message) {
    // Every final failure from either retry chain uses the sub-code mapped from 10003, with the
    // step name and last error in the message.
    if (loginCallback != null) {
      loginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003), message));
    }
  }

  /**
   * 将形如
   * PlayerEntity{key=value, nested={k=v}, other=null}
   * 的字符串转换为 JSONObject。
   *
   * @param entity 原始字符串
   * @return 对应的 JSONObject
   */
  public static JSONObject parsePlayerEntity(String entity) {
    // Only the text between the first '{' and the last '}' is parsed, so a prefix such as
    // PlayerEntity is dropped; missing or misordered braces throw IllegalArgumentException.
    int firstBrace = entity.indexOf('{');
    int lastBrace = entity.lastIndexOf('}');
    if (firstBrace < 0 || lastBrace < 0 || lastBrace <= firstBrace) {
      throw new IllegalArgumentException("Not a valid Entity string: " + entity);
    }

    // Example: for PlayerEntity{a=1, b={c=2, d=3}, e=null} the loop yields the tokens "a=1",
    // "b={c=2, d=3}" and "e=null", because the comma inside the nested braces is seen at depth 1.
    String content = entity.substring(firstBrace + 1, lastBrace);
    List<String> tokens = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    int braceDepth = 0; // 记录花括号嵌套深度

    // 遍历 content，在 braceDepth == 0 且遇到逗号时，才视为一个新 token 的结束
    for (int i = 0; i < content.length(); i++) {
      char c = content.charAt(i);
      if (c == '{') {
        braceDepth++;
        cur.append(c);
      } else if (c == '}') {
        braceDepth--;
        cur.append(c);
      } else if (c == ',' && braceDepth == 0) {
        // 嵌在最外层，且逗号确实是顶层分隔符，结束当前 token
        tokens.add(cur.toString().trim());
        cur.setLength(0);
      } else {
        cur.append(c);
      }
    }
    // 最后一个 token
    if (cur.length() > 0) {
      // The last token is added only if it is not empty, so an empty body such as Entity{} gives
      // an empty JSONObject.
      tokens.add(cur.toString().trim());
    }

    JSONObject result = new JSONObject();
    try {
      for (String token : tokens) {
        // 只在第一个 '=' 处拆分，value 部分即便里面有 '='，也不会被再次拆掉
        String[] kv = token.split("=", 2);
        // A token without '=', such as "flag", maps its whole text to JSONObject.NULL.
        String key = kv[0];
        Object value = (kv.length > 1 ? kv[1] : JSONObject.NULL);

        // Only the literal text null becomes JSON null; every other value, nested braces included,
        // stays a string, e.g. b maps to "{c=2, d=3}".
        if ("null".equals(value)) {
          result.put(key, JSONObject.NULL);
          continue;
        }

        // 直接 put 字符串值
        result.put(key, value);
      }
    } catch (JSONException e) {
      // On a JSONException the partial result is dropped and an empty object is returned.
      return new JSONObject();
    }
    return result;
  }

  // 将 Player 的字符串形式转换为格式化的 JSON 字符串
  private String parseToJsonString(String player) {
    try {
      // 截取大括号内部内容
      int start = player.indexOf('{');
      int end = player.lastIndexOf('}');
      String content = player.substring(start + 1, end);

      // 按逗号+空格分割（也可用更复杂的正则逐项匹配）
      String[] items = content.split(", (?=[A-Za-z])");
      // Items come from splitting at a comma and space followed by a letter, so "a=1, b=x, 2"
      // yields "a=1" and "b=x, 2"; each item then splits at its first '=', as in
      // parsePlayerEntity.
      JSONObject json = new JSONObject();
      for (String item : items) {
        String[] kv = item.split("=", 2);
        json.put(kv[0], kv.length > 1 ? kv[1] : JSONObject.NULL);
      }
      // 将 JSON 字符串输出
      String jsonString = json.toString(2);
      Log.i("PlayerJson", jsonString);

      return jsonString;
    } catch (JSONException e) {
      // On a JSONException the original text is returned unchanged.
      return player;
    }
  }

}
