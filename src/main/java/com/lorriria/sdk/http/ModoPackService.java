package com.lorriria.sdk.http;

import com.lorriria.sdk.bean.TrackCallBackBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 接口信息
 */
public interface ModoPackService {

    /**
     * 埋点事件上传
     *
     * @return 上报结果
     */
    @Headers("Content-Type:application/json; charset=utf-8")
    @POST("modo/api/reportNativeEvent")
    Call<TrackCallBackBean> track(@Body Map<String, Object> params);
}
