/*
 * Registers the "default" permission adapter with four operations: checking a permission, asking
 * whether to show a rationale, requesting permissions, and opening a settings screen. Checks and
 * rationale queries answer synchronously through PermissionUtil. request only stores the callback
 * and starts the system request. The answer arrives later as an ActivityEvent on Core.emitter, and
 * the listener registered in onInit passes it to the stored callback. openPermissionSettings turns
 * an action string into an Intent, with the app package attached where needed. If launching fails,
 * it falls back to the app-details settings screen.
 */
package com.lorriria.nt.ability.plugin.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.PermissionUtil;
import com.safedk.android.utils.Logger;

public class PluginAdapter_permission_default extends PluginAdapter<Plugin_permission> {
    private static final String TAG = "Plugin_permission";

    /**
     * Single slot for the one outstanding request. A second request made before the first result
     * arrives overwrites it, so only the latest caller receives the next result.
     */
    private Callback<Plugin_permission.Result_request> mCallback;

    public PluginAdapter_permission_default() {
        name = "default";
        version = "1.0.0";
        apiList.add("check");
        apiList.add("shouldShowRequestRationale");
        apiList.add("request");
        apiList.add("openPermissionSettings");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // 监听Activity的requestPermission回调
        Core.emitter.on(ActivityEvent.Data_onRequestPermissionsResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onRequestPermissionsResult>() {
            /**
             * @param event   Emitter使用的事件标签
             * @param data    事件携带的数据
             * @param emitter Emitter实例
             */
            @Override
            public void onEvent(String event, ActivityEvent.Data_onRequestPermissionsResult data, Emitter emitter) {
                try {
                    // The result reaches callers only through this event, and it is delivered once
                    // before the slot is cleared.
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

    /**
     * The check uses the application context rather than the activity.
     */
    public void check(Activity activity, Plugin_permission.Opt_check data, Callback<Plugin_permission.Result_check> callback) {
        boolean isGranted = PermissionUtil.check(activity.getApplicationContext(), data.permission);
        callback.success(new Plugin_permission.Result_check(isGranted));
    }

    public void shouldShowRequestRationale(Activity activity, Plugin_permission.Opt_shouldShowRequestRationale data, Callback<Plugin_permission.Result_shouldShowRequestRationale> callback) {
        boolean shouldShowRequestRationale = PermissionUtil.shouldShowRequestRationale(activity, data.permission);
        callback.success(new Plugin_permission.Result_shouldShowRequestRationale(shouldShowRequestRationale));
    }

    /**
     * The callback is stored before launching so that it is already in place when the asynchronous
     * result event fires. This method itself never calls the callback.
     */
    public void request(Activity activity, Plugin_permission.Opt_request data, Callback<Plugin_permission.Result_request> callback) {
        mCallback = callback;
        Log.d("RequestPermission", "request: useNewActivity = " + data.useNewActivity);
        // With useNewActivity set, RequestPermissionActivity makes the request and emits the
        // result event itself. Otherwise the request runs on the caller's activity.
        if (data.useNewActivity) {
            RequestPermissionActivity.start(activity, data.permissions);
        } else {
            PermissionUtil.request(activity, data.permissions);
        }
    }

    public void openPermissionSettings(Activity activity, Plugin_permission.Opt_openPermissionSettings data, Callback<Plugin_permission.Result_openPermissionSettings> callback) {
        try {
            Intent intent = new Intent();
            intent.setAction(data.permissionAction);
            
            // On API 26 and above, the app notification screen is opened using EXTRA_APP_PACKAGE.
            // Older versions fall back to the app-details screen with a package: URI.
            if (Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(data.permissionAction)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                } else {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                }
            } else if (data.permissionAction.startsWith("android.settings") && 
                    !data.permissionAction.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
            }
            
            // NEW_TASK is added to every intent launched from here, including the fallback.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                safedk_Activity_startActivity(activity, intent);
            } catch (ActivityNotFoundException notFound) {
                // Some settings actions take no package data; retry the same action without it.
                if (intent.getData() == null) {
                    // With no data to drop, a retry would be identical, so the exception goes to
                    // the outer fallback instead.
                    throw notFound;
                }
                intent.setData(null);
                safedk_Activity_startActivity(activity, intent);
            }
            // Status 1 means the requested screen, or its retry without data, was started.
            callback.success(new Plugin_permission.Result_openPermissionSettings(1, null));
        } catch (Exception e) {
            e.printStackTrace();
            
            // 失败时退回到应用详情设置页
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            settingsIntent.setData(uri);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Activity_startActivity(activity, settingsIntent);
            callback.success(new Plugin_permission.Result_openPermissionSettings(0, e.getMessage()));
        }
    }

    /**
     * Logs the call, ignores a null intent, and otherwise starts the activity directly.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
