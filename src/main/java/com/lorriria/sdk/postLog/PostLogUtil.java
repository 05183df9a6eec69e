/*
 * Sends log records without waiting for the result. When the device is offline it drops the
 * record. Otherwise it posts through PostLogHttp with a callback whose two methods are empty, so
 * both replies and failures are discarded.
 */
package com.lorriria.sdk.postLog;

import android.content.Context;

import com.lorriria.driverlibrary.util.CommonUtil;
import com.lorriria.sdk.bean.ModoBaseJson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 上传日志
 *
 */

public class PostLogUtil {
    public static void postLog(Context context, String appId, String gameUrl,
                               String platform, String networkType,
                               String packageVersion, String phoneSystemVersion, String phoneSystemLang,
                               String deviceName, String memoryState,
                               String otherMsg, String deviceId,
                               String errorMsg) {
        // When offline the record is lost: nothing is sent or kept for a later retry.
        if (!CommonUtil.isNetworkConnected(context)) {
            return;
        }
        PostLogHttp.getInstance().postLog(context, appId, gameUrl,
                platform, networkType,
                packageVersion, phoneSystemVersion, phoneSystemLang,
                deviceName, memoryState,
                otherMsg, deviceId,
                errorMsg, new Callback<ModoBaseJson>() {
                    // Empty handlers: the caller learns nothing about the outcome.
                    @Override
                    public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                    }

                    @Override
                    public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                    }
                });
    }

}
