/*
 * Shares plain text through the Android chooser and reports the outcome as a systemShareEvent
 * rather than through the callback. share calls doInit to register a one-shot activity-result
 * listener when none is registered, then starts the chooser for result with REQUEST_CODE. The
 * listener emits success when that result arrives and then unregisters itself.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.safedk.android.utils.Logger;

public class PluginAdapter_system extends PluginAdapter<Plugin_share> {

    private static final String TAG = "SystemShare";
    /**
     * Request code matched in the activity-result listener to recognise the chooser's result.
     */
    private static final int REQUEST_CODE = 7890;

    public PluginAdapter_system() {
        name = "system";
        version = "1.0.0";
        apiList.add("share");
        classPath2CheckEnabled = "";
    }

    /**
     * Sets isInited so that repeated share calls before a result do not stack listeners; the
     * listener clears it on removal, so the next share registers afresh.
     */
    private void doInit() {

        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {

            @Override
            public void onEvent(String s, ActivityEvent.Data_onActivityResult data_onActivityResult, Emitter emitter) {
                // Any result carrying this request code counts as success; resultCode and the
                // returned data are not read.
                if (data_onActivityResult.requestCode == REQUEST_CODE) {
                    Plugin_callback_bean bean = new Plugin_callback_bean("success", "", "");
                    emit("systemShareEvent", bean);
                    Core.emitter.off(ActivityEvent.Data_onActivityResult.EVENT, this);
                    isInited = false;
                }
            }
        });
        isInited = true;
    }

    public void share(Activity context, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        if (!isInited) {
            doInit();
        }
        // 分享内容和标题
        String shareContent = opt.shareContent;
        String shareTitle = opt.shareTitle;
        // 创建一个分享意图
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
        sharingIntent.setType("text/plain");
        // 添加分享选项标题
        Intent shareIntent = Intent.createChooser(sharingIntent, shareTitle);
        try {
            Log.d(TAG, "进入分享");
            // 尝试启动分享意图，以检测是否有可用应用程序
            safedk_Activity_startActivityForResult(context, shareIntent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // 如果用户设备上没有可用的分享应用程序，捕获 ActivityNotFoundException
            Log.d(TAG, "分享失败：" + e);
            // With no app to handle the chooser, a fail event carries the exception message, and
            // the listener stays registered for a later attempt.
            Plugin_callback_bean bean = new Plugin_callback_bean("fail", "", e.getMessage());
            emit("systemShareEvent", bean);
        }


    }


    /**
     * 记录日志后启动分享意图，intent 为空时不执行
     */

    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
