/*
 * Runs an OAuth 2.0 authorization-code login with PKCE against X (Twitter) through the system
 * browser and reports the outcome through one stored callback. login reads the client ID and
 * redirect URI from string resources, startTwitterLogin creates the verifier, challenge and state
 * and opens the authorize URL, and the ON_NEW_INTENT listener from onInit passes any intent whose
 * data starts with the redirect URI to handleAuthCallback. That method checks the returned
 * parameters, then exchangeTokenForAccessToken and getUserInfo chain asynchronous HTTP calls
 * before the callback receives a TwitterUser and the app is brought back to the front. All flow
 * state lives in static fields, so a second login overwrites the verifier, state and callback of
 * the first.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.modolibrary.R;
import com.safedk.android.utils.Logger;

/**
 * Twitter OAuth 2.0 登录适配器
 * 
 * 授权流程：
 * 1. 生成授权URL并打开
 * 2. 用户在浏览器中授权
 * 3. 回调到App，获取授权码
 * 4. 使用授权码交换access token
 * 5. 使用access token获取用户信息
 */
public class PluginAdapter_login_twitter extends PluginAdapter_login_base {

    private static final String TAG = "PluginAdapter_twitter";
    
    /* OAuth 2.0 Authorization URL */
    private static final String AUTHORIZE_URL = "https://x.com/i/oauth2/authorize";
    
    /* Redirect URI for OAuth callback */
    private static String mRedirectUri;
    
    /* Client ID for accessing Twitter API using the app */
    private static String mClientId;
    
    /* Code verifier for OAuth 2.0 PKCE */
    private static String mCodeVerifier;
    
    /* State parameter for CSRF protection */
    private static String mState;
    
    /* Login activity */
    private static Activity mLoginActivity;
    
    /* Login callback */
    private static Callback<Plugin_login.Result_login> mLoginCallback;
    
    /* Scope for authorization */
    private static final String SCOPE = "tweet.read users.read offline.access";
    
    /* Code challenge method */
    private static final String CODE_CHALLENGE_METHOD = "S256";

    /**
     * classPath2CheckEnabled is left null, so no SDK class is named for this adapter; login is the
     * only API it registers.
     */
    public PluginAdapter_login_twitter() {
        classPath2CheckEnabled = null;
        name = "twitter";
        version = "2.0.0";
        apiList.add("login");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        Log.i(TAG, "twitter OAuth 2.0 onInit");
        // The listener stays registered for the adapter's lifetime and ignores every intent until
        // a login has set mRedirectUri; a prefix match rather than equality is needed because the
        // returning URI carries code, state or error as query parameters.
        Core.emitter.on(Core.ON_NEW_INTENT, new Emitter.Listener<Core.Data_new_intent>() {
            @Override
            public void onEvent(String event, Core.Data_new_intent data, Emitter emitter) {
                Uri uri = data.intent == null ? null : data.intent.getData();
                if (uri != null && mRedirectUri != null && uri.toString().startsWith(mRedirectUri)) handleAuthCallback(uri);
            }
        });
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // Origin codes map to message keys; login and startTwitterLogin translate 10003 through
        // getSubMsgCodeByOriginCode, while the static handlers further down pass key strings such
        // as twitter_login_error directly.
        mDefaultMsg.put(10001, "twitter_not_install");
        mDefaultMsg.put(10003, "twitter_login_error");
        mDefaultMsg.put(10004, "get_twitter_info_error");
        mDefaultMsg.put(10005, "twitter_auth_cancelled");
        mDefaultMsg.put(10006, "twitter_code_expired");
    }

    public void login(Activity loginActivity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        // The callback and activity are stored before any validation so that every failure path
        // below, the catch included, reports through the same callback.
        mLoginCallback = callback;
        mLoginActivity = loginActivity;
        
        try {
            // 从资源中获取应用凭据
            mClientId = loginActivity.getResources().getString(R.string.twitter_client_id);
            mRedirectUri = loginActivity.getResources().getString(R.string.twitter_callback_uri);
            
            // Logs at most the first 10 characters plus an ellipsis; a 4-character ID would be
            // logged whole, followed by the ellipsis.
            Log.i(TAG, "读取到的Client ID: " + (mClientId != null ? mClientId.substring(0, Math.min(10, mClientId.length())) + "..." : "null"));
            
            // An empty client ID or redirect URI ends the attempt with origin code 10003 before
            // anything is generated or launched.
            if (mClientId == null || mClientId.isEmpty()) {
                Log.e(TAG, "Client ID未配置");
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003), "Client ID未配置"));
                }
                return;
            }
            
            if (mRedirectUri == null || mRedirectUri.isEmpty()) {
                Log.e(TAG, "mRedirectUri未配置");
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003), "mRedirectUri未配置"));
                }
                return;
            }
            
            Log.i(TAG, "开始Twitter OAuth 2.0登录流程, Client ID长度: " + mClientId.length());
            
            // 开始登录流程
            startTwitterLogin(loginActivity);
            
        } catch (Exception e) {
            Log.e(TAG, "登录初始化失败: " + e.getMessage());
            e.printStackTrace();
            if (mLoginCallback != null) {
                mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003), e.getMessage()));
            }
        }
    }
    
    /**
     * 开始Twitter OAuth 2.0登录流程
     * 生成授权URL并打开浏览器授权
     */
    private void startTwitterLogin(Activity activity) {
        try {
            // IDs shorter than 20 characters are rejected as malformed, so a 19-character resource
            // value fails here even though login accepted it as non-empty.
            if (mClientId == null || mClientId.length() < 20) {
                Log.e(TAG, "Client ID格式可能不正确，长度: " + (mClientId != null ? mClientId.length() : 0));
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003), "Client ID格式不正确，请检查配置"));
                }
                return;
            }
            
            // 生成PKCE code verifier和challenge
            mCodeVerifier = TwitterOAuth2Utils.generateCodeVerifier();
            // The verifier stays in a static field because the token exchange must send it back
            // later; only the S256 challenge derived from it goes into the URL, and the fresh
            // state created next is what handleAuthCallback compares against.
            String codeChallenge = TwitterOAuth2Utils.generateCodeChallenge(mCodeVerifier);
            
            // 生成state参数用于CSRF保护
            mState = TwitterOAuth2Utils.generateState();
            
            // 打印授权参数信息
            Log.i(TAG, "=== Twitter OAuth 2.0 授权参数 ===");
            Log.i(TAG, "Client ID: " + mClientId.substring(0, Math.min(20, mClientId.length())) + "...");
            Log.i(TAG, "Redirect URI: " + mRedirectUri);
            Log.i(TAG, "Scope: " + SCOPE);
            Log.i(TAG, "State: " + mState);
            Log.i(TAG, "Code Challenge Method: " + CODE_CHALLENGE_METHOD);
            
            // 构建OAuth 2.0授权URL
            Uri authUri = Uri.parse(AUTHORIZE_URL)
                .buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", mClientId)
                .appendQueryParameter("redirect_uri", mRedirectUri)
                .appendQueryParameter("scope", SCOPE)
                .appendQueryParameter("state", mState)
                .appendQueryParameter("code_challenge", codeChallenge)
                .appendQueryParameter("code_challenge_method", CODE_CHALLENGE_METHOD)
                .build();
            
            // 打印完整的授权URL（隐藏敏感信息）
            String displayUrl = authUri.toString()
                .replace(mCodeVerifier, "***")  // 隐藏code_verifier
                .replace(codeChallenge, "***"); // 隐藏code_challenge
            // The challenge string is replaced with *** before the authorize URL is written to the
            // log.
            Log.i(TAG, "完整授权URL: " + displayUrl);
            
            // 打印配置验证信息
            Log.i(TAG, "=== 配置验证 ===");
            Log.i(TAG, "Client ID 长度: " + mClientId.length() + " (应该是34)");
            Log.i(TAG, "Client ID 格式: " + (mClientId.contains(":") ? "正确(包含:)" : "可能不正确"));
            Log.i(TAG, "Redirect URI: " + mRedirectUri);
            Log.i(TAG, "请确保在 X Developer Portal 中配置的 Callback URL 完全匹配: " + mRedirectUri);
            
            // 验证 redirect URI 格式
            if (mRedirectUri != null) {
                // This only classifies and logs the redirect URI; no branch returns, so a URI
                // flagged as malformed still reaches the browser.
                if (mRedirectUri.startsWith("http://") || mRedirectUri.startsWith("https://")) {
                    Log.i(TAG, "使用 HTTP/HTTPS 类型的 redirect URI");
                } else if (mRedirectUri.contains("://")) {
                    Log.i(TAG, "使用 scheme 类型的 redirect URI: " + mRedirectUri);
                    Log.i(TAG, "请确保 AndroidManifest.xml 中 AuthCallbackActivity 配置了对应的 scheme");
                } else {
                    Log.w(TAG, "Redirect URI 格式可能不正确: " + mRedirectUri);
                }
            }
            
            // 使用浏览器打开授权URL
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(authUri);
            // CATEGORY_BROWSABLE limits resolution to activities that accept browsable links, and
            // FLAG_ACTIVITY_NEW_TASK gives the browser its own task; the result returns later as a
            // new intent, not through onActivityResult.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // Returns right after the launch; the callback is completed later from
            // handleAuthCallback or the HTTP callbacks.
            safedk_Activity_startActivity(activity, intent);

        } catch (Exception e) {
            // Failures in generating PKCE values or starting the activity, such as no browser to
            // handle the intent, are reported with origin code 10003.
            Log.e(TAG, "启动登录失败: " + e.getMessage());
            e.printStackTrace();
            if (mLoginCallback != null) {
                mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10003), e.getMessage()));
            }
        }
    }
    
    /**
     * 处理授权回调
     */
    public static void handleAuthCallback(Uri uri) {
        Log.i(TAG, "处理授权回调");
        
        // A null URI is treated as a cancelled authorization; the onInit listener never passes
        // null, because it checks the URI first.
        if (uri == null) {
            Log.e(TAG, "回调URI为空，用户可能取消了授权");
            if (mLoginCallback != null) {
                mLoginCallback.fail(new Msg_login("twitter_auth_cancelled", "用户取消了授权"));
            }
            return;
        }
        
        try {
            // 检查授权码
            String code = uri.getQueryParameter("code");
            String state = uri.getQueryParameter("state");
            String error = uri.getQueryParameter("error");
            String errorDescription = uri.getQueryParameter("error_description");
            
            // Checks run in the order error, code, state, verifier, so an error parameter wins
            // even when a code is also present; its description is preferred over the bare error
            // value as the message.
            if (error != null) {
                // 处理授权错误
                Log.e(TAG, "授权错误: " + error + ", " + errorDescription);
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login("twitter_login_error", errorDescription != null ? errorDescription : error));
                }
                return;
            }
            
            if (code == null || code.isEmpty()) {
                Log.e(TAG, "授权码为空");
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login("twitter_login_error", "授权码为空"));
                }
                return;
            }
            
            // 验证state参数
            if (mState == null || !mState.equals(state)) {
                // Reached when no login in this process has set mState or the returned state
                // differs, for example a redirect from an earlier attempt after a newer one
                // regenerated mState.
                Log.e(TAG, "State验证失败，可能存在CSRF攻击");
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login("twitter_login_error", "State验证失败"));
                }
                return;
            }
            
            // The exchange cannot proceed without the verifier that matches the challenge sent in
            // the authorize URL.
            if (mCodeVerifier == null || mCodeVerifier.isEmpty()) {
                Log.e(TAG, "Code verifier为空");
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login("twitter_login_error", "Code verifier为空"));
                }
                return;
            }
            
            Log.i(TAG, "获取到授权码，开始交换token");
            
            // 交换access token
            exchangeTokenForAccessToken(code);
            
        } catch (Exception e) {
            Log.e(TAG, "处理回调异常: " + e.getMessage());
            e.printStackTrace();
            if (mLoginCallback != null) {
                mLoginCallback.fail(new Msg_login("twitter_login_error", e.getMessage()));
            }
        }
    }
    
    /**
     * 使用授权码交换access token
     */
    private static void exchangeTokenForAccessToken(String code) {
        // The redirect URI sent here comes from the same mRedirectUri used in the authorize URL,
        // and OAuth requires the two to match. On success only the access and refresh tokens move
        // on; token type and expiry are dropped.
        TwitterOAuth2HttpClient.exchangeToken(code, mCodeVerifier, mClientId, mRedirectUri, new TwitterOAuth2HttpClient.TokenCallback() {
            @Override
            public void onSuccess(String accessToken, String refreshToken, String tokenType, long expiresIn) {
                Log.i(TAG, "Token交换成功，获取用户信息");
                // 获取用户信息
                PluginAdapter_login_twitter.getUserInfo(accessToken, refreshToken);
            }
            
            @Override
            public void onError(String error, String errorDescription) {
                Log.e(TAG, "Token交换失败: " + error + ", " + errorDescription);
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login("twitter_login_error", errorDescription != null ? errorDescription : error));
                }
            }
        });
    }
    
    /**
     * 获取用户信息
     */
    private static void getUserInfo(String accessToken, String refreshToken) {
        TwitterOAuth2HttpClient.getUserInfo(accessToken, new TwitterOAuth2HttpClient.UserInfoCallback() {
            @Override
            public void onSuccess(String userInfoJson) {
                try {
                    Log.i(TAG, "获取用户信息成功: " + userInfoJson);
                    // A non-object response or a data field that is not an object throws and is
                    // reported as get_twitter_info_error; a missing data field leaves all profile
                    // fields null but still counts as success.
                    JsonObject jsonObject = JsonParser.parseString(userInfoJson).getAsJsonObject();
                    
                    // 解析用户数据对象
                    JsonObject dataObject = jsonObject.getAsJsonObject("data");
                    
                    // 创建Twitter用户对象
                    TwitterUser twitterUser = new TwitterUser();
                    twitterUser.accessToken = accessToken;
                    twitterUser.refreshToken = refreshToken;
                    
                    if (dataObject != null) {
                        if (dataObject.has("id")) {
                            twitterUser.userId = dataObject.get("id").getAsString();
                        }
                        if (dataObject.has("username")) {
                            twitterUser.nickname = dataObject.get("username").getAsString();
                        }
                        if (dataObject.has("name")) {
                            twitterUser.displayName = dataObject.get("name").getAsString();
                        }
                        if (dataObject.has("profile_image_url")) {
                            twitterUser.headUrl = dataObject.get("profile_image_url").getAsString();
                        }
                    }
                    
                    // twitterId receives the app's client ID, not the account ID, which is in
                    // userId.
                    twitterUser.twitterId = mClientId;
                    
                    Log.i(TAG, "Twitter用户信息: userId=" + twitterUser.userId + ", nickname=" + twitterUser.nickname);
                    
                    // 回调登录成功
                    if (mLoginCallback != null) {
                        // Success is reported before the app is brought forward, so a failure in
                        // bringAppToForeground is only logged and cannot change the result.
                        mLoginCallback.success(new Plugin_login.Result_login(twitterUser));
                    }
                    
                    // 将app带回前台
                    bringAppToForeground();
                    
                } catch (Exception e) {
                    Log.e(TAG, "解析用户信息失败: " + e.getMessage());
                    e.printStackTrace();
                    if (mLoginCallback != null) {
                        mLoginCallback.fail(new Msg_login("get_twitter_info_error", e.getMessage()));
                    }
                }
            }
            
            @Override
            public void onError(String error, String errorDescription) {
                Log.e(TAG, "获取用户信息失败: " + error + ", " + errorDescription);
                if (mLoginCallback != null) {
                    mLoginCallback.fail(new Msg_login("get_twitter_info_error", errorDescription != null ? errorDescription : error));
                }
            }
        });
    }
    
    /**
     * 将app带回前台
     */
    private static void bringAppToForeground() {
        try {
            Context context = null;
            
            // 优先使用mLoginActivity，如果为null则使用Core.getAppContext()
            if (mLoginActivity != null && !mLoginActivity.isFinishing()) {
                context = mLoginActivity;
            } else if (Core.getAppContext() != null) {
                context = Core.getAppContext();
            }
            
            if (context != null) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    // NEW_TASK is needed to start from the application context, and with CLEAR_TOP
                    // the existing task comes forward with any activities above the launcher
                    // activity cleared.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    safedk_Context_startActivity(context, intent);
                    Log.i(TAG, "成功将app带回前台");
                } else {
                    Log.e(TAG, "无法获取应用启动Intent");
                }
            } else {
                Log.e(TAG, "无法获取Context，无法将app带回前台");
            }
        } catch (Exception e) {
            Log.e(TAG, "将app带回前台失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Both wrappers log a trace line and return silently on a null intent before starting the
     * activity.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
    
    /**
     * Empty because the authorization result arrives as a new intent handled by the listener from
     * onInit.
     */
    @Override
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Twitter OAuth 2.0 不需要特殊的activity result处理
    }

    /**
     * Twitter用户信息结构体
     */
    public static class TwitterUser {
        /**
         * getUserInfo fills the tokens, userId, nickname from username, displayName and headUrl;
         * twitterSecret, clientId and authTokenSecret are not set by this adapter.
         */
        public String accessToken;
        public String refreshToken;
        public String twitterId;
        public String twitterSecret;
        public String displayName;
        public String nickname;
        public String headUrl;
        public String clientId;
        public String userId;
        public String authTokenSecret;
    }
}
