// Stand-in for the Aliyun number authentication SDK, one-click login (com.mobile.auth.gatewayauth), not served by the registry.
// There is no carrier network here: getLoginToken "shows" the auth page (each registered layout
// is inflated and handed to its delegate; the registered views are kept in viewConfigs) and then
// answers the token a test has set (setTestToken: code 600000) or fails with 600008 "no mobile
// network"; a click on a registered view is up to whoever clicks it (a test).
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhoneNumberAuthHelper {
    public static final String CODE_SUCCESS = "600000";
    public static final String CODE_NO_NETWORK = "600008";

    private static PhoneNumberAuthHelper instance;
    private static String testToken;

    private TokenResultListener authListener;
    private AuthUIControlClickListener uiClickListener;
    private String sdkInfo;
    private AuthUIConfig uiConfig;
    public final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    public final Map<String, AuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();
    /** The views inflated for the registered layouts by the last getLoginToken. */
    public final List<View> pageViews = new ArrayList<>();
    public boolean pageShown;

    /** Test hook: the token the carrier grants (null: no mobile network). */
    public static void setTestToken(String token) {
        testToken = token;
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.authListener = listener;
        return instance;
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthListener(TokenResultListener listener) {
        authListener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public AuthUIControlClickListener getUIClickListener() {
        return uiClickListener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public AuthUIConfig getAuthUIConfig() {
        return uiConfig;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void addAuthRegistViewConfig(String id, AuthRegisterViewConfig config) {
        viewConfigs.put(id, config);
    }

    public void removeAuthRegisterViewConfig() {
        viewConfigs.clear();
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        pageShown = false;
    }

    public void getLoginToken(Context context, int timeout) {
        pageShown = true;
        pageViews.clear();
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            View view = LayoutInflater.from(context).inflate(config.layoutId, null);
            pageViews.add(view);
            if (config.delegate != null) config.delegate.attach(view);
        }
        TokenResultListener listener = authListener;
        if (listener == null) return;
        JSONObject ret = new JSONObject();
        try {
            if (testToken != null) {
                listener.onTokenSuccess(ret.put("code", CODE_SUCCESS).put("msg", "success").put("token", testToken).toString());
            } else {
                listener.onTokenFailed(ret.put("code", CODE_NO_NETWORK).put("msg", "no mobile network").toString());
            }
        } catch (JSONException ignored) {
        }
    }
}
