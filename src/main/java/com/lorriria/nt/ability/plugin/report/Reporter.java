/*
 * Posts an error message to a configured reporting endpoint. send reads the "reportError" config
 * from ConfigMgr and builds a JSON body holding the package name, app version, platform, device
 * id, system language and the message. It then passes the body to HttpUrlPost.postByCdnList with
 * the config's CDN list, path and retry count, and relays the outcome to the optional listener. If
 * the config is absent nothing is sent and the listener is never called. One shared instance is
 * reached through getInstance.
 */
package com.lorriria.nt.ability.plugin.report;

import android.content.Context;

import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.config.ConfigMgr;
import com.lorriria.nt.ability.plugin.config.ReportErrorConfig;
import com.lorriria.other.HttpUrlPost;
import com.lorriria.util.DeviceUtil;

import org.json.JSONObject;

/**
 * 错误信息上报工具
 */
public class Reporter {
    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread can see a
     * partly constructed instance.
     */
    private static volatile Reporter mReporter = null;
    public static Reporter getInstance() {
        if (mReporter == null) {
            synchronized (Reporter.class) {
                if (mReporter == null) {
                    mReporter = new Reporter();
                }
            }
        }
        return mReporter;
    }

    public interface OnReporterListener {
        void success();

        void failure(int status, String msg);
    }

    /**
     * The failure code is always 1000, both for a failed post and for an exception while building
     * the request, so the two cases differ only in the message.
     */
    public void send(Context context, String errMsg, final OnReporterListener onReporterListener) {
        ReportErrorConfig reportErrorConfig = ConfigMgr.getInstance().getNativeUsedCfg("reportError", ReportErrorConfig.class);
        // With no "reportError" config the method returns silently and the listener receives
        // neither success nor failure.
        if (null != reportErrorConfig) {
            try {
                JSONObject params = new JSONObject();
                params.put("packageName", context.getApplicationContext().getPackageName());
                params.put("version", DeviceUtil.getAppVersionNameV(context.getApplicationContext()));
                params.put("platform", "android");
                // If onDeviceCallback is null this throws NullPointerException, which the catch
                // below reports as failure 1000.
                params.put("deviceId", PluginMgr.getInstance().onDeviceCallback.result());
                params.put("sysLanguage", DeviceUtil.getSysLanguage(context));
                params.put("message", errMsg);

                // 发送
                HttpUrlPost.postByCdnList(
                        reportErrorConfig.cdnList,
                        reportErrorConfig.path,
                        reportErrorConfig.tryCount,
                        params.toString(),
                        new HttpUrlPost.HttpCallback() {
                            @Override
                            public void success(String result) {
                                if (null != onReporterListener){
                                    onReporterListener.success();
                                }
                            }
                            @Override
                            public void fail(String error) {
                                if (null != onReporterListener){
                                    onReporterListener.failure(1000,error);
                                }
                            }
                        });
            } catch (Exception e) {
                // The listener is optional, so every path checks it for null before calling it.
                if (null != onReporterListener){
                    onReporterListener.failure(1000,e.getMessage());
                }
            }
        }
    }
}
