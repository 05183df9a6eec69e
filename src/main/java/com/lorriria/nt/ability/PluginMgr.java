/*
 * Holds the process-wide set of plugins and drives their lifecycle. init registers plugin classes
 * from a static list or a class scan, calls each plugin's init, and sets up ConfigMgr and Core
 * once. boot gathers app and device details into an Info and caches it. bootPlugin boots named
 * plugins in parallel from a JSON config list and caches the combined result. Each registered
 * plugin's forwarded events are re-emitted on the shared emitter under the plugin's name. The
 * booted and bootedPlugin flags decide when cached results are reused, and initBootStatus clears
 * them so the next non-forced call rebuilds.
 */
package com.lorriria.nt.ability;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.core.ListParallel;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.plugin.PluginList;
import com.lorriria.nt.ability.plugin.config.ConfigMgr;
import com.lorriria.nt.ability.plugin.config.InitConfig;
import com.lorriria.nt.ability.plugin.push.NoForwardEventHelper;
import com.lorriria.util.AgreementH5Util;
import com.lorriria.util.AgreementUtil;
import com.lorriria.util.ClassUtil;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.RnUpdateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginMgr {

    public static String TAG = "PluginMgr";

    /**
     * Created lazily by getInstance; every caller of getInstance gets this same object afterwards.
     */
    private static PluginMgr mInstance;

    /**
     * Set at the end of boot; boot with forceBooted false reuses curBootResult only while this is
     * true.
     */
    public boolean booted;
    public boolean bootedPlugin;
    /**
     * Keyed by Plugin.name, so a later plugin with the same name replaces the earlier entry here.
     */
    protected HashMap<String, Plugin> pluginMap = new HashMap<>();

    //是否初始化
    public boolean inited = false;

    // 自定义事件
    public Emitter emitter = new Emitter();
    /**
     * One forwarding listener per plugin name, reused when another plugin with that name
     * registers, so both emitters feed the same listener object.
     */
    public HashMap<String, Emitter.Listener> pluginListenerMap = new HashMap<>();
    /**
     * Replaced by whatever config boot receives; until then backButtonListenerEnabled is false, so
     * doBackBtn never consumes the key.
     */
    protected Config config = new Config();

    /**
     * Class names already registered; a second instance of the same class is ignored even if its
     * name differs.
     */
    protected ArrayList<String> registeredList = new ArrayList<>();

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static PluginMgr getInstance() {
        if (null == mInstance) {
            synchronized (PluginMgr.class) {
                if (null == mInstance) {
                    mInstance = new PluginMgr();
                }
            }
        }
        return mInstance;
    }

    public void register(Plugin plugin) {
        // Null or disabled plugins return before the class name is recorded, so an enabled
        // instance of that class can still register later.
        if (plugin == null || !plugin.isEnabled()) {
            return;
        }

        String className = plugin.getClass().getName();
        if (registeredList.contains(className)) {
            return;
        } else {
            registeredList.add(className);
        }

        String pluginName = plugin.name;
        Emitter.Listener listener = pluginListenerMap.get(pluginName);
        if (listener == null) {
            // fire
            listener = new Emitter.Listener() {

                @Override
                public void onEvent(String event, Object data, Emitter emitter) {
                    // Events listed by NoForwardEventHelper stay on the plugin's own emitter.
                    // Others are emitted on this manager's emitter with the plugin name as the
                    // event and an EventData holding the original event, data and source emitter.
                    // For example, event "login" from plugin "auth" arrives as event "auth".
                    if (NoForwardEventHelper.isNoForwardEvent(event)) return;
                    // when plugin event occurs, fire plugin's event to
                    // object pluginMgr
                    PluginMgr.this.emitter.emit(pluginName, new Emitter.EventData(event, data, emitter));
                }
            };
            pluginListenerMap.put(pluginName, listener);
        }

        // onEvery subscribes the listener to every event of the plugin's emitter.
        plugin.emitter.onEvery(listener);

        pluginMap.put(pluginName, plugin);

        Log.d(TAG, "Plugin [" + pluginName + ": " + className + "] registered!");

    }

    public Plugin getPlugin(String pluginName) {
        return pluginMap.get(pluginName);
    }

    public static class PluginConfigInfo {
        String name;
        Object config;
    }

    public interface OnDeviceCallback {
        String result();
    }

    /**
     * With register true the classes come from PluginList's static list, otherwise from a scan for
     * implementations of Plugin. Each class is built through its no-argument constructor. Any
     * exception ends the loop quietly, and plugins registered before it stay registered.
     */
    protected void registerPlugins(Context context, boolean register) {
        try {
            List pluginClassList;
            if (register) {
                pluginClassList = PluginList.getAllClassByStatic();
            } else {
                pluginClassList = ClassUtil.getAllClassByInterface(context.getApplicationContext(), Plugin.class);
            }
            for (int i = 0; i < pluginClassList.size(); i++) {
                Class clazz = (Class) pluginClassList.get(i);
                Plugin plugin = (Plugin) clazz.newInstance();
                register(plugin);
            }
        } catch (Exception ex) {
        }
    }

    public OnDeviceCallback onDeviceCallback;
    public OnChannelPackNameCallback onChannelPackNameCallback;
    public Object pickerImageEngine;

    public interface OnChannelPackNameCallback {
        String result();
    }

    /**
     * These overloads pass configType -1 to ConfigMgr. This one also passes register false, so
     * plugins are found by the class scan.
     */
    public void init(Context context, OnDeviceCallback onDeviceCallback) {
        init(context, -1, false, onDeviceCallback, null);
    }

    public void init(Context context, boolean register, OnDeviceCallback onDeviceCallback) {
        init(context, -1, register, onDeviceCallback, null);
    }

    public void init(Context context, boolean register, OnDeviceCallback onDeviceCallback, OnChannelPackNameCallback channelPackNameCallback) {
        init(context, -1, register, onDeviceCallback, channelPackNameCallback);
    }

    /**
     * Runs once: later calls return at once, even with other arguments, because inited is set only
     * at the end. Plugins are registered and initialised before ConfigMgr and Core receive the
     * context.
     */
    public void init(Context context, int configType, boolean register, OnDeviceCallback onDeviceCallback, OnChannelPackNameCallback channelPackNameCallback) {
        if (inited) {
            return;
        }
        registerPlugins(context, register);

        // Only plugins registered by this point get init; a plugin added later through register is
        // not initialised here.
        for (String pluginKeyName : pluginMap.keySet()) {
            Plugin plugin = pluginMap.get(pluginKeyName);
            plugin.init(context);
        }
        this.onDeviceCallback = onDeviceCallback;
        this.onChannelPackNameCallback = channelPackNameCallback;
        ConfigMgr.getInstance().init(context, configType);
        Core.setAppContext(context.getApplicationContext());
        inited = true;
    }

    public static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }

    public static class Config {
        public boolean backButtonListenerEnabled;
    }

    public static class Info {
        public AppInfo appInfo;
        public Object data;
        public ArrayList<String> plugins = new ArrayList<String>();
    }

    public static class AppInfo {
        public String platform = "android";
        public String packageName;
        public String simCountryCode;
        public String networkCountryCode;
        public String storeCountryCode;
        public String channelPackName;
        public String packageVersion;
        public String deviceName;
        public String memoryState;
        public String networkType;
        public String systemLang;
        public String systemVersion;
        public String name;
        public String cpuType;
        public int screenHeight;
        public int screenWidth;
        public String deviceId;
    }


    /**
     * Last Info built by boot; initBootStatus keeps it, and only the next full boot replaces it.
     */
    private Info curBootResult;

    /**
     * Converts the JSON into Config, e.g. {"backButtonListenerEnabled":true}, and always boots
     * again without checking the cache.
     */
    public void boot(Activity activity, JsonObject configJson, Callback<Info> callback) {
        Config config = JsonUtil.fromJson(configJson, Config.class);
        boot(activity, config, callback);
    }

    public void boot(Activity activity, JsonObject configJson, Boolean forceBooted, Callback<Info> callback) {
        Config config = JsonUtil.fromJson(configJson, Config.class);
        boot(activity, config, forceBooted, callback);
    }

    public void boot(Activity activity, Config config, Boolean forceBooted, Callback<Info> callback) {
        // Returns the cached Info only when booted is true, forceBooted is false and a result
        // exists; otherwise it rebuilds. forceBooted is a Boolean and is unboxed here, so it must
        // not be null.
        if (booted && !forceBooted && curBootResult != null) {
            callback.success(curBootResult);
            return;
        }
        boot(activity, config, callback);
    }

    /**
     * Builds the Info synchronously: plugin names in map order, then package, country codes,
     * version, device and screen data. It expects init to have set a device callback, because that
     * callback's result is read without a null check.
     */
    public void boot(Activity activity, Config config, Callback<Info> callback) {

        this.config = config;
        Log.d(TAG, "boot width config: " + JsonUtil.stringify(config));
        Info info = new Info();

        for (String key : pluginMap.keySet()) {
            Plugin plugin = pluginMap.get(key);
            info.plugins.add(plugin.name);
        }

        AppInfo appInfo = new AppInfo();
        appInfo.packageName = activity.getPackageName();
        appInfo.simCountryCode = PhoneUtil.getSimCountryIso(activity);
        appInfo.networkCountryCode = PhoneUtil.getNetworkCountryIso(activity);
        appInfo.storeCountryCode = PhoneUtil.getGooglePlayStoreCountry(activity);

        // channelPackName stays null when init got no channel pack name callback.
        if (onChannelPackNameCallback != null) {
            appInfo.channelPackName = onChannelPackNameCallback.result();
        }

        appInfo.packageVersion = DeviceUtil.getAppVersionName(activity);
        //去除版本名的 _mitest 后缀
        if (appInfo.packageVersion != null && appInfo.packageVersion.endsWith("_mitest")) {
            // Example: "1.2.3_mitest" has length 12, so substring(0, 5) keeps "1.2.3"; 7 is the
            // length of the suffix.
            int length = appInfo.packageVersion.length();
            appInfo.packageVersion = appInfo.packageVersion.substring(0, length - 7);
        }
        appInfo.deviceName = DeviceUtil.getPhoneBrandModel();
        appInfo.memoryState = DeviceUtil.getDeviceRam(activity);
        appInfo.networkType = DeviceUtil.getDeviceNetworkType(activity);
        appInfo.systemLang = DeviceUtil.getSysLanguage(activity);
        appInfo.systemVersion = DeviceUtil.getBuildVersion();
        appInfo.name = DeviceUtil.getAppName(activity);
        appInfo.cpuType = DeviceUtil.getDeviceCpu();
        appInfo.screenHeight = DeviceUtil.deviceHeight(activity);
        appInfo.screenWidth = DeviceUtil.deviceWidth(activity);
        appInfo.deviceId = onDeviceCallback.result();

        info.appInfo = appInfo;

        // The callback runs before the result is cached and booted is set, so a boot called from
        // inside the callback does not see this result.
        callback.success(info);
        curBootResult = info;
        booted = true;
    }

    /**
     * Result of the last bootPlugin run, reused by later non-forced calls while bootedPlugin is
     * true.
     */
    private BootPluginResult curBootPluginResult;

    @Deprecated
    public void bootPlugin(Activity activity, JsonArray data, Boolean forceBooted, Callback<BootPluginResult> callback) {
        // Boots again unless a cached result exists, bootedPlugin is true and forceBooted is
        // false. Only in that case is the cached result returned.
        if (!bootedPlugin || forceBooted || curBootPluginResult == null) {
            bootPlugin(activity, data, callback);
        } else {
            callback.success(curBootPluginResult);
        }
    }

    /**
     * Boots each listed plugin by name and collects their Info into one BootPluginResult. forceTag
     * is unboxed, so it must not be null.
     */
    public void bootPlugin(Activity activity, JsonArray configList, Callback<BootPluginResult> callback, Boolean forceTag) {

        // The empty branch falls through to booting when nothing has booted yet, when forced, or
        // when nothing is cached; only the remaining case returns the cache at once.
        if (!bootedPlugin || forceTag || curBootPluginResult == null) {
        } else {
            callback.success(curBootPluginResult);
            return;
        }

        final BootPluginResult result = new BootPluginResult();

        ArrayList<JsonObject> configObjects = new ArrayList();
        for (int i = 0; i < configList.size(); i++) {
            configObjects.add(configList.get(i).getAsJsonObject());
        }

        ListParallel<JsonObject, Plugin.Info> listParallel = new ListParallel<JsonObject, Plugin.Info>(0, configObjects, new ListParallel.Handler<JsonObject, Plugin.Info>() {
            @Override
            protected void onHandler(JsonObject item, int index, Callback<Plugin.Info> itemCallback) {
                // Each item needs a "name" matching a registered plugin and a "config" object.
                String name = item.get("name").getAsString();
                JsonObject pluginConfig = item.get("config").getAsJsonObject();

                Plugin plugin = pluginMap.get(name);
/**
 * boot回调之后通过Handler延后回调结果
 */
                plugin.boot(activity, pluginConfig, new Callback<Plugin.Info>() {
                    @Override
                    protected void onHandler(Msg err, Plugin.Info info) {
                        // A plugin error is stored on its Info and the item still succeeds, so one
                        // failing plugin does not fail the whole list.
                        if (err != null) {
                            info.err = err;
                        }
                        // new Handler() binds to the calling thread's Looper; the zero delay posts
                        // the success to run after the current message, not inside plugin.boot.
                        new Handler().postDelayed(() -> itemCallback.success(info), 0);
                    }
                });

            }
        });
/**
 * boot所有插件之后通过Handler延后回调
 */
        listParallel.run(new Callback<ArrayList<Plugin.Info>>() {
            @Override
            protected void onHandler(Msg err, ArrayList<Plugin.Info> list) {
                // The cache and flag are set before the posted callback runs, so a bootPlugin made
                // from that callback gets this result.
                result.list = list;
                curBootPluginResult = result;
                bootedPlugin = true;
                new Handler().postDelayed(() -> callback.call(err, result), 0);
            }
        });
    }

    /**
     * Not forced: it returns the cached result when one exists and bootedPlugin is true.
     */
    public void bootPlugin(Activity activity, JsonArray configList, Callback<BootPluginResult> callback) {
        bootPlugin(activity, configList, callback, false);
    }

    public static class BootPluginResult {
        public ArrayList<Plugin.Info> list = new ArrayList<>();
    }

    public void run(Activity activity, String pluginName, String adapterName, String api, JsonObject param, Callback callback) {
        Plugin plugin = getPlugin(pluginName);
        // An unknown name throws MsgException with CODE_pluginNotExists instead of calling back.
        if (plugin == null) {
            throw new MsgException(new Msg_common(Msg_common.CODE_pluginNotExists));
        }
        plugin.run(activity, adapterName, api, param, callback);
    }


    //region event
    // on event: onBackButton
    public boolean doBackBtn(Activity curActivity, int keyCode, KeyEvent event) {

        // Only the first key-down of a back press (repeat count 0) is handled. The event goes to
        // Core.emitter, and true tells the caller the key was consumed. Held-key repeats and other
        // keys return false.
        if (config.backButtonListenerEnabled && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Core.emitter.emit(ActivityEvent.Data_onBackButton.EVENT, new ActivityEvent.Data_onBackButton(curActivity, keyCode, event));
            return true;
        }

        return false;
    }
    //endregion

    //region AgreementUtil 用户协议相关工具

    public Dialog checkAgreement(Activity activity, AgreementUtil.AgreementBean agreementBean,
                                 AgreementUtil.CheckAgreementCallback checkAgreementCallback) {
        // A null bean goes to AgreementUtil; only a bean with useHtmlMode uses AgreementH5Util.
        if (agreementBean != null && agreementBean.useHtmlMode) {
            return AgreementH5Util.checkAgreement(activity, agreementBean, checkAgreementCallback);
        }
        return AgreementUtil.checkAgreement(activity, agreementBean, checkAgreementCallback);
    }

    /**
     * 更新用户协议状态
     *
     * @param activity
     * @param agree
     */
    public void confirmAgreement(Activity activity, boolean agree) {
        AgreementUtil.confirmAgreement(activity, agree);
    }
    //endregion

    public void initBootStatus() {
        // Cached boot results are kept. A non-forced boot then rebuilds because booted is false.
        // A non-forced bootPlugin likewise rebuilds because bootedPlugin is false.
        this.booted = false;
        this.bootedPlugin = false;
    }


    /**
     * rn更新
     *
     * @param ctx
     * @param isDebug
     * @param initConfig
     * @param callback
     */
    public void checkRnUpdate(Activity ctx, boolean isDebug, InitConfig initConfig, RnUpdateUtil.UpdateCallback callback) {
        // A new RnUpdateUtil is made for each call, and nothing is kept on this manager.
        RnUpdateUtil updateUtil = new RnUpdateUtil();
        updateUtil.checkUpdate(ctx, isDebug, initConfig, callback);
    }

    /**
     * packInit
     *
     * @param context
     * @param onPackInitCallBack
     */
    public void packInit(Context context, ConfigMgr.OnPackInitCallBack onPackInitCallBack) {
        ConfigMgr.getInstance().packInit(context, onPackInitCallBack);
    }
}
