/*
 * Bridges a Cocos channel and RootView's emitter, and works out a language and country for the
 * device. Messages on the channel's "J2N" key are forwarded to RootView. Messages on "BASE.J2N"
 * are parsed into a Body and dispatched by reflection to the private method named by its event.
 * "J2N" messages that arrive before the load-game event are also queued, and a worker thread
 * replays them in order once that event fires. A getEntryInfo request is answered with device, app
 * and language data, built from the system locale, several country sources and the languages.json
 * asset. Restart, exit and back events become channel messages or shut the activity down, and the
 * RootView listeners are removed when the view is detached.
 */
package com.lorriria.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.lorriria.core.Core;
import com.lorriria.core.EasyEmitter;
import com.lorriria.core.Emitter;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.nt.ability.communication.Channel;
import com.lorriria.nt.ability.communication.Channel_cocos;
import com.lorriria.nt.ability.plugin.event.Events;
import com.lorriria.nt.ability.plugin.game.FlowBundle;
import com.lorriria.nt.ability.plugin.game.RecordTimes;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.view.floatingview.FloatingView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CocosDataSource extends FrameLayout {

    /**
     * Asset read by loadLanguageConfig and parsed by Gson as a JSON array of LanguageConfig
     * entries.
     */
    private static final String LANGUAGE_JSON_FILE = "languages.json";
    /**
     * Event names emitted on RootView.emitter by setLanguage and closeLoading.
     */
    private static final String EVENT_CHANGE_LANGUAGE = "changeLanguage";
    private static final String EVENT_CLOSE_LOADING = "closeLoading";
    /**
     * Copies of "J2N" messages received while isRnReady is false, kept in arrival order. Every
     * read and write is synchronized on the list itself, because the channel handler adds to it
     * and a pool thread drains it.
     */
    private ArrayList<String> beforeRnReadyCmd = new ArrayList();
    /**
     * Set to true by the load-game handler and reset to false by destroy. While it is false,
     * incoming "J2N" messages are queued.
     */
    private volatile boolean isRnReady;
    private volatile boolean isDestroy;

    private Activity activity;
    private Handler handler;
    private Channel_cocos channelCocos;
    private String userLanguage;
    private Gson gson;
    /**
     * The last getEntryInfo request. handleEntryConfig sends the same object back as the response,
     * and querySuccess resends only while it is non-null.
     */
    private Body bodyGetEntryInfo;
    private Body bodyCloseLoding;
    /**
     * These listeners are kept in fields so onDetachedFromWindow can pass the same instances to
     * off().
     */
    private Emitter.Listener<RootView.Data_rnToNative> rnToNativeListener;
    private Emitter.Listener<RootView.Data_loadGame> loadGameListener;
    private Emitter.Listener<RootView.Data_restart> restartListener;
    private Emitter.Listener<RootView.Data_exitGame> exitGameListener;
    private Emitter.Listener<RootView.Data_querySuccess> querySuccessListener;

    private List<LanguageConfig> languageConfigs;
    /**
     * Defaults stay in place unless initNativeLanguage finds a match in languageConfigs.
     */
    private String nativeLanguage = "en";
    private String nativeCountryCode = "";
    /**
     * Static copies that can be read without an instance. Each new instance overwrites them during
     * construction.
     */
    private static String sNativeLanguage = "en";
    private static String sNativeCountryCode = "";

    private int buildCode;

    /**
     * Shared by all instances. The load-game handler uses it to replay queued messages off the
     * calling thread.
     */
    public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    private List<String> logList = Collections.synchronizedList(new ArrayList());

    /**
     * Maps lower-case locale codes, or their language part, to the app's language codes. It must
     * be filled before getLanguageByCode runs.
     */
    private Map<String, String> languageCodeMap = new HashMap<>();

    /**
     * Only the activity, surface view, channel and build code are passed on to onInit.
     */
    public CocosDataSource(Activity activity, SurfaceView surfaceView, ProgressBar progressBar, ViewGroup.LayoutParams cocosParams,
                           Bundle extras, Channel_cocos channelCocos, int buildCode, String[] soNames) {
        super(activity);
        onInit(activity, surfaceView, channelCocos, buildCode);
    }

    /**
     * Order matters here. loadLanguageConfig and initLanguageCodeMap must both run before
     * initNativeLanguage, which reads languageConfigs and, through getLanguageByCode, the code
     * map.
     */
    private void onInit(Activity activity, SurfaceView surfaceView, Channel_cocos channelCocos, int buildCode) {

        this.activity = activity;
        this.channelCocos = channelCocos;
        this.buildCode = buildCode;
        // Main-looper handler that refreshFloatObserver uses to delay its animation.
        handler = new Handler(activity.getMainLooper());
        surfaceView.setBackgroundColor(getResources().getColor(R.color.plugin_trans_background));

        registerEmitter(activity, channelCocos);

        loadLanguageConfig();
        initLanguageCodeMap();
        initNativeLanguage(activity);
    }

    // 对照表 (涵盖新旧格式，大小写兼容)
    private void initLanguageCodeMap() {
        // 中文
        languageCodeMap.put("zh-cn", "zh");
        // Simplified and traditional Chinese are listed in both the '-' and '_' spellings, because
        // codes are matched whole before any splitting.
        languageCodeMap.put("#hans", "zh");
        languageCodeMap.put("zh_cn", "zh");

        // getSystemLanguageCode returns "zh-tw" for Taiwan, Hong Kong, Macau and the Hant script,
        // so all of these map to "zht".
        languageCodeMap.put("zh-tw", "zht");
        languageCodeMap.put("hant", "zht");
        languageCodeMap.put("zh_tw", "zht");
        languageCodeMap.put("zh-hk", "zht");
        languageCodeMap.put("zh_hk", "zht");
        languageCodeMap.put("zh-mo", "zht");
        languageCodeMap.put("zh_mo", "zht");

        // 通用单语言
        languageCodeMap.put("en", "en");
        languageCodeMap.put("ru", "ru");
        languageCodeMap.put("ja", "ja");
        languageCodeMap.put("es", "es");
        languageCodeMap.put("pt", "pt");
        languageCodeMap.put("ko", "ko");
        languageCodeMap.put("fr", "fr");
        languageCodeMap.put("de", "de");
        languageCodeMap.put("th", "th");
        languageCodeMap.put("vn", "vn");
        // Several system codes collapse onto one app code: "vi" maps to "vn", "id" and "idn" map
        // to "ina", and "ms" maps to "bm".
        languageCodeMap.put("vi", "vn");
        languageCodeMap.put("ar", "ar");
        languageCodeMap.put("ina", "ina");

        languageCodeMap.put("id", "ina");
        languageCodeMap.put("idn", "ina");
        languageCodeMap.put("bm", "bm");
        languageCodeMap.put("ms", "bm");
        languageCodeMap.put("tr", "tr");
        languageCodeMap.put("pl", "pl");
        languageCodeMap.put("hi", "hi");
        languageCodeMap.put("bn", "bn");
    }

    /**
     * If the asset cannot be read, readAssetFile returns null and languageConfigs stays null. A
     * parse failure, or JSON that yields null so size() throws, sets it to an empty list instead.
     * Callers therefore check for both null and empty.
     */
    private void loadLanguageConfig() {
        try {
            String jsonString = readAssetFile(LANGUAGE_JSON_FILE);
            if (!TextUtils.isEmpty(jsonString)) {
                if (gson == null) {
                    gson = new Gson();
                }
                // The anonymous TypeToken subclass keeps the generic List<LanguageConfig> type
                // that Gson needs at runtime.
                languageConfigs = gson.fromJson(jsonString, new TypeToken<List<LanguageConfig>>() {
                }.getType());
                Log.d("CocosDataSource", "Language config loaded successfully: " + languageConfigs.size() + " languages");
            }
        } catch (Exception e) {
            Log.e("CocosDataSource", "Failed to load language config", e);
            languageConfigs = new ArrayList<>();
        }
    }

    /**
     * Returns the asset's lines joined without separators, which is harmless for JSON. It returns
     * null on an IOException.
     */
    private String readAssetFile(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = activity.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName), StandardCharsets.UTF_8));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            Log.e("CocosDataSource", "Failed to read asset file: " + fileName, e);
            return null;
        }
    }

    // 按系统语言代码匹配语言，未匹配时返回 en
    private String getLanguageByCode(String systemLangCode) {
        // Resolves in three steps: the whole lower-cased code as a key, then the part before the
        // first '-', then substring matching. For example, "pt-br" misses as a whole key and hits
        // "pt", giving "pt". Codes with no match at all give "en".
        if (TextUtils.isEmpty(systemLangCode)) {
            return "en";
        }
        String lowerCode = systemLangCode.toLowerCase();
        String langPart = lowerCode.split("-")[0];
        if (languageCodeMap.containsKey(lowerCode)) return languageCodeMap.get(lowerCode);
        if (languageCodeMap.containsKey(langPart)) return languageCodeMap.get(langPart);
        for (String key : languageCodeMap.keySet()) {
            // Matching is by substring, so "pt-br" maps through "pt" and "ms-my" through "ms".
            // The whole code and then its language part are looked up as keys first, so the
            // HashMap's iteration order only decides among keys found by substring here.
            if (lowerCode.contains(key.toLowerCase())) {
                return languageCodeMap.get(key);
            }
        }
        return "en";
    }

    /**
     * Returns the code of the first config, in JSON order, whose countries list contains the
     * upper-cased country. For example, "br" is looked up as "BR". Country lists must therefore be
     * upper case to match.
     */
    private String getLanguageByCountry(String countryCode) {
        if (TextUtils.isEmpty(countryCode) || languageConfigs == null) {
            return "en";
        }
        String upperCountry = countryCode.toUpperCase();
        for (LanguageConfig config : languageConfigs) {
            if (config.countries != null && config.countries.contains(upperCountry)) {
                return config.code;
            }
        }
        return "en";
    }

    private void registerEmitter(Activity activity, Channel_cocos channelCocos) {
        // Removed again in destroy, so back presses reach this view only until a restart.
        Core.emitter.on(Core.ON_BACK, onBackListener);
        // 注册 Cocos 消息回调
        channelCocos.register("J2N", new EasyEmitter.Listener<String>() {
            @Override
            protected void onHandler(String data) {
                // Every message is emitted to RootView at once. While isRnReady is false, a copy
                // is also queued and emitted again when the load-game event arrives.
                Log.e("cocos normal J2N:::", data);
                // The same lock guards the flag change in the load-game handler. A message is
                // therefore queued only if it arrives before the flag flips.
                synchronized (beforeRnReadyCmd) {
                    if (!isRnReady) beforeRnReadyCmd.add(data);
                }
                // A plain text match on the raw JSON, so it only matches when there is no
                // whitespace around the colon.
                if (!TextUtils.isEmpty(data) && data.contains("\"event\":\"doJsReady\"")) {
                    channelCocos.setJsReady(true);
                }
                RootView.emitter.emit(RootView.Data_cocosToNative.EVENT, data);
            }
        });
        channelCocos.register("BASE.J2N", new EasyEmitter.Listener<String>() {
            @Override
            protected void onHandler(String data) {
                Log.i("cocos base J2N:::", data);
                // Base messages never go to RootView. Their event name selects a private method of
                // this class.
                runningEvents(data);
            }
        });
        RootView.emitter.on(RootView.Data_rnToNative.EVENT, rnToNativeListener = new Emitter.Listener<RootView.Data_rnToNative>() {
            @Override
            public void onEvent(String event, RootView.Data_rnToNative data, Emitter emitter) {
                // The send is posted to the activity's UI thread. Messages with an empty body are
                // dropped with a log line.
                runOnUiThread(() -> {
                    if (TextUtils.isEmpty(data.message)) {
                        Log.e("cocos normal N2J:::xxxx", "empty error");
                        return;
                    }
                    Log.e("cocos normal N2J:::", "" + data.message);
                    channelCocos.onSend(data.message, new Channel.ExtInfo("N2J"));
                });
            }
        });
        RootView.emitter.on(RootView.Data_loadGame.EVENT, loadGameListener = new Emitter.Listener<RootView.Data_loadGame>() {
            @Override
            public void onEvent(String event, RootView.Data_loadGame data, Emitter emitter) {
                // The flag is set under the queue's lock. No "J2N" message is added after this, so
                // the drain below only ever shrinks the list.
                synchronized (beforeRnReadyCmd) { isRnReady = true; }
                SPUtil.getInstance(data.activity).putBoolean("key_agree", true);
                // The drain reads the head under the lock, emits it without the lock, and only
                // then removes it, so a slow listener never blocks the channel handler. Messages
                // are spaced 100 ms apart, so five queued messages take about half a second.
                CocosDataSource.cachedThreadPool.execute(() -> {
                    // This unlocked check is only an early exit. The loop checks the size again
                    // under the lock before each read.
                    if (beforeRnReadyCmd == null || beforeRnReadyCmd.size() <= 0) return;
                    while (true) {
                        String cmd;
                        synchronized (beforeRnReadyCmd) {
                            if (beforeRnReadyCmd.size() <= 0) return;
                            cmd = beforeRnReadyCmd.get(0);
                        }
                        RootView.emitter.emit(RootView.Data_cocosToNative.EVENT, cmd);
                        synchronized (beforeRnReadyCmd) {
                            beforeRnReadyCmd.remove(0);
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        RootView.emitter.on(RootView.Data_restart.EVENT, restartListener = new Emitter.Listener<RootView.Data_restart>() {
            @Override
            public void onEvent(String event, RootView.Data_restart data, Emitter emitter) {
                runOnUiThread(() -> {
                    // destroy sets isRnReady back to false, so "J2N" messages queue again until
                    // the next load-game event. A network-only restart emits RELOAD_GAME; any
                    // other restart sends a logout message to the game.
                    destroy();
                    if (data.onlyRestartNet) {
                        Core.emitter.emit(Core.RELOAD_GAME);
                    } else {
                        logout();
                    }
                });
            }
        });
        RootView.emitter.on(RootView.Data_exitGame.EVENT, exitGameListener = new Emitter.Listener<RootView.Data_exitGame>() {
            @Override
            public void onEvent(String event, RootView.Data_exitGame data, Emitter emitter) {
                runOnUiThread(() -> {
                    // The activity is finished and then the whole process is ended with
                    // System.exit.
                    data.activity.finish();
                    System.exit(0);
                });
            }
        });
        RootView.emitter.on(RootView.Data_querySuccess.EVENT, querySuccessListener = new Emitter.Listener<RootView.Data_querySuccess>() {
            @Override
            public void onEvent(String event, RootView.Data_querySuccess data, Emitter emitter) {
                // Entry info is resent only if a getEntryInfo request has already arrived and the
                // query returned a result without an error.
                if (bodyGetEntryInfo != null && TextUtils.isEmpty(data.err) && !TextUtils.isEmpty(data.res)) {
                    handleEntryConfig();
                }
            }
        });
    }

    /**
     * Called from getEntryInfo and from the querySuccess handler. It rebuilds the data from the
     * current device state, marks the stored request as a response, and sends it on "BASE.N2J".
     */
    private void handleEntryConfig() {
        if (this.activity == null) return;
        if (gson == null) gson = new Gson();
        handleRelease();
        bodyGetEntryInfo.type = "response";
        channelCocos.onSend(JsonUtil.stringify(bodyGetEntryInfo), new Channel.ExtInfo("BASE.N2J"));
    }

    private void handleRelease() {
        LinkedTreeMap<String, Object> appInfo = new LinkedTreeMap();
        appInfo.put("appInfo", getAppInfo(activity));
        // The request's data is replaced by a JSON string holding the app info under the key
        // "appInfo".
        bodyGetEntryInfo.data = JsonUtil.toJson(appInfo);
    }

    private LinkedTreeMap<String, Object> getAppInfo(Activity activity) {
        LinkedTreeMap<String, Object> appEnv = new LinkedTreeMap();
        appEnv.put("packageName", activity.getPackageName());
        // The channelPackName key is left out entirely when no callback is set.
        if (PluginMgr.getInstance().onChannelPackNameCallback != null) {
            appEnv.put("channelPackName", PluginMgr.getInstance().onChannelPackNameCallback.result());
        }
        appEnv.put("packageVersion", DeviceUtil.getAppVersionName(activity));
        appEnv.put("deviceName", DeviceUtil.getPhoneBrandModel());
        appEnv.put("memoryState", DeviceUtil.getDeviceRam(activity));
        appEnv.put("networkType", DeviceUtil.getDeviceNetworkType(activity));

        String exactLang = getSystemLanguageCode(activity);
        appEnv.put("systemLang", DeviceUtil.getSysLanguage(activity));

        String simCountry = PhoneUtil.getSimCountryIso(activity);
        String playCountry = PhoneUtil.getGooglePlayStoreCountry(activity);
        String netCountry = PhoneUtil.getNetworkCountryIso(activity);
        String sysCountry = PhoneUtil.getCountryCode(activity);

        // The country is taken from the first non-empty source, in this order: SIM, Play Store,
        // network, system. If all are empty, it is "".
        String realCountry = simCountry;
        if (TextUtils.isEmpty(realCountry)) {
            if (!TextUtils.isEmpty(playCountry)) realCountry = playCountry;
            else if (!TextUtils.isEmpty(netCountry)) realCountry = netCountry;
            else if (!TextUtils.isEmpty(sysCountry)) realCountry = sysCountry;
            else realCountry = "";
        }

        String finalLang = getLanguageByCode(exactLang);

        // The country is used only when the locale code fell through to "en" and does not contain
        // "en". For example, "en-br" stays "en", while an unmapped code with SIM country "BR"
        // takes the first config listing "BR".
        if (finalLang.equals("en") && !exactLang.contains("en") && !TextUtils.isEmpty(realCountry)) {
            String countryMappedLang = getLanguageByCountry(realCountry);
            if (!TextUtils.isEmpty(countryMappedLang)) finalLang = countryMappedLang;
        }

        // "language" is worked out again on every call. "nativeLanguage" and "nativeCountryCode"
        // are the values fixed in initNativeLanguage at construction.
        this.userLanguage = finalLang;
        appEnv.put("language", userLanguage);
        appEnv.put("nativeLanguage", nativeLanguage);
        appEnv.put("nativeCountryCode", nativeCountryCode);
        appEnv.put("systemVersion", DeviceUtil.getBuildVersion());
        appEnv.put("systemVersionNumber", Build.VERSION.SDK_INT);
        appEnv.put("name", DeviceUtil.getAppName(activity));
        appEnv.put("cpuType", DeviceUtil.getDeviceCpu());
        appEnv.put("screenHeight", DeviceUtil.deviceHeight(activity));
        appEnv.put("screenWidth", DeviceUtil.deviceWidth(activity));
        appEnv.put("sysNavBarHeight", DeviceUtil.getNavigationBarHeight(activity));
        appEnv.put("haveSysNavBar", DeviceUtil.isHaveNavigationBar(activity));
        appEnv.put("deviceId", PluginMgr.getInstance().onDeviceCallback.result());
        appEnv.put("countryCode", PhoneUtil.getCountryCode(activity));
        appEnv.put("isSimulator", PhoneUtil.isSimulator(activity));
        appEnv.put("simCountryCode", PhoneUtil.getSimCountryIso(activity));
        appEnv.put("networkCountryCode", PhoneUtil.getNetworkCountryIso(activity));
        appEnv.put("storeCountryCode", PhoneUtil.getGooglePlayStoreCountry(activity));
        appEnv.put("equipmentModel", Build.MODEL);
        appEnv.put("equipmentBrand", Build.BRAND);
        appEnv.put("os", "android");
        appEnv.put("osVersion", Build.VERSION.RELEASE);
        appEnv.put("ram", DeviceUtil.getDeviceRam(activity));
        // getVersionNum throws NumberFormatException if the version string is not numeric. On a
        // getEntryInfo call this ends in runningEvents' catch block.
        appEnv.put("appVersionNum", getVersionNum(activity));
        appEnv.put("appVersionCode", buildCode + "");
        appEnv.put("bootMs", RecordTimes.bootMs);
        appEnv.put("startMs", RecordTimes.startMs);
        appEnv.put("endMs", RecordTimes.endMs);
        appEnv.put("cpuInfo", DeviceUtil.getPhysicalCores());
        appEnv.put("memoryInfo", DeviceUtil.getTotalMemory(activity));

        return appEnv;
    }

    /**
     * Parses the version string from FlowBundle as a decimal int.
     */
    public static int getVersionNum(Context context) {
        String num = FlowBundle.getVersionNum(context);
        return Integer.parseInt(num);
    }

    /**
     * The flags are changed only on the first call, but the back listener is removed every time.
     * The channel and RootView handlers stay registered.
     */
    private void destroy() {
        if (!isDestroy) {
            isDestroy = true;
            isRnReady = false;
        }
        Core.emitter.off(Core.ON_BACK, onBackListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("nativexxx", "onDetachedFromWindow");
        // A restart keeps this view running (destroy() only resets it), so its RootView handlers
        // come off when the view itself goes.
        RootView.emitter.off(RootView.Data_rnToNative.EVENT, rnToNativeListener);
        RootView.emitter.off(RootView.Data_loadGame.EVENT, loadGameListener);
        RootView.emitter.off(RootView.Data_restart.EVENT, restartListener);
        RootView.emitter.off(RootView.Data_exitGame.EVENT, exitGameListener);
        RootView.emitter.off(RootView.Data_querySuccess.EVENT, querySuccessListener);
    }

    // 以下方法由 runningEvents 通过反射按事件名调用
    @SuppressWarnings("unused")
    private void getEntryInfo(Body body) {
        // Reached only through runningEvents, when a base message's event is "getEntryInfo".
        // logList is left holding just this one entry.
        Log.e("nativexxx getEntryInfo", JsonUtil.stringify(body));
        if (logList != null) {
            logList.clear();
            logList.add("Cocos getEntryInfo::" + JsonUtil.stringify(body));
        }
        // The request is stored so that a later querySuccess can answer it again with fresh data.
        this.bodyGetEntryInfo = body;
        if (bodyGetEntryInfo != null) {
            handleEntryConfig();
        }
    }

    @SuppressWarnings("unused")
    private void closeLoading(Body body) {
        Log.e("nativexxx closeLoading", JsonUtil.stringify(body));
        this.bodyCloseLoding = body;
        if (bodyCloseLoding != null) {
            RootView.emitter.emit(EVENT_CLOSE_LOADING);
        }
    }

    @SuppressWarnings("unused")
    private void setLanguage(Body body) {
        Log.e("nativexxx closeLoading", JsonUtil.stringify(body));
        this.bodyCloseLoding = body;
        if (bodyCloseLoding != null) {
            RootView.emitter.emit(EVENT_CHANGE_LANGUAGE, JsonUtil.stringify(body));
        }
    }

    /**
     * Emits "btnBack" on Events.emitter. It then sends Gson's serialization of a Data_back on
     * "N2J", with event "modoOnEvent" and data {"event":"btnBack"}. Nothing happens without a
     * channel.
     */
    private void onBackPress() {
        if (channelCocos != null) {
            Events.emitter.emit("btnBack");
            if (gson == null) gson = new Gson();
            RootView.Data_back data_back = new RootView.Data_back();
            data_back.event = "modoOnEvent";
            Map<String, String> map = new HashMap<>();
            map.put("event", "btnBack");
            data_back.data = map;
            channelCocos.onSend(gson.toJson(data_back), new Channel.ExtInfo("N2J"));
        }
    }

    /**
     * Same shape as onBackPress, but with "logout" as the inner event.
     */
    private void logout() {
        if (channelCocos != null) {
            Events.emitter.emit("logout");
            if (gson == null) gson = new Gson();
            RootView.Data_back data_back = new RootView.Data_back();
            data_back.event = "modoOnEvent";
            Map<String, String> map = new HashMap<>();
            map.put("event", "logout");
            data_back.data = map;
            channelCocos.onSend(gson.toJson(data_back), new Channel.ExtInfo("N2J"));
        }
    }

    /**
     * Places the floating view 40 dp in from the right edge of the real screen width. For example,
     * 1080 px at density 3 gives 1080 - 120 = 960. The touch listener returns false, so the view
     * still handles its own touches.
     */
    private int refreshFloatPos(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int floatingWidth = width - PhoneUtil.dip2px(activity, 40);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) FloatingView.get().getView().getLayoutParams();
        params.leftMargin = floatingWidth;
        FloatingView.get().getView().setLayoutParams(params);
        FloatingView.get().getView().setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                refreshFloatWidth(activity);
            }
            return false;
        });
        return floatingWidth;
    }

    /**
     * Waits 100 ms after a touch-down, then gives the floating view the same screen width minus 40
     * dp. Any Exception or Error is printed rather than thrown.
     */
    private void refreshFloatWidth(Activity activity) {
        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(() -> {
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int floatingWidth = width - PhoneUtil.dip2px(activity, 40);
                FloatingView.get().getView().setScreenWidth(floatingWidth);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }, 100);
    }

    /**
     * On each pre-draw, if the view sits at or past the left edge and below the top, it schedules
     * a 300 ms slide from x 0 to floatingWidth, starting 400 ms later.
     */
    private void refreshFloatObserver(int floatingWidth) {
        View animaView = FloatingView.get().getView();
        ViewTreeObserver viewTreeObserver = animaView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private volatile long time;

            @Override
            public boolean onPreDraw() {
                float x = animaView.getX();
                float y = animaView.getY();
                if (x <= 0 && y > 0) {
                    // time starts at 0, so the first trigger fires at once. After that, triggers
                    // are limited to one per second.
                    if (System.currentTimeMillis() - time > 1000 && null != handler) {
                        handler.postDelayed(() -> {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(animaView, "x", 0F, floatingWidth);
                            animator.setDuration(300);
                            animator.start();
                        }, 400);
                        time = System.currentTimeMillis();
                    }
                }
                // Returning true lets the frame draw.
                return true;
            }
        });
    }

    /**
     * The event name must match a method declared on the runtime class that takes a single Body.
     * Because the call comes from the class itself, private methods can be invoked. An unknown
     * event, unparsable JSON or a null result (which makes bean.event throw) is printed and then
     * ignored.
     */
    private void runningEvents(String data) {
        try {
            if (gson == null) gson = new Gson();
            Body bean = gson.fromJson(data, Body.class);
            if (!TextUtils.isEmpty(bean.event)) {
                Method method = this.getClass().getDeclaredMethod(bean.event, Body.class);
                method.invoke(this, bean);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Field initializers run right after super() in the constructor, before onInit. That is why
     * this listener already exists when registerEmitter registers it.
     */
    private Emitter.Listener<Activity> onBackListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity data, Emitter emitter) {
            if (isCurrentActivity(data)) {
                onBackPress();
            }
        }
    };

    /**
     * Compares by identity, so back events for any other activity are ignored.
     */
    private boolean isCurrentActivity(Activity data) {
        return (getContext() instanceof Activity) && ((Activity) getContext()) == data;
    }

    /**
     * Gson fills these fields by name from each entry in languages.json. The country codes must be
     * upper case for the lookups to match.
     */
    private static class LanguageConfig {
        public String code;
        public String language;
        public List<String> countries;
    }

    private String getSystemLanguageCode(Context context) {
        // Uses only the first locale in the list, which is the user's top preference.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        String script = locale.getScript();

        // Chinese is reduced to two forms. Taiwan, Hong Kong, Macau or the Hant script give
        // "zh-tw", and China or Singapore give "zh-cn". Any other locale with a country becomes,
        // for example, "pt-br"; without a country it becomes, for example, "zh" or "en".
        if ("zh".equals(lang)) {
            if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country) || "Hant".equals(script)) {
                return "zh-tw";
            }
            if ("CN".equals(country) || "SG".equals(country)) {
                return "zh-cn";
            }
        }
        if (!TextUtils.isEmpty(country)) {
            return (lang + "-" + country).toLowerCase();
        }
        return lang.toLowerCase();
    }

    /**
     * Unlike getAppInfo, the mapped code is accepted only if a config with that code exists. The
     * country is the detected one if that config lists it, and otherwise the config's first listed
     * country.
     */
    private void initNativeLanguage(Context context) {
        String systemLanguageCode = getSystemLanguageCode(context);
        String simCountry = PhoneUtil.getSimCountryIso(context);
        String playCountry = PhoneUtil.getGooglePlayStoreCountry(context);
        String netCountry = PhoneUtil.getNetworkCountryIso(context);
        String sysCountry = PhoneUtil.getCountryCode(context);

        String realCountry = simCountry;
        if (TextUtils.isEmpty(realCountry)) {
            if (!TextUtils.isEmpty(playCountry)) realCountry = playCountry;
            else if (!TextUtils.isEmpty(netCountry)) realCountry = netCountry;
            else if (!TextUtils.isEmpty(sysCountry)) realCountry = sysCountry;
            else realCountry = "";
        }

        // With no configs loaded, the defaults "en" and "" stay in place.
        if (languageConfigs != null && !languageConfigs.isEmpty()) {
            String mappedLanguage = getLanguageByCode(systemLanguageCode);
            for (LanguageConfig config : languageConfigs) {
                if (config.code.equals(mappedLanguage)) {
                    nativeLanguage = mappedLanguage;
                    sNativeLanguage = mappedLanguage;
                    if (!TextUtils.isEmpty(realCountry) && config.countries != null &&
                            config.countries.contains(realCountry.toUpperCase())) {
                        nativeCountryCode = realCountry.toUpperCase();
                        sNativeCountryCode = realCountry.toUpperCase();
                    } else if (config.countries != null && !config.countries.isEmpty()) {
                        nativeCountryCode = config.countries.get(0);
                        sNativeCountryCode = config.countries.get(0);
                    }
                    break;
                }
            }

            // There is no check here for "en" in the locale, so "en-us" with SIM country "br"
            // becomes the first config that lists "BR", along with the country "BR".
            if (nativeLanguage.equals("en") && !TextUtils.isEmpty(realCountry)) {
                String countryUpper = realCountry.toUpperCase();
                for (LanguageConfig config : languageConfigs) {
                    if (config.countries != null && config.countries.contains(countryUpper)) {
                        nativeLanguage = config.code;
                        sNativeLanguage = config.code;
                        nativeCountryCode = countryUpper;
                        sNativeCountryCode = countryUpper;
                        break;
                    }
                }
            }
        }

        Log.d("CocosDataSource", "Native language initialized: " + sNativeLanguage + ", country: " + sNativeCountryCode);
    }

    /**
     * These getters return this instance's values. The static getters return whatever the most
     * recently constructed instance set.
     */
    public String getNativeLanguage() {
        return nativeLanguage;
    }

    public String getNativeCountryCode() {
        return nativeCountryCode;
    }

    public static String getStaticNativeLanguage() {
        return sNativeLanguage;
    }

    public static String getStaticNativeCountryCode() {
        return sNativeCountryCode;
    }

    /**
     * The context is the activity passed to super in the constructor, so the cast holds for this
     * view.
     */
    private void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            Activity activity = (Activity) getContext();
            activity.runOnUiThread(runnable);
        }
    }
}
