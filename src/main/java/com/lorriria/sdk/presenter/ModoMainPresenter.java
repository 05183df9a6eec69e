/*
 * Drives the login screen. Each login method shows loading through ModoMainCallback, calls a
 * ModoLoginHttp endpoint, and on a reply routes to a provider-specific success method or to
 * loginFail before dismissing loading. A reply counts as success only when it is HTTP 200 with a
 * non-null body whose isSuccess is true; otherwise the error text is the body's msg or else the
 * HTTP reason. getFbInfo only starts Facebook SDK login, and its token has to come back through
 * fbLogin.
 */
package com.lorriria.sdk.presenter;

import android.app.Activity;
import android.content.Context;

import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.http.ModoLoginHttp;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * modo主
 *
 */

public class ModoMainPresenter {
    private final String TAG = "ModoMainPresenter.class";

    private Context mContext;
    /**
     * May be null; every use checks it first, so a null callback makes the presenter silent.
     */
    private final ModoMainCallback mCallback;


    public ModoMainPresenter(Context context, ModoMainCallback modoMaincallback) {
        mCallback = modoMaincallback;
        mContext = context;
    }

    /**
     * 游客登录
     */
    public void anonymous(Context context, String area) {
        // Loading is shown before the request, and every path of the reply then calls
        // closeLoading, so the two stay paired.
        loading();
        // This login uses the context argument; the other requests use mContext.
        ModoLoginHttp.getInstance().anonymous(context, area, new Callback<ModoBaseJson<ModoUserinfo>>() {
            @Override
            public void onResponse(Call<ModoBaseJson<ModoUserinfo>> call, Response<ModoBaseJson<ModoUserinfo>> response) {
                if (200 == response.code()) {
                    ModoBaseJson<ModoUserinfo> body = response.body();
                    if (body != null && body.isSuccess()) {
                        ModoUserinfo userinfo = body.getData();
                        success(userinfo);
                    } else {
                        // A body that says failure gives the server's msg; a missing body falls
                        // back to the HTTP reason.
                        failed(body != null ? body.getMsg() : response.message());
                    }

                } else {
                    failed(response.message());
                }
                // Loading closes after the success or failure callback, so the listener sees the
                // result while loading is still shown.
                closeLoading();
            }

            @Override
            public void onFailure(Call<ModoBaseJson<ModoUserinfo>> call, Throwable t) {
                // With a null throwable loginFail is skipped, but loading is still dismissed.
                if (t != null) {
                    failed(t.getMessage());
                }
                closeLoading();
            }
        });
    }

    /**
     * 设置fb登录参数
     */
    public void getFbInfo(Activity activity){
        // NATIVE_ONLY allows login only through the installed Facebook app.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_ONLY);
        // Asks for profile and email; this class holds no Facebook result handler, so the token
        // has to be passed to fbLogin.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }


    /**
     * wx登录
     */
    public void wxLogin(String appId, String code, String openid, String access_token, String refresh_token, String unionid) {
        loading();
        ModoLoginHttp.getInstance().wxLogin(mContext, appId, code, openid, access_token, refresh_token, unionid, new Callback<ModoBaseJson<ModoUserinfo>>() {
            @Override
            public void onResponse(Call<ModoBaseJson<ModoUserinfo>> call, Response<ModoBaseJson<ModoUserinfo>> response) {
                if (200 == response.code()) {
                    ModoBaseJson<ModoUserinfo> body = response.body();
                    if (body != null && body.isSuccess()) {
                        ModoUserinfo userinfo = response.body().getData();
                        wxSuccess(userinfo);
                    } else {
                        failed(body != null ? body.getMsg() : response.message());
                    }
                } else {
                    failed(response.message());
                }
                closeLoading();
            }

            @Override
            public void onFailure(Call<ModoBaseJson<ModoUserinfo>> call, Throwable t) {
                if (t != null) {
                    failed(t.getMessage());
                }
                closeLoading();
            }
        });
    }


    /**
     * facebook登录
     */
    public void fbLogin(String fbToken, String fbId, String fbEmail) {
        loading();
        // The app id comes from ModoUtil, and unlike the google login no area is sent.
        ModoLoginHttp.getInstance().fbLogin(mContext, ModoUtil.getAppid(), fbToken, fbId, fbEmail, new Callback<ModoBaseJson<ModoUserinfo>>() {
            @Override
            public void onResponse(Call<ModoBaseJson<ModoUserinfo>> call, Response<ModoBaseJson<ModoUserinfo>> response) {
                if (response.code() == 200) {
                    ModoBaseJson<ModoUserinfo> body = response.body();
                    if (body != null && body.isSuccess()) {
                        ModoUserinfo data = response.body().getData();
                        fbSuccess(data);
                    } else {
                        failed(body != null ? body.getMsg() : response.message());
                    }
                } else {
                    failed(response.message());
                }
                closeLoading();
            }

            @Override
            public void onFailure(Call<ModoBaseJson<ModoUserinfo>> call, Throwable t) {
                if (t != null) {
                    failed(t.getMessage());
                }
                closeLoading();
            }
        });
    }

    /**
     * google登录
     */
    public void googleLogin(String area, String googleIdToken, String ggId, String ggEmail,
                            String ggNickName) {
        loading();
        ModoLoginHttp.getInstance().googleLogin(mContext, area, googleIdToken, ggId, ggEmail, ggNickName,
                new Callback<ModoBaseJson<ModoUserinfo>>() {
                    @Override
                    public void onResponse(Call<ModoBaseJson<ModoUserinfo>> call, Response<ModoBaseJson<ModoUserinfo>> response) {
                        if (200 == response.code()) {
                            ModoBaseJson<ModoUserinfo> body = response.body();
                            if (body != null && body.isSuccess()) {
                                ModoUserinfo userinfo = response.body().getData();
                                // Google success calls the callback directly rather than through a
                                // helper, with the same null check.
                                if (mCallback != null) {
                                    mCallback.ggLoginSuccess(userinfo);
                                }
                            } else {
                                failed(body != null ? body.getMsg() : response.message());
                            }

                        } else {
                            failed(response.message());
                        }
                        closeLoading();
                    }

                    @Override
                    public void onFailure(Call<ModoBaseJson<ModoUserinfo>> call, Throwable t) {
                        // Here loading is closed before failed runs, the reverse of the order in
                        // onResponse.
                        closeLoading();
                        if (t != null) {
                            failed(t.getMessage());
                        }
                    }
                });
    }

    /**
     * 上传设备信息
     */
    public void postDevice(String area, String adid, int adversion, String admodel,
                           String adrelease) {
        // Shows loading like the logins do, but reports no result for any HTTP reply.
        loading();
        ModoLoginHttp.getInstance().postDeviceRN(mContext, area, adid, adversion, admodel,
                adrelease,
                new Callback<ModoBaseJson>() {
                    @Override
                    public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                        // Every HTTP reply, error statuses included, only closes loading.
                        closeLoading();
                    }

                    @Override
                    public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                        closeLoading();
                        if (t != null) {
                            // A network failure is reported through loginFail even though this is
                            // not a login.
                            failed(t.getMessage());
                        }
                    }
                });
    }

    /**
     * 游客登录成功
     */
    private void success(ModoUserinfo userinfo) {
        if (mCallback != null) {
            mCallback.anonymousSuccess(userinfo);
        }
    }

    /**
     * 微信登录成功
     */
    private void wxSuccess(ModoUserinfo userinfo) {
        if (mCallback != null) {
            mCallback.wxLoginSuccess(userinfo);
        }
    }

    /**
     * facebook登录成功
     */
    private void fbSuccess(ModoUserinfo userinfo) {
        if (mCallback != null) {
            mCallback.fbLoginSuccess(userinfo);
        }
    }

    /**
     * 失败提示
     */
    private void failed(String message) {
        // The message can be null, for example when a throwable has no message.
        if (mCallback != null) {
            mCallback.loginFail(message);
        }
    }

    /**
     * 显示对话框
     */
    private void loading() {
        if (mCallback != null) {
            mCallback.showLoading();
        }
    }

    /**
     * 关闭对话框
     */
    private void closeLoading() {
        if (mCallback != null) {
            mCallback.dismissLoading();
        }
    }

    /**
     * Implemented by the screen: one success method per provider, one failure method, and
     * showLoading and dismissLoading, which are called in pairs around each request.
     */
    public interface ModoMainCallback {
        void anonymousSuccess(ModoUserinfo userinfo);

        void wxLoginSuccess(ModoUserinfo userinfo);

        void fbLoginSuccess(ModoUserinfo userinfo);

        void ggLoginSuccess(ModoUserinfo userinfo);

        void loginFail(String error);

        void showLoading();

        void dismissLoading();
    }
}
