/*
 * Adapter that reports game lifecycle events to the ByteDance data link service and exposes only
 * send. The first send initialises GBCommonSDK and reports from its onSuccess callback; later
 * sends report directly. startReport maps tiktokType to a code from 0 to 5 and checks the fields
 * that event requires. It then calls the matching DataLinkReportService or IDataLinkService method
 * and replies with status 1. A missing required field or any exception replies with status 0.
 * Activation is reported once, remembered by a "douyin_active" flag in SPUtil.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.datalink.api.DataLinkReportService;
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.util.SPUtil;

public class TiktokAdapter_report extends PluginAdapter<Plugin_entry> {
    private static final String TAG = "TiktokAdapter_report";
    /**
     * Static, so every instance shares it. It is set only after init succeeds, so a failed init
     * leaves it false and the next send tries init again.
     */
    private static boolean isInit = false;

    public TiktokAdapter_report() {
        this.classPath2CheckEnabled = "com.bytedance.ttgame.tob.optional.datalink.api.DataLinkReportService";
        this.name = "tiktok";
        this.version = "1.0.0";

        this.apiList.add("send");
    }

    private void doInit(Activity activity) {
        GBCommonSDK.onCreate(activity);
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
    }

    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        if (!isInit) {
            doInit(activity);
            // A send arriving before onSuccess fires also sees isInit false and starts another
            // init.
            GBCommonSDK.init(activity, new InitCallback() {
                //抖音接入SDK 初始化完成后调用startReport()进行上报
                @Override
                public void onSuccess() {
                    startReport(activity, opt, callback);
                    isInit = true;
                }

                @Override
                public void onFailed(int code, String errMsg) {
                    if (callback != null) {
                        // Failure goes through callback.fail with the code and message joined,
                        // e.g. code 3 and "timeout" become "3, timeout".
                        callback.fail(new Msg_report(code + ", " + errMsg));
                    }
                }
            });
            // Runs right after init is requested, without waiting for onSuccess.
            GBCommonSDK.setGameActivity(activity);
        } else {
            startReport(activity, opt, callback);
        }

    }

    private static void startReport(Activity activity, Plugin_report.Opt_send opt_send, Callback<Plugin_report.Result_send> callback) {
        try {
            int typeCode = -1;
            boolean result = false;
            // A null tiktokType makes this String switch throw NullPointerException, which is
            // caught below and answered with status 0. An unrecognised value leaves typeCode at
            // -1, no branch runs, and status 1 is still returned.
            switch (opt_send.tiktokType) {
                case "activation":
                    typeCode = 0;
                    break;
                case "accountCreate":
                    typeCode = 1;
                    break;
                case "roleCreate":
                    typeCode = 2;
                    break;
                case "accountLogin":
                    typeCode = 3;
                    break;
                case "roleLogin":
                    typeCode = 4;
                    break;
                case "pay":
                    typeCode = 5;
                    break;
            }
            switch (typeCode) {
                //激活
                case 0: {
                    // The flag is written whatever onGameActive returns, so activation is
                    // attempted at most once even if the SDK call returns false.
                    boolean isActive = SPUtil.getInstance(activity).getBoolean("douyin_active");
                    if (!isActive) {
                        result = DataLinkReportService.getInstance().onGameActive();//用来进行用户的游戏激活
                        SPUtil.getInstance(activity).putBoolean("douyin_active", true);
                    } else {
                        android.util.Log.e(TAG, "抖音上报事件：onGameActive : 否首次激活，不上报");
                    }

                }
                break;
                //账号注册
                case 1: {
                    // Validation failures reply through callback.success with status 0, not
                    // callback.fail, so callers must check status to tell them from success.
                    if (TextUtils.isEmpty(opt_send.accountId)) {
                        callback.success(new Plugin_report.Result_send(0, "accountId is null"));
                        return;
                    }
                    IDataLinkService mService = GBCommonSDK.getService(IDataLinkService.class);
                    result = mService.onAccountRegister(opt_send.accountId);//第三方账号体系完成账号注册

                }
                break;
                //角色注册
                case 2: {
                    if (TextUtils.isEmpty(opt_send.accountId)) {
                        callback.success(new Plugin_report.Result_send(0, "accountId is null"));
                        return;
                    }
                    if (TextUtils.isEmpty(opt_send.roleId)) {
                        callback.success(new Plugin_report.Result_send(0, "roleId is null"));
                        return;
                    }
                    IDataLinkService mService = GBCommonSDK.getService(IDataLinkService.class);
                    result = mService.onRoleRegister(opt_send.accountId, opt_send.roleId);//选在用户创建角色时调用进行上报

                }
                break;
                //账号登录
                case 3: {
                    if (TextUtils.isEmpty(opt_send.accountId)) {
                        callback.success(new Plugin_report.Result_send(0, "accountId is null"));
                        return;
                    }

                    IDataLinkService mService = GBCommonSDK.getService(IDataLinkService.class);
                    result = mService.onAccountLogin(opt_send.accountId, opt_send.lastLoginTime);

                }
                break;
                //角色登录
                case 4: {
                    if (TextUtils.isEmpty(opt_send.accountId)) {
                        callback.success(new Plugin_report.Result_send(0, "accountId is null"));
                        return;
                    }
                    if (TextUtils.isEmpty(opt_send.roleId)) {
                        callback.success(new Plugin_report.Result_send(0, "roleId is null"));
                        return;
                    }

                    IDataLinkService mService = GBCommonSDK.getService(IDataLinkService.class);
                    result = mService.onRoleLogin(opt_send.accountId, opt_send.roleId, opt_send.lastLoginTime);

                }
                break;
                //订单
                case 5: {
                    if (TextUtils.isEmpty(opt_send.accountId)) {
                        callback.success(new Plugin_report.Result_send(0, "accountId is null"));
                        return;
                    }
                    if (TextUtils.isEmpty(opt_send.orderId)) {
                        callback.success(new Plugin_report.Result_send(0, "orderId is null"));
                        return;
                    }
                    // Only accountId, orderId and amount are checked; roleId and the product
                    // fields may be null. For example, amount 0 is rejected here.
                    if (opt_send.amount <= 0) {
                        callback.success(new Plugin_report.Result_send(0, "amount is null or 0"));
                        return;
                    }

                    IDataLinkService mService = GBCommonSDK.getService(IDataLinkService.class);
                    result = mService.onPay(opt_send.accountId, opt_send.roleId, opt_send.orderId, opt_send.amount, opt_send.productId, opt_send.productName, opt_send.productDesc);

                }
                break;
            }
            // The SDK's boolean result is only logged; the reply is status 1 whether it was true
            // or false.
            android.util.Log.e(TAG, "抖音上报事件 : " + opt_send.tiktokType + " ; result : " + result);

            callback.success(new Plugin_report.Result_send(1));
        } catch (Exception e) {
            e.printStackTrace();
            callback.success(new Plugin_report.Result_send(0));
        }

    }

}
