/*
 * Sends HTTP requests through one shared OkHttp client and reports each outcome to a
 * RequestCallback as either a body string or a failure message. Every method takes the lazily
 * built client from getOkHttpClient. The single-URL methods enqueue one call each. The POST
 * variant with a fallback also records report data and stores the answering host as the current
 * CDN. The list variant sends the same POST to several URLs at once, keeps the first successful
 * answer, cancels the rest, and fails only when every call has ended without success. Some paths
 * run callbacks on the OkHttp worker thread; others post them to the main thread.
 */
package com.lorriria.nt.ability.plugin.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorriria.nt.ability.plugin.bi_report.RequestReportMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FlowHttp {
    private static final String TAG = "FlowHttp";
    /**
     * Volatile so the double-checked locking below publishes a fully built client; without it
     * another thread could see a partly constructed instance.
     */
    private static volatile OkHttpClient sOkHttpClient;
    private static int reqNum = 0;

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from each building a client.
     */
    public static OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            synchronized (FlowHttp.class) {
                if (sOkHttpClient == null) {
                    // This interceptor forwards the request unchanged, so no headers are added to
                    // outgoing calls here.
                    Interceptor TokenInterceptor = chain -> chain.proceed(chain.request());
                    sOkHttpClient = new OkHttpClient.Builder()
                            //添加拦截器
                            .addInterceptor(TokenInterceptor)
                            //超时时间
                            .connectTimeout(5, TimeUnit.SECONDS)
                            //设置读取超时时间
                            .readTimeout(10, TimeUnit.SECONDS)
                            //设置写的超时时间
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .build();
                }
            }
        }
        return sOkHttpClient;
    }

    /**
     * Returns a modified copy of the request with four fixed header values, replacing any headers
     * of the same name, and with User-Agent removed; the request passed in is not changed.
     */
    public static Request addTokent(Request request) {
        return request.newBuilder()
                .header("accessToken", "needtoken")
                .header("referer", "needReferer")
                .header("timestamp", "token过期的时间")
                .header("nonce", "生成之后的签名")
                //去除系统User-Agent
                .removeHeader("User-Agent")
                .build();
    }
    
    //异步请求
    public static void okhttpRequest(String url, RequestCallback callback) {
        // No method is set on the builder, so this is a GET.
        Request request = new Request.Builder().url(url).build();
        Call initcall = FlowHttp.getOkHttpClient().newCall(request);
        initcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    // Runs on OkHttp's worker thread, not the main thread; a null exception is
                    // replaced by a fixed message.
                    callback.fail(e != null ? e.getMessage() : "network error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            String result = "";
                            if (response.body() != null) {
                                // An OkHttp body can be consumed only once, so it is read a single
                                // time here. A missing body yields an empty string rather than a
                                // failure.
                                result = response.body().string();
                            }
                            callback.success(result);
                        }
                        return;
                    }
                    if (callback != null) {
                        // For non-2xx codes the failure text is the response's string form, which
                        // includes the status code and URL, not the body.
                        callback.fail(response.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.fail(e.getMessage());
                    }
                } finally {
                    // Runs even after the early return above, so the connection is released on
                    // every path.
                    response.close();
                }
            }
        });
    }

    //异步请求 post提交
    public static void okhttpRequestPost(Context context, String url, RequestBody requestBody, RequestCallback callback) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Call initcall = FlowHttp.getOkHttpClient().newCall(request);
            initcall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Unlike okhttpRequest, this variant passes e.getMessage() as is and calls
                    // back on the worker thread.
                    failed(callback, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        final long resp_currentTime = System.currentTimeMillis();
                        if (response.isSuccessful()) {
                            // A null body would throw here; the catch below then reports it as a
                            // failure.
                            success(callback, response.body().string());
                            return;
                        }
                        failed(callback, response.toString());
                    } catch (Exception e) {
                        failed(callback, e.getMessage());
                    } finally {
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            // Catches errors thrown while building the request, such as a malformed URL, and
            // reports them synchronously on the caller's thread.
            failed(callback, e.getMessage());
        }
    }
    
    public static void okhttpRequestPost(Context context, String url, RequestBody requestBody
            , RequestCallback callback,RequestCallback fallbackCallback) {
        // Rejects a null context or an empty URL before any network work. The failure is posted to
        // the main thread, and the fallback callback is never used on this path.
        if (context == null || url == null || url.isEmpty()) {
            if (callback != null) {
                //创建一个与主线程关联的Handler
                new Handler(Looper.getMainLooper()).post(() -> callback.fail("Invalid context or URL"));
            }
            return;
        }
    
        try {
            Request request = new Request.Builder().url(url).post(requestBody).build();
            //记录请求开始时间戳
            final long reqNewStartTime = System.currentTimeMillis();
            //初始化OkHttp客户端并发送请求
            OkHttpClient client = FlowHttp.getOkHttpClient();
            Call call = client.newCall(request);
        
        
            //异步处理响应
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failed(callback, "Network Failure: " + e.getMessage(),fallbackCallback);
                }
            
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body is read into a string before the success post, so the
                            // posted lambda does not touch the response after the finally block
                            // closes it.
                            String responseBody = response.body() != null ? response.body().string() : "";
                        
                            //报表
                            RequestReportMgr.getInstance(context).addRequest(context, reqNewStartTime, request, response);
                            RequestReportMgr.getInstance(context).addNewRequest(context, reqNewStartTime, request, response);
                        
                            //获取正在使用的域名，更新最佳域名到SharedPreferences中
                            String currentCdn = "https://" + call.request().url().host();
                            BestCDNUtil.CURRENT_USING_CDN = currentCdn;
                            BestCDNUtil.setBestFullDomainBySP(context, currentCdn);

                            //在主线程中处理成功回调
                            new Handler(Looper.getMainLooper()).post(() -> success(callback, responseBody));
                            
                        } else {
                            // A non-2xx status is not reported and does not update the CDN; the
                            // callback or the fallback gets only the status code.
                            failed(callback, "HTTP Error: " + response.code(), fallbackCallback);
                        }
                    }catch (Exception e) {
                        failed(callback, "Exception: " + e.getMessage(),fallbackCallback);
                    } finally {
                        // The null check is defensive, since onResponse receives a non-null
                        // response.
                        if (response != null) {
                            response.close();
                        }
                    }
                }
            });
        } catch (Exception e) {
            failed(callback, "Request Exception: " + e.getMessage(),fallbackCallback);
        }
    }

    public static void okhttpRequestPostAsync(Context context, List<String> urls, RequestBody requestBody,
                                              RequestCallback callback) {
        // An empty or null list fails at once on the main thread, and nothing is enqueued.
        if (urls == null || urls.isEmpty()) {
            postMain(() -> {
                if (callback != null) callback.fail("URL list is empty.");
            });
            return;
        }

        // Single winner flag: whichever path first flips it from false to true (first success,
        // first processing exception, or the last failure) delivers the only callback. Every later
        // result is logged and reported but not passed to the callback.
        final AtomicBoolean isFirstResponseHandled = new AtomicBoolean(false);
        // Counts calls that have not finished. With 3 URLs it starts at 3, and every onFailure or
        // onResponse lowers it once. The call that brings it to 0 may fire the final failure if no
        // winner exists yet.
        final AtomicInteger remainingRequests = new AtomicInteger(urls.size());

        Log.d(TAG, "开始执行并发POST请求，URL数量: " + urls.size());

        final OkHttpClient client = FlowHttp.getOkHttpClient();

        // 用于在有需要时取消其他并发请求
        final List<Call> activeCalls = Collections.synchronizedList(new ArrayList<>(urls.size()));

        // 并发请求“开始时间”
        final long concurrentStart = System.currentTimeMillis();
        Log.d(TAG, "并发请求开始时间: " + concurrentStart);

        // 所有并发请求共用的回调
        Callback sharedCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also ends here, because OkHttp reports cancellation as an
                // IOException, so the calls cancelled by the winner still lower the counter.
                int left = remainingRequests.decrementAndGet();
                Log.d(TAG, call.request().url().toString() + " 请求失败，错误信息: " + e.getMessage());
                Log.d(TAG, call.request().url() + " 请求失败，剩余：" + left);
                // A failed call is reported with a null response, using the shared start time of
                // the whole batch.
                RequestReportMgr.getInstance(context).addNewRequest(context, concurrentStart, call.request(), null);
                // The error message given is that of the call that finished last, not the first
                // one.
                if (left <= 0) {
                    if (isFirstResponseHandled.compareAndSet(false, true)) {
                        postMain(() -> {
                            if (callback != null) callback.fail("All requests failed. Last error: " + e.getMessage());
                        });
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so it is consumed exactly once on
                    // every path.
                    String respBody = "";
                    if (response.body() != null) {
                        respBody = response.body().string();
                    }

                    if (response.isSuccessful()) {
                        // 是第一个“成功”的响应
                        if (isFirstResponseHandled.compareAndSet(false, true)) {
                            long duration = System.currentTimeMillis() - concurrentStart;
                            String currentCdn = "https://" + call.request().url().host();
                            Log.w(TAG, currentCdn + " 最先响应！耗时：" + duration+"ms");

                            // 保存最佳CDN
                            BestCDNUtil.setBestFullDomainBySP(context, currentCdn);
                            BestCDNUtil.CURRENT_USING_CDN = currentCdn;

                            // 取消其他仍在跑的请求
                            synchronized (activeCalls) {
                                for (Call c : activeCalls) {
                                    if (c != call && !c.isCanceled()) {
                                        c.cancel();
                                    }
                                }
                            }
                            
                            // 成功回调（主线程）
                            final String successBody = respBody;
                            postMain(() -> {
                                if (callback != null) callback.success(successBody);
                            });
                        }
                    } else {
                        Log.d(TAG, call.request().url() + " 响应 code=" + response.code());
                    }
                    // Every response is reported, successful or not, and even after a winner
                    // exists; responses that throw before this point are not reported.
                    RequestReportMgr.getInstance(context).addRequest(context, concurrentStart, call.request(), response);
                } catch (Exception e) {
                    Log.e(TAG, "响应处理异常: " + e.getMessage(), e);
                    // A processing exception ends the race as a failure if nothing has won yet, so
                    // any later success is ignored.
                    if (isFirstResponseHandled.compareAndSet(false, true)) {
                        postMain(() -> {
                            if (callback != null) callback.fail("Exception: " + e.getMessage());
                        });
                    }
                } finally {
                    // 每个响应都计数；当全部完成仍无成功时兜底失败回调
                    if (remainingRequests.decrementAndGet() <= 0) {
                        if (isFirstResponseHandled.compareAndSet(false, true)) {
                            postMain(() -> {
                                if (callback != null) callback.fail("All requests failed with unsuccessful response.");
                            });
                        }
                    }
                    // 释放连接
                    response.close();
                }
            }
        };

        // Each call is added to activeCalls before it is enqueued. A call added after the winner's
        // cancel loop has run is not cancelled; it runs to the end, and the flag discards its
        // result.
        for (String url : urls) {
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Call call = client.newCall(request);
            activeCalls.add(call);
            call.enqueue(sharedCallback);
        }
    }

    // ========= 小工具：主线程投递 =========
    private static void postMain(Runnable r) {
        // A new Handler on the main looper is made for each post, so the runnable runs on the UI
        // thread whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ========= 回调封装 =========
    private static void success(RequestCallback cb, String body) {
        if (cb != null) cb.success(body);
    }

    private static void failed(RequestCallback cb, String msg) {
        if (cb != null) cb.fail(msg);
    }
    
    /**
     * If cb is null nothing is called, not even the fallback. Otherwise a non-null fallback
     * receives a fixed retry message instead of msg, and cb itself is not called.
     */
    private static void failed(RequestCallback cb, String msg,RequestCallback fallbackCallback) {
        if (cb != null) {
            if (fallbackCallback != null){
                fallbackCallback.fail("重新并发请求...");
            }else {
                cb.fail(msg);
            }
        }
    }

    /**
     * Only one of success or fail is ever invoked for each request. Which thread invokes it
     * depends on the method used.
     */
    public interface RequestCallback {
        void success(String message);

        void fail(String message);
    }
}
