/*
 * Checks three endpoints as soon as the object is built and reports each result as an analytics
 * event. The constructor stores the AdjustUtil and fires three asynchronous GET requests through
 * the shared OkHttp client from BaseHttp. Each callback runs on an OkHttp worker thread. HTTP 200
 * maps to the matching enable event, and any other status or an IO failure maps to the disable
 * event. The constructor returns before any result arrives, and results can come back in any
 * order.
 */
package com.zaltebex.xtlq.gf.android.checkNetwork;

import com.zaltebex.xtlq.gf.android.adjust.AdjustUtil;
import com.zaltebex.xtlq.gf.android.http.BaseHttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class CheckInitHttp {

    private final String TAG = CheckInitHttp.class.getSimpleName();

    private String[] checkUrls = {"https://proxyapi.game.example/", "https://proxysdk.game.example/index.html","http://mirror.game.example/index-egret-google.html"};

    private boolean isNetEnable = true;

    private int mRequestTimes = 0;

    private CheckFinishCallback mCheckFinishCallback;

    /**
     * Must be non-null, because every callback uses it on a background thread.
     */
    private AdjustUtil mAdjustUtil;

    /**
     * The checks start here with no separate start call. Building a second instance sends every
     * check and event again.
     */
    public CheckInitHttp(AdjustUtil adjustUtil){
        mAdjustUtil = adjustUtil;
        checkEgretGoogle();
        checkModoCn();
        checkModoCnIndex();
    }

    private void checkEgretGoogle(){
        baseCheck(checkUrls[2], new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers DNS, connection and timeout failures, where no HTTP status exists.
                mAdjustUtil.egretGoogleDisable();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing first releases the connection; the status code is already parsed and
                // stays readable, and the body is never needed.
                response.close();
                // Only exactly 200 counts as reachable. For example, a 404 or 503 sends the
                // disable event.
                if(200 == response.code()){
                    mAdjustUtil.egretGoogleEnable();
                }else{
                    mAdjustUtil.egretGoogleDisable();
                }
            }
        });
    }

    private void checkModoCn(){
        baseCheck("https://api.game.example/", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mAdjustUtil.modoCnDisable();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if(200 == response.code()){
                    mAdjustUtil.modoCnEnable();
                }else{
                    mAdjustUtil.modoCnDisable();
                }
            }
        });
    }

    private void checkModoCnIndex(){
        baseCheck("https://sdk.game.example/index.html", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mAdjustUtil.modoCnIndexDisable();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                if(200 == response.code()){
                    mAdjustUtil.modoCnIndexEnable();
                }else{
                    mAdjustUtil.modoCnIndexDisable();
                }
            }
        });
    }

    /**
     * 基础方法
     * @param url
     */
    private void baseCheck(String url, Callback c) {
        // enqueue keeps the caller from blocking. OkHttp then calls either onFailure or onResponse
        // once for each request.
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = BaseHttp.getOkHttpClient().newCall(request);
        call.enqueue(c);
    }

    public interface CheckFinishCallback{
        /**
         * 回调网络是否可用
         * @param isNetEnable
         */
        void isNetEnable(boolean isNetEnable);

    }
}
