package com.lorriria.sdk.postLog;

import com.lorriria.sdk.bean.ModoBaseJson;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** Retrofit service of the client error log (the path of the tree's error-log report). */
public interface PostService {

    @POST("user/report/error/log")
    Call<ModoBaseJson> postLog(@Body RequestBody body);
}
