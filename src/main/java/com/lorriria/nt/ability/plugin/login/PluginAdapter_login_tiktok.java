/*
 * Exposes TikTok login: login checks that one of two TikTok app packages is installed and then
 * hands the params and callback on to Tiktok.login.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.adpter.tiktok.Tiktok;
import com.lorriria.nt.ability.plugin.basic.Plugin_basic;
import com.lorriria.util.PhoneUtil;

public class PluginAdapter_login_tiktok extends PluginAdapter<Plugin_basic> {

    public PluginAdapter_login_tiktok() {
        this.classPath2CheckEnabled = "com.tiktok.open.sdk.auth.AuthApi";
        this.name = "tiktok";
        this.version = "1.0.0";
        this.apiList.add("login");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(10001, "tiktok_not_install");
        mDefaultMsg.put(10002, "tiktok_login_error");
    }

    public void login(Activity context, Plugin_login.Opt_login params, Callback<Plugin_login.Result_login> callback) {
        // Either package name is enough; when neither is installed the failure uses origin code
        // 10001, and the 10002 entry is not referenced in this class.
        if (PhoneUtil.checkApkExist(context, "com.ss.android.ugc.trill") || PhoneUtil.checkApkExist(context, "com.zhiliaoapp.musically")) {
            Tiktok.login(context, params, callback);
        } else {
            callback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
        }
    }
}
