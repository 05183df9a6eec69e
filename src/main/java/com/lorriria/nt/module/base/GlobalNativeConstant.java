/*
 * Holds the string keys, event names and integer codes shared by the native modules and the JS
 * side. NativeEventLandProcessor uses SP_KEY_IS_AGREED_POLICY as the preferences key for stored
 * consent. It sends STATUS_AGREED, STATUS_NOT_AGREED and STATUS_CLOSE back as the status of an
 * agreement request. The rest are plain constants whose meaning comes from the code that uses
 * them.
 */
package com.lorriria.nt.module.base;

public class GlobalNativeConstant {
    /**
     * 选择狗蛋渠道
     */
    public static final String IS_GD_CHANNEL = "is_gd_channel";

    /**
     * 是否需要动态申请存储卡权限
     */
    public static final String KEY_NEED_STORAGE_PERMISSION_ON_START = "need_storage_permission_on_start";

    /**
     * Event names are compared as exact strings, so a changed value no longer matches what the
     * other side sends or listens for.
     */
    public static final String EVENT_PACKAGE_CONFIG_URL = "getPackageConfigUrl";

    /**
     * rn重载
     */
    public static final String EVENT_RELOAD_GAME = "reloadGame";

    public static final String EVENT_DO_JS_READY = "doJsReady";

    /**
     * rn请求系统配置文件中申请权限时的描述信息
     */
    public static final String KEY_PERMISSION_TIP_DIALOG_CONTENT = "permission_tip_dialog_content";

    /**
     * rn请求系统配置文件中申请权限时的标题
     */
    public static final String KEY_PERMISSION_TIP_DIALOG_TITLE = "permission_tip_dialog_title";

    /**
     * rn请求系统配置文件中申请权限时的底部提示文字
     */
    public static final String KEY_CUSTOM_PERMISSION_AUTH_SUMMARY = "custom_permission_auth_summary";

    public static final String EVENT_BOOT_PLUGIN = "bootPlugin";
    public static final String EVENT_BOOT = "boot";
    public static final String EVENT_RUN_PROGRESS = "runProgress";
    public static final String EVENT_CLOSE_LOADING = "closeLoading";

    //显示应用协议弹框
    public static final String EVENT_SHOW_APP_AGREEMENT = "showAppAgreement";

    //查询用户协议状态
    public static final String EVENT_QUERY_APP_AGREEMENT = "queryAppAgreement";

    //同意应用协议
    public static final String EVENT_AGREE_APP_AGREEMENT = "agreeAppAgreement";

    //显示麦克风权限
    public static final String EVENT_SHOW_MICROPHONE_AUTH = "showMicrophoneAuth";

    //显示通知权限
    public static final String EVENT_SHOW_NOTIFY_AUTH = "showNotifyAuth";

    //注销账户
    public static final String EVENT_DISPOSE_ACCOUNT = "disposeAccount";

    //显示权限流程说明弹框
    public static final String EVENT_SHOW_EXPLAIN_DIALOG = "showExplainDialog";

    //注销流程的取消注销回调
    public static final String EVENT_CANCELLATION = "cancellation";

    //跳转到应用详情页
    public static final String EVENT_JUMP_TO_APPLICATION_SETTINGS = "jumpToApplicationSettings";

    //存储用户的协议状态，success 同意 ，failed 无操作，close 不同意
    public static final String SP_KEY_USER_AGREEMENT_RESULT = "userAgreementResult";
    /**
     * These statuses are strings, unlike the int pairs DISAGREED/AGREED and YES/NO further down.
     */
    public static final String STATUS_SUCCESS = "1";
    public static final String STATUS_FAILED = "0";
    public static final String STATUS_CLOSE = "0";

    // 是否显示同意按钮
    public static final String KEY_SHOW_AGREE_BTN = "show_agreebtn";

    public static final String KEY_AGREEMENT_CONTENT = "agreementContent";
    //是否同意应用协议
    public static final String SP_KEY_IS_AGREED_POLICY = "isAgreePolicy";
    public static final String KEY_AGREEMENT_URL = "agreement_url";

    /**
     * showAgreement reports "1" after the user agrees and "-1" after a rejection with code 1.
     */
    public static final  String STATUS_AGREED="1";
    public static final  String STATUS_NOT_AGREED="-1";

    /**
     * This differs from SP_KEY_IS_AGREED_POLICY ("isAgreePolicy"), which is the key that loadGame
     * reads and the dialog callbacks write.
     */
    public static final String AGREE_POLICY = "user_agree_policy";
    /**
     * Written in hex; 0x1300 is 4864 in decimal.
     */
    public static final int REQUEST_CODE_POLICY = 0x1300;

    public static final int DISAGREED = 0;
    public static final int AGREED    = 1;
    public static final String TYPE_REQUEST = "request";


    public static final int YES = 1;
    public static final int NO = 0;

    /**
     * Plain decimal request code, distinct from REQUEST_CODE_POLICY.
     */
    public static final int CODE_GOTO_DETAILS_SETTINGS = 1001;


}
