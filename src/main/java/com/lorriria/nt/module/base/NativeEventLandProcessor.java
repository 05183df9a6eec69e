/*
 * Gates game loading behind the user agreement and answers JS requests to show that agreement.
 * loadGame reads the static FlowGame.queryPackageConfigResult and the stored consent flag. It then
 * either emits a load-game event on RootView.emitter at once, or first shows the agreement dialog
 * that showDialog builds from the config's jsonConfig. showAgreement shows the same dialog for a
 * request Body and reports the result through N2J, replacing the Body's data with a status and
 * emitting it back as an rnToNative event. Both methods depend on queryPackageConfigResult being
 * filled beforehand, and both share the static mDialog.
 */
package com.lorriria.nt.module.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.QueryPackageBean;
import com.lorriria.nt.module.base.bean.ShowAppAgreementBean;
import com.lorriria.util.AgreementUtil;
import com.lorriria.util.FirstStartUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.view.EgretView;
import com.lorriria.view.NativeRootView;
import com.lorriria.view.RootView;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收Native事件
 */
public class NativeEventLandProcessor {
    private static String TAG = "NativeEventLand";
    /**
     * 本地协议
     */
    private static final int TPYE_NATIVE = 1;
    /**
     * sdk协议
     */
    private static final int TPYE_SDK = 2;


    /**
     * Replaced on every showDialog call; a TPYE_SDK failure callback dismisses whatever dialog
     * this field holds when the callback fires.
     */
    private static Dialog mDialog;

    /**
     * 进入游戏窗口
     *
     * @param activity
     * @param extras
     */
    public static void loadGame(final Activity activity, Bundle extras) {
        // Without a fetched package config there is no game URL or agreement config, so the method
        // only logs and returns, and no game loads.
        if (FlowGame.queryPackageConfigResult == null || FlowGame.queryPackageConfigResult.getData() == null) {
            Log.i(TAG, "queryPackageConfigResult is null");
            return;
        }
        SPUtil spUtil = SPUtil.getInstance(activity);
        // A missing value reads as false, so a fresh install counts as not agreed.
        boolean agreePolicy = spUtil.getBoolean(GlobalNativeConstant.SP_KEY_IS_AGREED_POLICY, false);
        boolean firstStart = FirstStartUtil.getFirstStart(activity);
        // 非首次启动且已同意协议时直接进入游戏
        if (!firstStart && agreePolicy) {
            EgretView.Content content = new EgretView.Content();
            content.config = FlowGame.queryPackageConfigResult.getData() == null ? null : FlowGame.queryPackageConfigResult.getData().getNativeConfig();
            content.source = FlowGame.queryPackageConfigResult.getUrl();
            // Emits on RootView's shared emitter with the activity and a Content of native config
            // plus game URL; the same three steps repeat in the agreement branch and the no-config
            // branch.
            RootView.emitter.emit(NativeRootView.Data_loadGame.EVENT, new NativeRootView.Data_loadGame(activity,content));
        }else if (FlowGame.queryPackageConfigResult != null
                && FlowGame.queryPackageConfigResult.getData() != null
                && FlowGame.queryPackageConfigResult.getData().getAgreementConfig() != null
                && FlowGame.queryPackageConfigResult.getData().getAgreementConfig().jsonConfig != null) { // 有协议配置时先弹出协议
            // Reached on first start or when the stored agreement is not true. The dialog appears only
            // if the agreement config carries a jsonConfig.
            showDialog(activity, FlowGame.queryPackageConfigResult, TPYE_NATIVE, true, new onAgreementCallback() {
                // Only agreement leads to the game; a rejection below shows a toast and stores
                // nothing.
                @Override
                public void onAgree() {
                    // Records consent, the key checked above on the next start.
                    SPUtil.getInstance(activity).putBoolean(GlobalNativeConstant.SP_KEY_IS_AGREED_POLICY, true);
                    EgretView.Content content = new EgretView.Content();
                    content.config = FlowGame.queryPackageConfigResult.getData() == null ? null : FlowGame.queryPackageConfigResult.getData().getNativeConfig();
                    content.source = FlowGame.queryPackageConfigResult.getUrl();
                    RootView.emitter.emit(NativeRootView.Data_loadGame.EVENT, new NativeRootView.Data_loadGame(activity,content));
                }

                @Override
                public void onReject(int status) {
                    // Code 2 gets the network message, while 1 and any other code get the
                    // consent-required message. Because the type is TPYE_NATIVE, the dialog is not
                    // dismissed.
                    switch (status) {
                        case 1:
                            Toast.makeText(activity, "请同意《用户协议》与《隐私政策》后我们才能继续为您提供服务", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(activity, "网络不佳，请稍候重试", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(activity, "请同意《用户协议》与《隐私政策》后我们才能继续为您提供服务", Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
            });
        } else { //无协议配置，直接进入游戏
            // Reached when no jsonConfig exists, so the game loads even on first start without
            // stored consent.
            EgretView.Content content = new EgretView.Content();
            content.config = FlowGame.queryPackageConfigResult.getData() == null ? null : FlowGame.queryPackageConfigResult.getData().getNativeConfig();
            content.source = FlowGame.queryPackageConfigResult.getUrl();
            RootView.emitter.emit(NativeRootView.Data_loadGame.EVENT, new NativeRootView.Data_loadGame(activity,content));
        }

    }


    /**
     * @param activity
     * @param type            TPYE_NATIVE 或 TPYE_SDK，TPYE_SDK 时失败后关闭弹框
     * @param isShowAgressBtn 是否显示按钮
     */
    private static void showDialog(final Activity activity, QueryPackageBean queryPackageBean, int type, boolean isShowAgressBtn, final onAgreementCallback callback) {

        // Callers check data, agreementConfig and jsonConfig for null first; calling this without
        // those checks would throw NullPointerException here.
        QueryPackageBean.JsonConfig jsonConfig = queryPackageBean.getData().getAgreementConfig().jsonConfig;
        //需要显示的url
        AgreementUtil.AgreementBean agreementBean = new AgreementUtil.AgreementBean();

        agreementBean.isSwitchAgree = true;//是否需要先勾选按钮才能同意
        agreementBean.keepTabTextSize = true;
        agreementBean.isAttrType = true;
        agreementBean.agreementUrl = jsonConfig.agreementUrl;
        //同意文字
        if (jsonConfig.btnConfig != null && jsonConfig.btnConfig.btnContent != null) {
            agreementBean.agreeText = jsonConfig.btnConfig.btnContent.agree;
            agreementBean.disAgreeText = jsonConfig.btnConfig.btnContent.disagree;
        } else {
            agreementBean.agreeText = "同意";
            agreementBean.disAgreeText = "不同意";
        }
        // The same rule holds for the tab titles: if headerTitle is present, its values are used
        // without further null checks.
        if (jsonConfig.headerTitleConfig != null && jsonConfig.headerTitleConfig.headerTitle != null) {
            agreementBean.privacyText = jsonConfig.headerTitleConfig.headerTitle.privacy;
            agreementBean.protocolText = jsonConfig.headerTitleConfig.headerTitle.protocol;
        } else {
            agreementBean.protocolText = "用户协议";
            agreementBean.privacyText = "隐私协议";
        }
        // Colours are filled only where AgreementBean left them null, so any default it sets
        // itself is kept.
        if (agreementBean.selectColor == null) {
            agreementBean.selectColor = "#333333";
        }
        if (agreementBean.unselectColor == null) {
            agreementBean.unselectColor = "#CCCCCC";
        }
        if (agreementBean.agreeBgColor == null) {
            agreementBean.agreeBgColor = "#94D323";
        }
        // The dialog is created on the UI thread, so showDialog may be called from another thread;
        // the styling below also runs there, after checkAgreement returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callbacks read the static mDialog at the moment they fire, not the dialog
                // returned here.
                mDialog = PluginMgr.getInstance().checkAgreement(activity, agreementBean, new AgreementUtil.CheckAgreementCallback() {
                    @Override
                    public void onAgreed() {
                        if (callback != null) {
                            callback.onAgree();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // The failure code is passed through unchanged; the callers' switch
                        // statements give meaning to 1, 2 and 3.
                        if (callback != null) {
                            callback.onReject(code);
                        }
                        // Only the JS-requested dialog is dismissed on failure; the start-up
                        // dialog is not dismissed here.
                        if (type == TPYE_SDK) {
                            mDialog.dismiss();
                        }

                    }
                });
                //设置弹框样式
                if (mDialog instanceof AgreementUtil.CommonDialog) {
                    // Styling and the button hiding below apply only when checkAgreement returns a
                    // CommonDialog; any other Dialog is left as it was returned.
                    AgreementUtil.CommonDialog commonDialog = (AgreementUtil.CommonDialog) mDialog;
                    // Sizes are given in dp and converted to pixels for the current screen
                    // density.
                    int paddingTB = PhoneUtil.dip2px(activity, 10.0F);
                    int paddingLR = PhoneUtil.dip2px(activity, 15.0F);
                    int paddingBottom = PhoneUtil.dip2px(activity, 10.0F);
                    int radius = PhoneUtil.dip2px(activity, 14.0F);
                    int scrollRadius = PhoneUtil.dip2px(activity, 14.0F);
                    //设置内容背景
                    commonDialog.setContentBackground(R.drawable.agree_shape, paddingLR, paddingTB, paddingBottom, 0, radius, scrollRadius);
                    //设置整个内容区域样式
                    commonDialog.setContentStyle(PhoneUtil.dip2px(activity, 5.0F), 1.0F, activity.getResources().getColor(R.color.plugin_ps_color_33), 13);
                    //设置协议标签区域样式
                    commonDialog.setTabsStyle(PhoneUtil.dip2px(activity, 200.0F), 15.0F, PhoneUtil.dip2px(activity, 1.0F));
                    //设置纵向滚动条显示
                    commonDialog.setVerticalScrollBarEnabled(false, 0);
                    //设置标签下指示器样式
                    commonDialog.setIndicatorHeight(PhoneUtil.dip2px(activity, 3.0F));
                    //设置同意按钮样式
                    int leftMargin = PhoneUtil.dip2px(activity, 14.0F);
                    int rightMargin = PhoneUtil.dip2px(activity, 14.0F);
                    commonDialog.setOkButtonStyle(0xffffffff, 10, PhoneUtil.dip2px(activity, 3.0F), leftMargin, rightMargin);
                    //设置不同意按钮样式
                    commonDialog.setCancelButtonStyle(15, 0);
                    //设置内容区域间距
                    commonDialog.setContentPadding(PhoneUtil.dip2px(activity, 0.0F), PhoneUtil.dip2px(activity, 10.0F),
                            PhoneUtil.dip2px(activity, 0.0F), PhoneUtil.dip2px(activity, 10.0F));
                    //隐藏导航栏
                    commonDialog.hideNavigationBar();
                    // With the buttons hidden, the dialog only displays the agreement. loadGame
                    // always passes true, while showAgreement passes true only when showAgreeBtn
                    // is 1.
                    if (!isShowAgressBtn) {
                        commonDialog.hideButtons();
                    }
                }
            }
        });


    }

    /**
     * 显示协议弹框
     *
     * @param activity
     */
    public static void showAgreement(final Activity activity, final Body body) {
        // If data parses to null, a fresh bean is used, and its default showAgreeBtn decides
        // whether buttons appear.
        ShowAppAgreementBean showAppAgreementBean = JsonUtil.fromJson(body.data, ShowAppAgreementBean.class);
        if (showAppAgreementBean == null) {
            showAppAgreementBean = new ShowAppAgreementBean();
        }
        boolean isShowAgressBtn = false;//是否显示按钮
        // Only exactly 1 enables the buttons; 0, 2 or any other value hides them.
        if (showAppAgreementBean.getShowAgreeBtn() == 1) {
            isShowAgressBtn = true;
        }

        // Without a jsonConfig nothing is shown and no status is sent back, so the JS request gets
        // no reply.
        if (FlowGame.queryPackageConfigResult != null
                && FlowGame.queryPackageConfigResult.getData() != null
                && FlowGame.queryPackageConfigResult.getData().getAgreementConfig() != null
                && FlowGame.queryPackageConfigResult.getData().getAgreementConfig().jsonConfig != null) { //sdk协议打开时需要关闭内部协议
            PluginMgr.getInstance().confirmAgreement(activity, false);
            showDialog(activity, FlowGame.queryPackageConfigResult, TPYE_SDK, isShowAgressBtn, new onAgreementCallback() {
                @Override
                public void onAgree() {
                    // Stores true; loadGame checks the stored value.
                    SPUtil.getInstance(activity).putBoolean(GlobalNativeConstant.SP_KEY_IS_AGREED_POLICY, true);
                    statusCallback(body, GlobalNativeConstant.STATUS_AGREED);
                }

                @Override
                public void onReject(int status) {
                    // Code 1 stores false and replies "-1". Code 3 replies STATUS_CLOSE without
                    // touching the stored flag. Code 2 and any other code send nothing, though the
                    // TPYE_SDK dialog is still dismissed.
                    switch (status) {
                        case 1:
                            SPUtil.getInstance(activity).putBoolean(GlobalNativeConstant.SP_KEY_IS_AGREED_POLICY, false);
                            statusCallback(body, GlobalNativeConstant.STATUS_NOT_AGREED);
                            break;
                        case 2:
                            break;
                        case 3:
                            statusCallback(body, GlobalNativeConstant.STATUS_CLOSE);
                            break;
                        default:
                            break;
                    }

                }
            });
        }
    }

    /**
     * 回传协议状态
     *
     * @param body
     * @param status
     */
    private static void statusCallback(Body body, String status) {
        // Only data is replaced, with a JSON object like {"status":"1"}; the other Body fields
        // stay as they came from the request, so the reply travels in the same envelope.
        Map<String, Object> data = new HashMap<>();
        data.put("status", status);
        body.data = JsonUtil.toJson(data);
        N2J(body);
    }

    /**
     * Native到 -> js
     *
     * @param body
     */
    private static void N2J(Body body) {
        // If stringify throws, the empty string is still emitted, so the listener always receives
        // an event.
        String json = "";
        try {
            json = JsonUtil.stringify(body);
        } catch (Exception ignored) {
        }
        // No activity is attached to this event, only the JSON text.
        RootView.emitter.emit(RootView.Data_rnToNative.EVENT, new RootView.Data_rnToNative(null, json));
    }

    /**
     * Ends the current process at once by killing its own pid.
     */
    private static void killMePlease() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * onReject receives the agreement failure code unchanged, and each caller decides what 1, 2, 3
     * and other codes mean.
     */
    private interface onAgreementCallback {
        void onAgree();

        void onReject(int status);
    }

}
