package com.lorriria.nt.ability.plugin.adpter.tiktok;

import android.app.Activity;
import android.text.TextUtils;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.plugin.login.Msg_login;
import com.lorriria.nt.ability.plugin.login.Plugin_login;
import com.lorriria.nt.ability.plugin.login.TwitterOAuth2Utils;
import com.tiktok.open.sdk.auth.AuthApi;

import java.util.HashMap;

/**
 * TikTok sign-in through the TikTok app (Open SDK authorisation with PKCE): the client key and
 * redirect uri come from the login options; the answer is {authCode, codeVerifier, scope}, the
 * pieces the game server exchanges for a token.
 */
public class Tiktok {
    private static final String SCOPE = "user.info.basic";

    public static void login(Activity activity, Plugin_login.Opt_login opt, Callback<Plugin_login.Result_login> callback) {
        if (TextUtils.isEmpty(opt.clientKey)) {
            callback.fail(new Msg_login("tiktok_login_error", "clientKey is empty"));
            return;
        }
        String codeVerifier = TwitterOAuth2Utils.generateCodeVerifier();
        AuthApi.AuthRequest request = new AuthApi.AuthRequest(opt.clientKey, SCOPE, opt.redirectUri, codeVerifier);
        new AuthApi(activity).authorize(request, response -> {
            if (response.errorCode != 0 || TextUtils.isEmpty(response.authCode)) {
                callback.fail(new Msg_login("tiktok_login_error", response.errorMsg));
                return;
            }
            HashMap<String, Object> data = new HashMap<>();
            data.put("authCode", response.authCode);
            data.put("codeVerifier", codeVerifier);
            data.put("scope", response.grantedPermissions);
            callback.success(new Plugin_login.Result_login(data));
        });
    }
}
