/*
 * Sends a log record as a JSON POST through Retrofit. A lazily created singleton builds Retrofit
 * and the PostService once and reuses them. postLog packs its twelve string fields into a
 * JSONObject and enqueues the call with the caller's callback. setDeviceId fills static state, the
 * log base URL and the device id, that all instances share.
 */
package com.lorriria.sdk.postLog;

import android.content.Context;
import android.text.TextUtils;

import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.BaseHttp;
import com.lorriria.sdk.util.CommonUtil;
import com.lorriria.util.SPUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 上传日志
 *
 */

public class PostLogHttp {

    private static String mDeviceId;
    private static String TAG = "PostLogHttp";
    //baseUrl
    private static String BASE_URL;
    private static PostLogHttp mInstance;

    private PostService mPostService;
    //创建Retrofit
    private Retrofit mRetrofit;

    private PostLogHttp() {
    }

    /**
     * Sets the static log URL, which getRetrofit uses when set, and caches the device id. postLog
     * takes its own deviceId argument.
     */
    public static void setDeviceId(Context context) {
        // Retrofit is built only once, so this must run before the first postLog for the log host
        // to be used instead of ModoContents.BASE_URL.
        BASE_URL = "http://log.modo.example/";
        mDeviceId = getDeviceId(context);
    }

    /**
     * Lookup order is the stored pref, then CommonUtil's device id, then a fresh UUID. The result
     * is written back, so if a first call falls through to a UUID, later calls return that same
     * UUID.
     */
    public static String getDeviceId(Context context) {
        String id = SPUtil.getInstance(context).getString("deviceId");
        if (TextUtils.isEmpty(id)) {
            id = CommonUtil.getDeviceId(context);
            if (TextUtils.isEmpty(id)) {
                //残念，做一次UUID吧
                id = CommonUtil.getMyUUID();
            }
        }
        SPUtil.getInstance(context).putString("deviceId", id);
        return id;
    }

    public static PostLogHttp getInstance() {
        if (mInstance == null) {
            mInstance = new PostLogHttp();
        }
        return mInstance;
    }

    /**
     * Built once with the first context passed in. Later contexts are not used. The base URL is
     * the log URL set by setDeviceId, else ModoContents.BASE_URL.
     */
    private Retrofit getRetrofit(Context context) {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL != null ? BASE_URL : ModoContents.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(BaseHttp.getOkHttpClient(context))
                    .build();

        }
        return mRetrofit;
    }

    private PostService getService(Context context) {
        if (mPostService == null) {
            mPostService = getRetrofit(context).create(PostService.class);
        }
        return mPostService;
    }

    public void postLog(Context context, String appId, String gameUrl,
                        String platform, String networkType,
                        String packageVersion, String phoneSystemVersion, String phoneSystemLang,
                        String deviceName, String memoryState,
                        String otherMsg, String deviceId,
                        String errorMsg, Callback<ModoBaseJson> callback) {
        // On Android, putting a null value removes the key, so any null argument is left out of
        // the body.
        JSONObject params = new JSONObject();
        try {
            params.put("appId", appId);
            params.put("gameUrl", gameUrl);
            params.put("platform", platform);
            params.put("networkType", networkType);
            params.put("packageVersion", packageVersion);
            params.put("phoneSystemVersion", phoneSystemVersion);
            params.put("phoneSystemLang", phoneSystemLang);
            params.put("deviceName", deviceName);
            params.put("memoryState", memoryState);
            params.put("otherMsg", otherMsg);
            params.put("deviceId", deviceId);
            params.put("errorMsg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is the JSON text sent with a UTF-8 JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                params.toString());
        // enqueue sends the request asynchronously and reports to the given callback.
        getService(context).postLog(body).enqueue(callback);
    }
}
