package com.lorriria.sdk.presenter;

import android.content.Context;

import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.http.ModoLoginHttp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account/password login of the native form: the request goes to the account login service; a
 * successful answer (status 1) hands on its user, anything else its message or the failure text.
 * The account service takes no device id, so the one the form passes is not sent.
 */
public class ModoLoginPresenter {

    public interface ModoLoginCallback {
        void showLoading();

        void dismissLoading();

        void loginSuccess(ModoUserinfo userinfo);

        void loginFail(String errorMsg);

        void showMes(String msg);
    }

    private final ModoLoginCallback mCallback;

    public ModoLoginPresenter(ModoLoginCallback callback) {
        mCallback = callback;
    }

    public void modoLogin(Context context, String account, String password, String appId, String deviceId) {
        mCallback.showLoading();
        ModoLoginHttp.getInstance().loginByAccount(context, appId, password, account, "",
                new Callback<ModoBaseJson<ModoUserinfo>>() {
                    @Override
                    public void onResponse(Call<ModoBaseJson<ModoUserinfo>> call, Response<ModoBaseJson<ModoUserinfo>> response) {
                        mCallback.dismissLoading();
                        ModoBaseJson<ModoUserinfo> body = response.body();
                        if (body != null && body.getCode() != null && body.isSuccess()) {
                            mCallback.loginSuccess(body.getData());
                        } else {
                            mCallback.loginFail(body == null ? response.message() : body.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Call<ModoBaseJson<ModoUserinfo>> call, Throwable t) {
                        mCallback.dismissLoading();
                        mCallback.loginFail(t.getMessage());
                    }
                });
    }
}
