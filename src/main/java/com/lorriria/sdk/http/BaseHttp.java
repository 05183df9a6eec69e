/*
 * Builds each client lazily on first request and then returns the same instance. Both getters are
 * synchronized, so concurrent first calls still build only one client each.
 */
package com.lorriria.sdk.http;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** OkHttp clients of the old SDK's Retrofit services: one for the account services, one for the pack reports. */
public class BaseHttp {

    private static OkHttpClient sClient;
    private static OkHttpClient sPackClient;

    /**
     * The context parameter is not used; timeouts are 10 s to connect and 15 s to read or write.
     */
    public static synchronized OkHttpClient getOkHttpClient(Context context) {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }

    /**
     * Shorter timeouts than the account client: 5 s to connect, 10 s to read and write.
     */
    public static synchronized OkHttpClient getPackOkHttpClient(Context context) {
        if (sPackClient == null) {
            sPackClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return sPackClient;
    }
}
