/*
 * Issues init-time requests through the ModoLoginHttp singleton using the stored context.
 * queryConfi reports to ModoConfigCallback and calls success only on HTTP 200 with a non-null
 * body. Other replies call failed with a message. addRole and deviceActive only log their outcome
 * and never touch the callback.
 */
package com.lorriria.sdk.presenter;

import android.content.Context;

import com.lorriria.driverlibrary.bean.ModoConfigBean;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.lorriria.sdk.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * modo初始化
 *
 */

public class ModoInitPresenter {

    private final String TAG = "ModoInitPresenter.class";

    private Context mContext;
    private final ModoConfigCallback mModoInitCallback;

    public ModoInitPresenter(Context context, ModoConfigCallback modoInitCallback) {
        this.mModoInitCallback = modoInitCallback;
        mContext = context;
    }


    public void queryConfi(String area) {
        ModoLoginHttp.getInstance().queryConfigRN(mContext, area, new Callback<ModoConfigBean>() {
            @Override
            public void onResponse(Call<ModoConfigBean> call, Response<ModoConfigBean> response) {
                // A non-200 reply reports the HTTP reason phrase as the error.
                if (200 == response.code()) {
                    ModoConfigBean body = response.body();
                    // A 200 reply with an empty body gets a fixed message instead of a config.
                    if (body != null ) {
                        if (mModoInitCallback != null) {
                            mModoInitCallback.success(body);
                        }
                    }else {
                        if (mModoInitCallback != null) {
                            mModoInitCallback.failed("init失败,请求配置参数返回为空");
                        }
                    }
                } else {
                    if (mModoInitCallback != null) {
                        mModoInitCallback.failed(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ModoConfigBean> call, Throwable t) {
                // With a null throwable no callback is made at all.
                if (t != null) {
                    if (mModoInitCallback != null) {
                        mModoInitCallback.failed(t.getMessage());
                    }

                }
            }
        });
    }


    public void addRole(String area,String userToken,String modocuid,int serverId,String roleId){
        // The HTTP call takes serverId before modocuid, the reverse of this method's own parameter
        // order.
        ModoLoginHttp.getInstance().addRoleRN(mContext, area, userToken, serverId, modocuid, roleId, new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                // Retrofit calls onResponse for any HTTP reply, error statuses included, so this
                // logs whenever the server answered.
                LogUtil.i(TAG,"上传角色成功");
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                LogUtil.i(TAG,"上传角色失败");
            }
        });
    }

    public void deviceActive(String area,int activeCode,String androidId){
        ModoLoginHttp.getInstance().deviceActiveRN(mContext,area,activeCode,androidId, new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                LogUtil.i(TAG,"device active post success");
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                LogUtil.e(TAG,"device active post failed");
            }
        });
    }

    /**
     * Receives the result of queryConfi: either the config or an error message.
     */
    public interface ModoConfigCallback {
        void success(ModoConfigBean modoConfigBean);
        void failed(String errorMessage);
    }
}
