/*
 * Defines the "basic" plugin, a Plugin subclass. Its constructor fills the inherited name and
 * version fields and adds the operation names it serves to apiList. Its override returns the
 * simple names of the adapter classes to register. The class also declares an empty Config type,
 * used as Plugin's type argument, and pairs of plain holders named after the operations: an Opt_
 * class for the caller's input and a Result_ class for the reply. The holders hold no logic beyond
 * a few constructors that fill in or default their fields.
 */
package com.lorriria.nt.ability.plugin.basic;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binds Plugin's type parameter to the empty Config below, so this plugin's configuration type
 * carries no values.
 */
public class Plugin_basic extends Plugin<Plugin_basic.Config> {
    /**
     * Has no fields, so any Config instance handed to this plugin holds nothing to read.
     */
    public static class Config {
    }

    /**
     * Like most results here, it wraps one boxed Integer status, so the status can also be null;
     * the meaning of each number comes from whoever builds the result.
     */
    public static class Result_exitApp {
        public Integer status;

        public Result_exitApp(Integer status) {
            this.status = status;
        }
    }

    /**
     * Empty options: exitApp takes no input fields.
     */
    public static class Opt_exitApp {
    }

    public static class Result_vibrate {
        public Integer status;

        public Result_vibrate(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_vibrate {
        /**
         * Boxed Long, so a request that omits the duration leaves ms null rather than 0.
         */
        public Long ms;
    }

    public static class Result_storeReview {
        public Integer status;

        public Result_storeReview(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_storeReview {
    }

    public static class Result_jumpToAppStore {
        public Integer status;

        public Result_jumpToAppStore(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_jumpToAppStore {
        /**
         * Two independent target strings with no defaults; this holder does not require either one
         * to be set.
         */
        public String packageName;
        public String url;
    }

    public static class Result_openWebview {
        public Integer status;

        public Result_openWebview(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_openWebview {
        /**
         * Dialog sizing: width and height are boxed Doubles and stay null when unset, while
         * cancelable is primitive and reads false when not given.
         */
        public static class Dlg {
            public Double width;
            public Double height;
            public boolean cancelable;
            public String align;
        }

        public String id;
        public String title;
        public String url;
        public String tip;
        public Integer time;
        /**
         * The primitive booleans in this holder (this one, hideCloseBtn and isOpenHardware) read
         * false whenever the request omits them, whereas the boxed Integer fields time, mode and
         * topStyle stay null.
         */
        public boolean toInterceptBackButton;
        public boolean hideCloseBtn;
        public Integer mode;
        public String cbTiming;
        /**
         * Header name/value pairs, both strings; null when the request supplies none.
         */
        public HashMap<String, String> headers;
        public String packageName;
        public Dlg dlg;
        public Integer topStyle;
        public boolean isOpenHardware;
        public String browser;
    }

    public static class Result_closeWebview {
        public Integer status;

        public Result_closeWebview(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_closeWebview {
        /**
         * Carries a single id string, the same field name Opt_openWebview uses.
         */
        public String id;
    }

    public static class Result_getAllCfgTypes {
        /**
         * Typed as Object, so the payload's shape is set entirely by the code that builds the
         * result.
         */
        public Object data;

        public Result_getAllCfgTypes(Object data) {
            this.data = data;
        }
    }

    public static class Opt_getAllCfgTypes {
    }

    public static class Result_getCfg {
        public Object data;

        public Result_getCfg(Object data) {
            this.data = data;
        }
    }

    public static class Opt_getCfg {
        /**
         * Package-private: code outside com.lorriria.nt.ability.plugin.basic cannot read or write
         * this field directly, unlike the public fields elsewhere in this class.
         */
        String type;
    }

    public static class Result_saveCfg {
        public Integer status;

        public Result_saveCfg(Integer status) {
            this.status = status;
        }
    }

    /**
     * Carries a type, a key and an arbitrary Object payload, all three package-private like
     * Opt_getCfg.type.
     */
    public static class Opt_saveCfg {
        String type;
        String key;
        Object data;
    }

    public static class Result_refreshCfg {
        public Integer status;

        public Result_refreshCfg(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_refreshCfg {
        String type;
    }

    public static class Result_packInit {
        /**
         * The payload field is package-private even though the constructor is public, so outside
         * code can build this result but not read data back directly.
         */
        Object data;

        public Result_packInit(Object data) {
            this.data = data;
        }
    }

    public static class Opt_packInit {
        String type;
    }

    public static class Result_openPhotos {
        /**
         * Primitive int status, so unlike the boxed Integer status of the other results here it
         * can never be null; the constructor takes the status and an Object payload together.
         */
        public int status;
        public Object data;

        public Result_openPhotos(int status, Object data) {
            this.status = status;
            this.data = data;
        }
    }

    public static class Opt_openPhotos {
        String type;
    }

    public static class Result_queryAppInstalled {
        public Integer status;

        public Result_queryAppInstalled(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_queryAppInstalled {
        public String packageName;
    }

    public static class Result_queryFont {
        public Integer status;

        public Result_queryFont(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_queryFont {
        /**
         * A single package-private string; Opt_queryNotice below declares the same field.
         */
        String fontFamily;
    }

    public static class Result_jumpToApp {
        public Integer status;

        public Result_jumpToApp(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_jumpToApp {
        public String packageName;
    }

    public static class Result_loadingPage {
        public Integer status;

        public Result_loadingPage(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_loadingPage {
        public String url;
        /**
         * Target directory and file name are separate strings; nothing in this holder joins them
         * or supplies defaults.
         */
        public String saveDir;
        public String saveName;
    }

    public static class Result_uploadImage {
        public Object data;

        public Result_uploadImage(Object data) {
            this.data = data;
        }
    }

    public static class Opt_uploadImage {
        /**
         * Names the file to send; url, headers and body describe the request, and both maps are
         * null when omitted.
         */
        public String file;
        public String url;
        public HashMap<String, String> headers;
        public HashMap<String, String> body;

    }

    public static class Result_queryLocation {
        public Integer status;
        public String code;
        public String msg;

        /**
         * Status-only form: code and msg stay null.
         */
        public Result_queryLocation(Integer status) {
            this.status = status;
        }

        /**
         * The message form always sets code to the string "0" whatever status is passed; for
         * example new Result_queryLocation(-1, "no fix") yields status -1, code "0", msg "no fix".
         */
        public Result_queryLocation(Integer status, String msg) {
            this.status = status;
            this.code = "0";
            this.msg = msg;
        }

    }

    public static class Opt_queryLocation {
        public String type;
    }

    public static class Result_jumpLocation {
        public Integer status;
        public String code;
        public String msg;

        /**
         * Mirrors Result_queryLocation: this form leaves code and msg null, while the two-argument
         * form below fixes code at "0".
         */
        public Result_jumpLocation(Integer status) {
            this.status = status;
        }

        public Result_jumpLocation(Integer status, String msg) {
            this.status = status;
            this.code = "0";
            this.msg = msg;
        }
    }

    /**
     * Empty options: jumpLocation takes no input fields.
     */
    public static class Opt_jumpLocation {

    }

    public static class Result_queryNotice {
        public Integer status;

        public Result_queryNotice(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_queryNotice {
        String fontFamily;
    }

    public static class Result_getBatteryInfo {
        /**
         * Both fields are primitives, so a built result always has a level number and a charging
         * flag, never null.
         */
        public int level;
        public boolean isCharging;

        public Result_getBatteryInfo(int level, boolean isCharging) {
            this.level = level;
            this.isCharging = isCharging;
        }
    }

    public static class Opt_getBatteryInfo {
    }

    public static class Result_setClipboardData {
        public Integer status;

        public Result_setClipboardData(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_setClipboardData {
        /**
         * Two separate text fields with no defaults; neither is required by this holder.
         */
        public String content;
        public String data;
    }

    public static class Result_getClipboardData {
        public Integer status;
        public String content;

        public Result_getClipboardData(Integer status, String content) {
            this.status = status;
            // A null content is turned into the empty string, so readers of this result never see
            // null here; any non-null value is kept exactly as given.
            if (content == null) {
                this.content = "";
            } else {
                this.content = content;
            }
        }
    }

    public static class Opt_getClipboardData {
    }

    public static class Result_setRequestedOrientation {
        public Integer status;

        public Result_setRequestedOrientation(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_setRequestedOrientation {
        /**
         * Primitive int, so an omitted orientation reads 0; the number is passed through with no
         * range check here.
         */
        public int orientation;
    }

    public static class Result_updateApp {
        public Integer status;

        public Result_updateApp(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_updateApp {
        public String apkUrl;
        /**
         * Primitive, so an omitted flag reads false; versionNum is a String, not a number.
         */
        public boolean isForceUpdate;
        public String versionInfo;
        public String versionNum;
    }

    public static class Result_scanCode {
        public Integer status;
        public String result;
        public String type;
        public String charSet;
        public String rawData;
        public String path;

        /**
         * Five-argument form: path stays null.
         */
        public Result_scanCode(Integer status, String result, String type, String charSet, String rawData) {
            this.status = status;
            this.result = result;
            this.type = type;
            this.charSet = charSet;
            this.rawData = rawData;
        }

        /**
         * Full form: sets every field, including path.
         */
        public Result_scanCode(Integer status, String result, String type, String charSet, String rawData, String path) {
            this.status = status;
            this.result = result;
            this.type = type;
            this.charSet = charSet;
            this.rawData = rawData;
            this.path = path;
        }

        /**
         * Status-only form: result, type, charSet, rawData and path all stay null.
         */
        public Result_scanCode(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_scanCode {
        /**
         * Array of type strings, null when omitted; onlyFromCamera is primitive and reads false by
         * default.
         */
        public String[] types;
        public boolean onlyFromCamera;
    }

    public static class Result_rateNow {
        public Integer status;

        public Result_rateNow(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_rateNow {
        public static class Dlg {
            public Double width;
            public Double height;
            public boolean cancelable;
            public String align;
        }

        public String title;
        public String tip;
        public Integer time;
        public boolean toInterceptBackButton;
        public boolean hideCloseBtn;
        public Integer mode;
        public String customerUrl;
        public HashMap<String, String> headers;
        public String packageName;
        public String webUrl;
        public String marketPackageName;
        public String id;
        public Integer topStyle;
        public String browser;
        public boolean isOpenHardware;
        /**
         * Typed as the openWebview dialog holder, so rateNow dialog settings use the same width,
         * height, cancelable and align fields as openWebview.
         */
        public Opt_openWebview.Dlg dlg;
    }

    public static class Result_showConversation {
        public Integer status;

        public Result_showConversation(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_showConversation {
        public String param;
        public String customerUrl;
    }

    /**
     * Reuses the openCs result: the constructor only passes the payload to Result_openCs, whose
     * data field is package-private.
     */
    public static class Result_openFaq extends Result_openCs {
        public Result_openFaq(Object data) {
            super(data);
        }
    }

    /**
     * Inherits prefillText and metaData from Opt_openCs and adds nothing, so openFaq and openCs
     * take the same input.
     */
    public static class Opt_openFaq extends Opt_openCs {
    }

    public static class Result_openCommunity {
        public Integer status;

        public Result_openCommunity(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_openCommunity {
    }

    public static class Result_handleBackPressed {
        /**
         * Primitive, so the constructor must be given a definite true or false.
         */
        public boolean handled;

        public Result_handleBackPressed(boolean handled) {
            this.handled = handled;
        }
    }

    public static class Opt_handleBackPressed {
    }

    public static class Result_isSdkViewShown {
        public boolean shown;

        public Result_isSdkViewShown(boolean shown) {
            this.shown = shown;
        }
    }

    public static class Opt_isSdkViewShown {
    }

    public static class Result_getDeviceId {
        public String deviceId;

        public Result_getDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public static class Opt_getDeviceId {
    }

    public static class Result_inspectionText {
        public String text;

        public Result_inspectionText(String text) {
            this.text = text;
        }
    }

    public static class Opt_inspectionText {
        /**
         * Two plain strings with no defaults; the result returns a single text string.
         */
        public String searchText;
        public String replaceText;
    }

    public static class Result_setKeepScreenOn {
        public Integer status;

        public Result_setKeepScreenOn(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_setKeepScreenOn {
        /**
         * Primitive, so a request that omits it reads false.
         */
        public boolean on;
    }

    public static class Result_setNativeMuted {
        public Integer status;
        /**
         * Boxed Boolean, so muted can be null as well as true or false; the getNativeMuted result
         * below has the same shape.
         */
        public Boolean muted;

        public Result_setNativeMuted(Integer status, Boolean muted) {
            this.status = status;
            this.muted = muted;
        }
    }

    public static class Opt_setNativeMuted {
        public Boolean muted;
    }

    public static class Result_getNativeMuted {
        public Integer status;
        public Boolean muted;

        public Result_getNativeMuted(Integer status, Boolean muted) {
            this.status = status;
            this.muted = muted;
        }
    }

    public static class Opt_getNativeMuted {
    }

    public static class Result_showMoDatePickerView {
        public Integer status;
        /**
         * Both fields are boxed, so either may be passed as null.
         */
        public Long timesStamp;

        public Result_showMoDatePickerView(Integer status, Long timesStamp) {
            this.status = status;
            this.timesStamp = timesStamp;
        }
    }

    public static class Opt_showMoDatePickerView {
        public String titleText;
        public String confirmText;
        public String cancelText;
        public String minuteUnit;
        public String hourUnit;
        public String dayUnit;
        public String monthUnit;
        public String yearUnit;
        /**
         * The default, minimum and maximum dates each appear twice, as a string and as a boxed
         * Long timestamp; the timestamps stay null when omitted.
         */
        public String defaultDate;
        public Long defaultDateTimestamp;
        public Long minDateTimestamp;
        public Long maxDateTimestamp;
        public String minDate;
        public String maxDate;
        public boolean scrollLoop;
        public boolean cancelable;
        public boolean canShowPreciseTime;
        public Integer hGravity;
        /**
         * The only field in these holders with an initializer: it starts at 0f instead of null, so
         * it has a value even when the request leaves it out.
         */
        public Float horizontalMargin = 0f;
    }

    public static class Result_savePhotos {
        /**
         * Package-private status, so code outside this package cannot read it directly.
         */
        Integer status;

        public Result_savePhotos(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_savePhotos {
        public String base64;
    }

    public static class Result_joinQQGroup {
        public Integer status;
        /**
         * Carries an error message string beside the status; the constructor takes both, so either
         * can be passed as null.
         */
        public String errMsg;

        public Result_joinQQGroup(Integer status, String errMsg) {
            this.status = status;
            this.errMsg = errMsg;
        }
    }

    public static class Opt_joinQQGroup {
        public String key;
    }

    public static class Result_openReviewInTaptap {
        Integer status;

        public Result_openReviewInTaptap(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_openReviewInTaptap {
        /**
         * Three identifier strings with no defaults.
         */
        public String appId;
        public String clientId;
        public String clientKey;
    }

    public static class Result_syncPackInitData {
        public Integer status;

        public Result_syncPackInitData(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_syncPackInitData {
        /**
         * Nested data: Data holds GfsdkConfig, which in turn holds OfficialConfig; gameId is a
         * boxed Integer and stays null when absent.
         */
        public static class Data {
            public Integer gameId;
            public GfsdkConfig gfsdkConfig;
            public String rnLang;
            public String customerLang;
            public String appId;

            public static class GfsdkConfig {
                public String appId;
                public OfficialConfig officialConfig;
                /**
                 * Array of strings, null when the request leaves it out.
                 */
                public String[] cdnList;

                public static class OfficialConfig {
                    public String language;
                    public String region;
                    public String apkUrl;
                    public String latestVersion;
                    public String versionName;
                    public String versionNum;
                }
            }
        }

        public static class UserParams {
            /**
             * Every UserParams field is a String, including ones whose names suggest numbers or
             * flags, so values arrive as text and are not parsed in this holder.
             */
            public String adjust_appToken;
            public String biReportAppId;
            public String userParams;
            public String uuid;
            public String lang;
            public String area;
            public String mdclid;
            public String gameUrl;
            public String mdcver;
            public String mdgid;
            public String deviceId;
            public String platform;
            public String openGameDifficulty;
            public String custService;
            public String bannerAd;
            public String video;
            public String csv;
            public String userRunStatusUpload;
            public String appVersion;
            public String env;
            public String driverBaseVersion;
            public String packageId;
            public String customer;

        }

        /**
         * Top level of the sync payload: url, boxed code and status, the nested Data and the
         * UserParams block, each null when not supplied.
         */
        public String url;
        public Integer code;
        public Integer status;
        public Data data;
        public UserParams userParams;
    }

    public static class Result_restartApp {
        public Integer status;
        public String errMsg;

        public Result_restartApp(Integer status, String errMsg) {
            this.status = status;
            this.errMsg = errMsg;
        }
    }

    public static class Opt_restartApp {
        public String gameId;
    }


    public static class Result_showShareDialog {
        public Integer status;
        public String packageName;

        /**
         * Takes a primitive int that is autoboxed into the Integer field, so this constructor
         * cannot be given a null status.
         */
        public Result_showShareDialog(int status,
                                      String packageName) {
            this.status = status;
            this.packageName = packageName;
        }
    }

    public static class Opt_showShareDialog {
        public static class ShareItem {
            public String packageName;
            public String name;
            public String iconUrl;
        }

        public String title;
        public String iconUrl;
        /**
         * List of share targets, each with its own package name, display name and icon URL; null
         * when omitted.
         */
        public List<ShareItem> shareItems;
    }

    public static class Result_openSystemSettings {
        Integer status;

        public Result_openSystemSettings(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_openSystemSettings {
    }

    public static class Result_showMemberCenter {
        Integer status;

        public Result_showMemberCenter(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_showMemberCenter {
    }

    public static class Result_getLocalInfo {
        /**
         * Package-private payload, as in Result_openCs and Result_chuxinAppReview.
         */
        Object data;

        public Result_getLocalInfo(Object data) {
            this.data = data;
        }
    }

    public static class Opt_getLocalInfo {
    }

    public static class Result_openCs {
        Object data;

        public Result_openCs(Object data) {
            this.data = data;
        }
    }

    public static class Opt_openCs {
        public String prefillText;
        /**
         * Metadata values are typed Object, so any value type can be passed under each string key.
         */
        public HashMap<String, Object> metaData;
    }

    public static class Result_chuxinAppReview {
        Object data;

        public Result_chuxinAppReview(Object data) {
            this.data = data;
        }
    }

    public static class Opt_chuxinAppReview {
    }

    /**
     * Fills the inherited fields: name "basic", version "1.1.0", then 45 operation names added to
     * apiList in the order listed. Declaring an Opt_/Result_ pair above does not itself put a name
     * into apiList; only these add calls do.
     */
    public Plugin_basic() {
        name = "basic";
        version = "1.1.0";
        apiList.add("exitApp");
        apiList.add("vibrate");
        apiList.add("storeReview");
        apiList.add("jumpToAppStore");
        apiList.add("openWebview");
        apiList.add("closeWebview");
        apiList.add("getAllCfgTypes");
        apiList.add("getCfg");
        apiList.add("saveCfg");
        apiList.add("refreshCfg");
        apiList.add("openPhotos");
        apiList.add("queryAppInstalled");
        apiList.add("queryFont");
        apiList.add("jumpToApp");
        apiList.add("loadingPage");
        apiList.add("queryLocation");
        apiList.add("jumpLocation");
        apiList.add("queryNotice");
        apiList.add("getBatteryInfo");
        apiList.add("setClipboardData");
        apiList.add("getClipboardData");
        apiList.add("setRequestedOrientation");
        apiList.add("scanCode");
        apiList.add("rateNow");
        apiList.add("showConversation");
        apiList.add("showCafe");
        apiList.add("openFaq");
        apiList.add("openCommunity");
        apiList.add("handleBackPressed");
        apiList.add("isSdkViewShown");
        apiList.add("getDeviceId");
        apiList.add("inspectionText");
        apiList.add("setKeepScreenOn");
        apiList.add("showMoDatePickerView");
        apiList.add("openReviewInTaptap");
        apiList.add("savePhotos");
        apiList.add("joinQQGroup");
        apiList.add("syncPackInitData");
        apiList.add("restartApp");
        apiList.add("openSystemSettings");
        apiList.add("showMemberCenter");
        apiList.add("getLocalInfo");
        apiList.add("openCs");
        apiList.add("setNativeMuted");
        apiList.add("getNativeMuted");
    }


    /**
     * Builds a new list on each call holding three simple class names, the base adapter first and
     * the two variants after it. They are plain strings, so renaming an adapter class is not
     * caught at compile time.
     */
    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> adapterClassNames = new ArrayList<>();
        adapterClassNames.add("PluginAdapter_basic");
        adapterClassNames.add("PluginAdapter_basic_chuxin");
        adapterClassNames.add("PluginAdapter_basic_ujoy");
        return adapterClassNames;
    }
}
