package com.lorriria.nt.module.base.poster;

import android.content.Context;

import com.lorriria.sdk.postLog.PostLogUtil;
import com.lorriria.util.DeviceUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Posts an error of the launcher's Egret game view to the log server, through the same log
 * service as the older flow (com.lorriria.sdk.postLog), with this device's fields.
 */
public class PostLogHttp {

    private static PostLogHttp mInstance;

    public static PostLogHttp getInstance() {
        if (mInstance == null) {
            mInstance = new PostLogHttp();
        }
        return mInstance;
    }

    public void postErrorLog(Context context, EgretNativeAndroid egret, String errorMsg) {
        PostLogUtil.postLog(context, context.getPackageName(), egret == null ? "" : egret.getGameUrl(),
                "Android",
                DeviceUtil.getDeviceNetworkType(context),
                DeviceUtil.getAppVersionName(context),
                DeviceUtil.getBuildVersion(),
                DeviceUtil.getSysLanguage(context),
                DeviceUtil.getPhoneBrandModel(),
                DeviceUtil.getDeviceRam(context),
                "",
                DeviceUtil.getDeviceId(context),
                errorMsg);
    }
}
