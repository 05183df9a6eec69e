/*
 * Defines the "report" plugin: its name, version, the six API names it advertises, the adapter
 * class names it asks to have registered, and the option and result holders those APIs pass
 * around. Each API has an Opt_ class carrying caller input and a Result_ class carrying status
 * back. Adapters such as ReyunAdapter_report and TiktokAdapter_report read an Opt_send and reply
 * with a Result_send. Config is the plugin's type parameter and holds a single host string.
 */
package com.lorriria.nt.ability.plugin.report;

import com.google.gson.JsonElement;
import com.lorriria.nt.ability.Plugin;
import com.lorriria.nt.ability.plugin.report.bean.GravityAdInfo;
import com.lorriria.nt.ability.plugin.report.bean.GravityPaymentInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class Plugin_report extends Plugin<Plugin_report.Config> {
    public Plugin_report() {
        this.name = "report";
        this.version = "1.0.2";

        // Every name added here has a matching Opt_ and Result_ class declared further down, for
        // example send with Opt_send and Result_send.
        this.apiList.add("send");
        this.apiList.add("get");
        this.apiList.add("sendAd");
        this.apiList.add("init");
        this.apiList.add("addSessionCallbackParameter");
        this.apiList.add("eventGameLog");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        // Each name is built by appending the plugin name, so with name "report" the first entry
        // is "PluginAdapter_report". The Reyun, Tiktok and TiktokSDK entries match the adapter
        // classes ReyunAdapter_report, TiktokAdapter_report and TiktokSDKAdapter_report.
        ArrayList<String> adapterClassNames = new ArrayList<>();
        adapterClassNames.add("PluginAdapter_" + name);
        adapterClassNames.add("ReyunAdapter_" + name);//热云追踪

        adapterClassNames.add("ToutiaoAdapter_" + name);//头条追踪
        adapterClassNames.add("AdjustAdapter_" + name);//追踪
        adapterClassNames.add("FirebaseAdapter_" + name);//谷歌追踪
        adapterClassNames.add("GravityAdapter_" + name);//引力追踪
        adapterClassNames.add("TiktokAdapter_" + name);//抖音追踪
        adapterClassNames.add("ChuxinAdapter_" + name);
        adapterClassNames.add("TiktokSDKAdapter_" + name);//tiktok追踪
        adapterClassNames.add("GDTAdapter_" + name);//广点通追踪


        // Produces "PluginAdapter_report_ujoy", the only entry with a suffix after the plugin
        // name.
        adapterClassNames.add("PluginAdapter_" + name + "_" + "ujoy");
        adapterClassNames.add("MuuAdapter_" + name);
        return adapterClassNames;
    }

    public static class Opt_init {
        public String channelId, channel, userClientId, userClientName, accessToken, userActionSetId, appSecretKey;
        public boolean anidEnable, gravityEnableAutoTrack, gravityDebug;
        public Integer channelType;
        public boolean enableSyncAttribution;
    }

    public static class Result_init {
        public Integer status;

        public Result_init(Integer status) {
            this.status = status;
        }
    }

    /**
     * customValue is a Gson JsonElement, so it can hold any JSON value: object, array, primitive
     * or null.
     */
    public static class CustomData {
        public String roleId;
        public String roleName;
        public String roleLevel;
        public String customKey;
        public JsonElement customValue;
    }

    /**
     * One option bag shared by all tracking adapters, each reading only its own subset. For
     * example, Reyun reads trackingType, accountId and roleId, while the Tiktok adapter reads
     * tiktokType, accountId, roleId, orderId and amount.
     */
    public static class Opt_send {

        public String event;
        public String channel, appId;
        /**
         * Package-private fields like these can only be read directly by classes in this package.
         * Gson serialisation, as used in TiktokSDKAdapter_report, still includes them.
         */
        String contentId, contentName, paymentType, currencyType;
        /**
         * A primitive int, so it defaults to 0 when unset; TiktokAdapter_report rejects "pay"
         * events whose amount is 0 or negative.
         */
        public int amount;
        int currencyAmount, contentNum;
        String appToken, eventToken, accountId, roleId;
        public String userClientId, userClientName, accessToken;
        String paymentChannel, trackingType, loginMode, contentType, registerMode;
        public boolean enableDeeplink;
        boolean isSuccess;
        public Object params, tiktokData;
        public String productName, productDesc, eventName, evenCode;
        public String eventType, gdtEventType, tiktokType;
        String log, currency;
        public String gravityCommonName, gravityCommonParam, gravityType;
        public Integer gravityCommonNum;
        public GravityPaymentInfo gravityPaymentInfo;
        String toutiaoType;
        public GravityAdInfo gravityAdInfo;
        public GdtSendParams gdtData;
        public CustomData data;

        public String productId;
        boolean imeiEnable = false;
        boolean oaidEnable = true;
        boolean autoSendLaunchEvent = true;
        boolean autoTrackEnabled = true;
        boolean logEnable = false;
        boolean enablePlay = false;
        boolean encryptAndCompress = true;

        public String ajEventKey;//adjust的映射事件

        /**
         * Passed unchanged to the Tiktok account and role login calls, and it is 0 when the caller
         * leaves it unset.
         */
        public long lastLoginTime;//账号登录的时间
        public String fireBaseKey;//firebase的自定义的事件key

        /**
         * Required by the Tiktok "pay" branch, which replies with status 0 when it is empty.
         */
        public String orderId;

        public String currentUserTaDistinctId;//用户自定的ta distinct id
        public String currentUserTaAccountId;//用户自定的ta accunt id

        public HashMap<String, String> cbParam;
        public HashMap<String, String> param; //引力自定义事件的自定义参数，用于自己自定义事件
    }

    public static class GdtSendParams {
        public String id;
        public String type;
        public String name;
        public int number;
        public int value;
        public String currency;
        public String channel;
        public boolean success;
        public String method;
    }

    /**
     * The adapters shown reply with status 1 for success and 0 for a rejected or failed report.
     * errorMsg is set only through the two-argument constructor.
     */
    public static class Result_send {
        public Integer status;
        public String errorMsg;

        public Result_send(Integer status) {
            this.status = status;
        }

        public Result_send(Integer status, String errorMsg) {
            this.status = status;
            this.errorMsg = errorMsg;
        }
    }

    public static class Opt_get {
        String url, accessToken, appToken, gravityType;
        boolean enableDeeplink;
    }

    /**
     * Common shape for get results: a type tag, an error text, a numeric state and a free-form
     * payload.
     */
    public static class BaseData {
        public String type, err;
        public int state;
        public Object data;
    }

    /**
     * ReyunAdapter_report builds this as ("get", "", 1, ReyunGetParam), so a successful get
     * carries state 1 and an empty error.
     */
    public static class Result_get extends BaseData {
        public Result_get(String type, String err, int state, Object data) {
            this.type = type;
            this.err = err;
            this.state = state;
            this.data = data;
        }
    }

    public static class Opt_sendAd {
        public String appToken, currency, networkName, adUnitId, adForamtLabel, placement;
        public boolean enableDeeplink;
        public double revenue;
    }

    public static class Result_sendAd {
        public Integer status;

        public Result_sendAd(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_addSessionCallbackParameter {
        public String appToken, key, value;
        public boolean enableDeeplink;
    }

    public static class Result_addSessionCallbackParameter {
        public Integer status;

        public Result_addSessionCallbackParameter(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_eventGameLog {
        public String eventName, returnJson;
    }

    public static class Result_eventGameLog {
        public Integer status;
        public String msg;
        public Integer code;

        public Result_eventGameLog(Integer status) {
            this.status = status;
        }

        /**
         * The one-argument form leaves code and msg null.
         */
        public Result_eventGameLog(Integer status, Integer code, String msg) {
            this.status = status;
            this.code = code;
            this.msg = msg;
        }
    }

    public static class Config {
        public String host;
    }
}
