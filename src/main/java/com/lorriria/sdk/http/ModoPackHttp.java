/*
 * Sends channel tracking events to the pack server. A single shared instance builds a Retrofit
 * client on the base URL from ModoUtil and rebuilds it, with its service, whenever that URL
 * changes. track merges device and session values from the TrackBean with the caller's params into
 * one map and posts it as JSON, passing the result to the caller's callback.
 */
package com.lorriria.sdk.http;

import android.content.Context;

import com.lorriria.sdk.bean.TrackBean;
import com.lorriria.sdk.bean.TrackCallBackBean;
import com.lorriria.sdk.contents.ModoUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * des: 渠道打点请求
 */
public class ModoPackHttp {
    /**
     * Holds the URL the current Retrofit was built with, so each call can detect a changed base
     * URL.
     */
    private static String baseUrl;
    private Retrofit mRetrofit;
    private static ModoPackHttp mInstance;
    private ModoPackService mModoPackService;
    private final String mPlatform = "Android";

    private ModoPackHttp() {
    }

    public static ModoPackHttp getInstance() {
        if (mInstance == null) {
            mInstance = new ModoPackHttp();
        }
        return mInstance;
    }

    private Retrofit getRetrofit(Context mContext) {
        // A null Retrofit is checked first, so baseUrl is only read once it has been set.
        if (mRetrofit == null || !baseUrl.equals(ModoUtil.getBasePackUrl())) {
            baseUrl = ModoUtil.getBasePackUrl();
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(BaseHttp.getPackOkHttpClient(mContext))
                    .build();
        }
        return mRetrofit;
    }

    private ModoPackService getService(Context mContext) {
        // This runs before getRetrofit updates baseUrl, so a changed URL gives a service made from
        // the rebuilt Retrofit.
        if (mModoPackService == null || !baseUrl.equals(ModoUtil.getBasePackUrl())) {
            mModoPackService = getRetrofit(mContext).create(ModoPackService.class);
        }
        return mModoPackService;
    }


    /**
     * 事件上报
     *
     * @param pkChannelTrackKey 渠道打点key
     * @param trackTime         事件时间
     * @param params            参数
     * @param mdgid             mdgid
     */
    public void track(Context mContext, String pkChannelTrackKey, long trackTime, Map<String, Object> params, String mdgid, Callback<TrackCallBackBean> callback) {
        TrackBean trackBean = ModoUtil.getTrackBean();
        Map<String, Object> dataList = new HashMap<>();
        dataList.put("session0",trackBean.getSession0());
        dataList.put("mdgid",mdgid);
        dataList.put("mode",trackBean.getMode());
        dataList.put("deviceId", trackBean.getDeviceId());
        dataList.put("packageName", trackBean.getPackageName());
        dataList.put("sign", trackBean.getSign(pkChannelTrackKey,trackTime));
        dataList.put("eventKey",pkChannelTrackKey);
        dataList.put("eventTime",trackTime);
        // Caller params go in last, so a key such as "sign" in params replaces the built-in value.
        dataList.putAll(params);
        getService(mContext).track(dataList)
                .enqueue(callback);
    }
}
