/*
 * Registers an adapter named "chuxin" that exposes a notification-permission request through the
 * GD SDK. The request is handed to GDSDKManager.executeWithSDK together with the caller's callback
 * and a Msg_basic constructor reference. The SDK listener reports the outcome through
 * callback.success with 1 for granted and 0 for declined. onInit also subscribes to the Core
 * emitter's permission-result event and delivers it once to the pending mCallback.
 */
package com.lorriria.nt.ability.plugin.permission;

import android.app.Activity;
import android.content.Context;

import com.gd.sdk.GDSDK;
import com.gd.sdk.listener.GDNotificationPermissionRequestListener;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.basic.Msg_basic;
import com.lorriria.nt.ability.plugin.sdk.GDSDKManager;

public class PluginAdapter_permission_chuxin extends PluginAdapter<Plugin_permission> {
    private static final String TAG = "PluginAdapter_permission_chuxin";

    /**
     * Holds at most one pending result callback. It is read and cleared by the emitter listener
     * set up in onInit.
     */
    private Callback<Plugin_permission.Result_request> mCallback;

    public PluginAdapter_permission_chuxin() {
        name = "chuxin";
        version = "1.0.0";
        // 将已有API方法添加到apiList中
        apiList.add("notificationPermissionRequest");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // 监听Activity的requestPermission回调
        Core.emitter.on(ActivityEvent.Data_onRequestPermissionsResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onRequestPermissionsResult>() {
            /**
             * @param event Emitter使用的事件标签
             * @param data  事件携带的数据
             * @param emitter Emitter实例
             */
            @Override
            public void onEvent(String event, ActivityEvent.Data_onRequestPermissionsResult data, Emitter emitter) {
                // The callback is cleared after one delivery, so later permission events are not
                // delivered to it again. Exceptions thrown inside it are printed here and do not
                // propagate into the emitter.
                try {
                    if (mCallback != null) {
                        mCallback.success(new Plugin_permission.Result_request(data));
                        mCallback = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notificationPermissionRequest(Activity activity,
            Plugin_permission.Opt_notificationPermissionRequest data,
            Callback<Plugin_permission.Result_notificationPermissionRequest> callback)
    {
        GDSDKManager.getInstance(activity).executeWithSDK(activity, callback, () -> {
            // Both outcomes go through success rather than a failure path. Callers tell them apart
            // by the integer in the result.
            GDSDK.gamedreamerNotificationPermissionRequest(activity, new GDNotificationPermissionRequestListener() {
                @Override
                public void onGranted() {
                    // 用户已授予通知权限
                    if (callback != null) {
                        callback.success(new Plugin_permission.Result_notificationPermissionRequest(1));
                    }
                }
                
                @Override
                public void onDeclined() {
                    // 用户拒绝了通知权限
                    if (callback != null) {
                        callback.success(new Plugin_permission.Result_notificationPermissionRequest(0));
                    }
                }
            });
        }, Msg_basic::new);
    }
}
