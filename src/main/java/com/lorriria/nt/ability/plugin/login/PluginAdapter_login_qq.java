/*
 * Adapts a QQ login helper to the plugin's login API, exposing login and userAgreed and forwarding
 * activity results to the helper. Every entry point lazily creates the QQ instance through doInit
 * while it is still null, and calls into it only if an instance was actually produced. Login
 * results come back asynchronously through QQ.LoginCallback and are relayed to the callback held
 * in the static mLoginCallback field, so onActivityResult must reach QQ for a login to complete.
 */
package com.lorriria.nt.ability.plugin.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorriria.core.Callback;
import com.lorriria.tencent.qq.QQ;
import com.lorriria.util.PhoneUtil;

import org.json.JSONObject;

public class PluginAdapter_login_qq extends PluginAdapter_login_base
{
    private QQ mQQ;
    /**
     * Static, so it is shared by every instance of this adapter; each login call overwrites it,
     * and any pending QQ result goes to the callback of the most recent caller.
     */
    private static Callback<Plugin_login.Result_login> mLoginCallback;

    public PluginAdapter_login_qq()
    {
        classPath2CheckEnabled = "com.lorriria.tencent.qq.QQ";
        stringXml2CheckEnabled = "tencent_qq_app_id";
        name = "qq";
        version = "1.0.1";
        apiList.add("login");
        apiList.add("userAgreed");
    }


    private void doInit(Context context)
    {
        mQQ = QQ.getInstance(context);
    }

    @Override
    protected void setDefaultMsg(Context context)
    {
        super.setDefaultMsg(context);
        mDefaultMsg.put(10001, "qq_not_install");
        mDefaultMsg.put(10002, "tencent_is_null_or_session_valid");
        mDefaultMsg.put(10003, "user_cancel");
        mDefaultMsg.put(10004, "tencent_login_error");
        mDefaultMsg.put(10005, "tencent_get_user_info_error");
    }

    public void login(Activity activity, Plugin_login.Opt_login params, Callback<Plugin_login.Result_login> callback)
    {
        // Stored before the install check because the not-installed failure below is also reported
        // through this field.
        mLoginCallback = callback;

        // 10001 is the only origin code raised directly in this class; the other codes registered
        // in setDefaultMsg are not referenced here.
        if (!PhoneUtil.checkApkExist(activity, "com.tencent.mobileqq"))
        {
            mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(10001)));
            return;
        }

        if (mQQ == null)
        {
            doInit(activity);
        }

        if (mQQ != null)
        {
            mQQ.login(activity, new QQ.LoginCallback()
            {
                @Override
                public void success(JSONObject object)
                {
                    if (mLoginCallback != null)
                    {
                        mLoginCallback.success(new Plugin_login.Result_login(object));
                    }
                }

                @Override
                public void failed(int code, String error)
                {
                    if (mLoginCallback != null)
                    {
                        mLoginCallback.fail(new Msg_login(getSubMsgCodeByOriginCode(code), error));
                    }
                }
            });
        }
    }

    /**
     * Reports success with value 1 on every call, whether or not a QQ instance could be created.
     */
    public void userAgreed(Activity activity, Plugin_login.Opt_userAgreed params, Callback<Plugin_login.Result_userAgreed> callback)
    {
        if (mQQ == null)
        {
            doInit(activity);
        }

        if (mQQ != null)
        {
            mQQ.userAgreed(activity);
        }

        callback.success(new Plugin_login.Result_userAgreed(1));
    }

    @Override
    protected void onActivityResult(Activity context, int requestCode, int resultCode, Intent data)
    {
        // Any exception from initialisation or from QQ's result handling is printed and swallowed,
        // so it never propagates to the caller.
        try
        {
            if (mQQ == null)
            {
                doInit(context);
            }

            if (mQQ != null)
            {
                mQQ.onActivityResult(context, requestCode, resultCode, data);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
