// Stand-in for the ByteDance ttgame SDK (com.bytedance.ttgame, Douyin), not served by the registry.
// Plain: init succeeds at once; getService answers the stand-in registered for the service
// interface (SERVICES), or null.
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;

import java.util.HashMap;

public class GBCommonSDK {
    /** Service interface -> stand-in instance. */
    public static final HashMap<Class<?>, Object> SERVICES = new HashMap<>();
    public static Activity gameActivity;

    static {
        SERVICES.put(com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService.class,
                com.bytedance.ttgame.tob.optional.datalink.api.DataLinkReportService.getInstance());
        SERVICES.put(com.bytedance.ttgame.tob.optional.union.api.IUnionService.class,
                com.bytedance.ttgame.tob.optional.union.api.UnionService.getInstance());
    }

    public static void onCreate(Context context) {
    }

    public static void init(Activity activity, InitCallback callback) {
        if (callback != null) callback.onSuccess();
    }

    public static void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(SERVICES.get(serviceClass));
    }
}
