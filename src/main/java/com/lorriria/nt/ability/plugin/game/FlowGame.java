/*
 * Fetches the package configuration that starts the game runtime by posting a JSON description of
 * the device and app to a chain of candidate hosts until one answers. Hosts come from the cdnList
 * cached under KEY_INIT_CND, from the override or domainList entries, and from SDK_URL and
 * DEFAULT_SDK_URL. The first successful run of queryPackageConfigAsync sends to several hosts at
 * once through okhttpRequestPostAsync, and later runs poll the hosts in rounds. A parsed reply
 * goes to handleQueryPackageConfigResponse, which refreshes the cache, fires RootView events and
 * drives the bundle update before onInitCallback.finish. Retry position, session0 and the chosen
 * URL live in static fields that the entry points share.
 */
package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.game.debug.CocosDebugController;
import com.lorriria.nt.ability.plugin.game.debug.DebugGameSession;
import com.lorriria.nt.ability.plugin.game.debug.DebugUrlUtil;
import com.lorriria.nt.ability.plugin.log.LogWebsocketService;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.DomainOverrideUtil;
import com.lorriria.util.LogControl;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.RtlManager;
import com.lorriria.util.SPUtil;
import com.lorriria.util.ToastUtil;
import com.lorriria.view.NativeRootView;
import com.lorriria.view.RootView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The class holds no instance state: every field and method is static, so the URL chain, the retry
 * counters and session0 below act as one process-wide query state.
 */
public class FlowGame {
    private static final String TAG = "FlowGame";
    /**
     * This is the last host in the chain. queryInternal appends PATH_URL to it once the cached
     * list is used up, and queryPackageConfig and its fail branch overwrite it with override and
     * default entries, so after a fallback it keeps the last host tried.
     */
    public static String SDK_URL = "";//sdk初始化用的URL
    /**
     * Set to every reply that parses, including replies whose status is not success; a later reply
     * that fails to parse leaves the earlier value in place.
     */
    public static QueryPackageBean queryPackageConfigResult = null;
    /**
     * Replaced with a fresh 32-character value at the start of each query entry point and written
     * to SPUtil under key_session0; every retry of that query sends the same value.
     */
    private static String session0;

    /**
     * Written only by queryPackageConfig; the other entry points pass their language straight into
     * the request body.
     */
    public static String userLanguage = "";
    /**
     * Snapshot of the cached cdnList. queryInternal reads it together with index, and
     * queryPackageConfig, queryPackageConfigWithData and queryPackageConfigAsync reload it.
     */
    private static ArrayList<String> sdkAddress = new ArrayList<>();
    /**
     * Next position in OVERRIDE_SDK_URL_LIST to try. Only queryPackageConfig resets it to 0;
     * queryPackageConfigWithData leaves it unchanged.
     */
    private static int overrideIndex = 0;  // 用于DomainOverrideUtil的索引
    /**
     * Position in sdkAddress for queryInternal; a value equal to or above sdkAddress.size() makes
     * queryInternal use SDK_URL instead.
     */
    private static int index = 0;
    /**
     * Total number of polling rounds, counting the first; with 3 hosts in the list that is at most
     * 15 requests.
     */
    private static final int POLLING_MAX_RETRY = 5;
    /**
     * DomainOverrideUtil替换前的默认url，覆盖URL与缓存URL全部失败后回退使用
     */
    private static String DEFAULT_SDK_URL = "";
    /**
     * Default API path. queryInternal and getHttpPath use it when the cached initConfig gives no
     * path, and queryPackageConfigAsync checks each URL's suffix against it before appending.
     */
    private static final String PATH_URL = "/pack/queryPackageConfig";
    // 缓存 initConfig 的 key
    private static final String KEY_INIT_CND = "Flow_init_cdn";

    // ====== 首次并发探测策略相关 ======
    // 请求体中的 mode 字段
    private static String GAME_ENV = "";
    // 单独全局记录首次并发是否已完成成功请求
    private static final String KEY_FIRST_CONCURRENT_DONE = "Flow_first_concurrent_done";

    // 覆盖SDK_URL的URL列表（由DomainOverrideUtil提供）
    private static ArrayList<String> OVERRIDE_SDK_URL_LIST = null;

    // 标记是否已经加载过默认URL
    private static boolean NO_URL_LEFT = false;
    /**
     * Read only by queryInternal, which then adds skipDeviceMatchGameId "1" to the body; the
     * async, polling and debug bodies are built with that field switched off.
     */
    public static boolean needSkipGameId = false;

    /**
     * 正常的query请求，在不使用版本号区分的时候一般是使用这个
     */
    public static void queryPackageConfig(
            Activity activity, String lastTimeGameId, String userLanguage, RootView.OnInitCallback onInitCallback
    ) {
        // 重置覆盖URL的索引
        overrideIndex = 0;

        // 只有DomainOverrideUtil.ENABLE为true时才使用覆盖URL
        if (DomainOverrideUtil.ENABLE) {
            // The first override entry replaces SDK_URL and overrideIndex becomes 1, so the fail
            // branch goes on from the second entry. The previous SDK_URL, unless it is itself an
            // override entry, is kept as the last resort.
            if (OVERRIDE_SDK_URL_LIST != null && !OVERRIDE_SDK_URL_LIST.isEmpty()) {
                // Runs only when the override list is non-empty. With a null or empty list SDK_URL
                // is left alone, and the fail branch never reaches the override step.
                Log.d(TAG, "DomainOverrideUtil.ENABLE为true，默认url: " + SDK_URL);
                // 保存默认URL
                if (!OVERRIDE_SDK_URL_LIST.contains(SDK_URL)) {
                    // On a second call SDK_URL still holds an override entry from the first call,
                    // so the contains check keeps DEFAULT_SDK_URL at the host that was set before
                    // any override. If the list contains the starting SDK_URL, DEFAULT_SDK_URL
                    // keeps its previous value, which is empty at first, and the default step is
                    // skipped.
                    DEFAULT_SDK_URL = SDK_URL;
                }
                // 替换为DomainOverrideUtil提供的URL
                SDK_URL = OVERRIDE_SDK_URL_LIST.get(overrideIndex++);
                Log.d(TAG, "DomainOverrideUtil已替换默认url为: " + SDK_URL);
            }
        }

        // Starts the chain at cache entry 0; with an empty cache the first request already goes to
        // SDK_URL plus PATH_URL.
        index = 0;
        // Reloaded on each call, so the hosts cached by the last parsed reply are tried first.
        sdkAddress = getSdkAddress(activity);
        FlowGame.userLanguage = userLanguage;
        // The language and device id are read once and reused by every retry of this call;
        // deviceId is null when no device callback is registered in PluginMgr.
        String systemLanguage = PhoneUtil.getSystemLanguage(activity);
        String deviceId = PluginMgr.getInstance().onDeviceCallback != null ? PluginMgr.getInstance().onDeviceCallback.result() : null;
        // One session0 covers the whole retry chain; it is stored so other code can read it back
        // through SPUtil.
        session0 = getSession0();
        SPUtil.getInstance(activity).putString("key_session0", session0);
        // The retries below pass this same callback back into queryInternal, so fail keeps running
        // until a host replies or every step is spent.
        FlowHttp.RequestCallback requestCallback = new FlowHttp.RequestCallback() {
            @Override
            public void success(String res) {
                Log.i(TAG, "queryPackageConfig success: " + res);
                // Recorded on any reply, even one rejected below, so endMs minus startMs covers
                // every attempt since startMs was set.
                RecordTimes.endMs = System.currentTimeMillis();
                /**
                 * 先解析数据判断status是否成功
                 */
                Gson gson = new Gson();
                // Returns false only when the reply cannot be parsed or parses to null. A reply
                // with a non-success status is handled inside and counts as valid, so no other
                // host is tried for it.
                boolean isValidQueryResponse = handleQueryPackageConfigResponse(activity, res, gson, onInitCallback);
                if (!isValidQueryResponse) {
                    // Treats an unparsable reply like a network error and moves on to the next
                    // host in the chain.
                    fail("invalid queryPackageConfig response");
                }
            }

            @Override
            public void fail(String msg) {
                // With cache [c0, c1] and no override list, the hosts tried are c0, then c1, then
                // SDK_URL. At that point index is 3, which is above the cache size of 2, and with
                // DEFAULT_SDK_URL empty the failure report is sent.
                Log.e(TAG, "queryPackageConfig fail：" + msg);
                // Fallback order is each remaining cached cdnList entry, then SDK_URL, then the
                // override entries from overrideIndex on, then DEFAULT_SDK_URL once, then a failure
                // report. With an
                // empty cache, override list [A, B] and SDK_URL D, the attempts are A, B, D, then
                // failure.
                index++;
                //所有url失败之后会告知游戏当前的状态是初始化失败
                if (index <= sdkAddress.size()) {
                    // queryInternal reads the shared index, so the increment above is what moves
                    // this retry to the next cached address, or to SDK_URL once the cache is used up.
                    queryInternal(activity, systemLanguage, deviceId, lastTimeGameId, userLanguage, session0, this);
                } else if (
                        OVERRIDE_SDK_URL_LIST != null && !OVERRIDE_SDK_URL_LIST.isEmpty()
                                && OVERRIDE_SDK_URL_LIST.size() > overrideIndex
                ) {
                    // 尝试使用DomainOverrideUtil提供的URL列表
                    Log.d(TAG, "URL加载失败，正在使用DomainOverrideUtil提供的URL进行加载：" + OVERRIDE_SDK_URL_LIST.get(overrideIndex));
                    // index is already past the cache here, so queryInternal posts to SDK_URL plus
                    // PATH_URL; setting SDK_URL is what picks the override host, and it stays set
                    // after this call.
                    SDK_URL = OVERRIDE_SDK_URL_LIST.get(overrideIndex);
                    // Advanced after reading, so the next failure reads the following entry; the
                    // branch stops once overrideIndex reaches the list size.
                    overrideIndex++;
                    queryInternal(activity, systemLanguage, deviceId, lastTimeGameId, userLanguage, session0, this);
                } else if (!DEFAULT_SDK_URL.isEmpty() && !NO_URL_LEFT) {
                    // 尝试使用默认URL（如果DomainOverrideUtil的URLs都失败过且有默认URL）
                    Log.e(TAG, "DomainOverrideUtil提供的URL与缓存的URL全部失败，回退到默认URL：" + DEFAULT_SDK_URL);
                    // Set before the request so that a failure of the default host drops to the
                    // failure report instead of retrying the same host.
                    NO_URL_LEFT = true;  // 标记已经尝试过默认URL
                    // 使用默认URL重新加载
                    SDK_URL = DEFAULT_SDK_URL;
                    queryInternal(activity, systemLanguage, deviceId, lastTimeGameId, userLanguage, session0, this);
                } else {
                    // On final failure, initReact gets the error message and the best domain kept
                    // in SP, and NativeRootView receives a loadError event with the same message.
                    Log.i(TAG, "getBestFullDomainBySP(activity)--> " + BestCDNUtil.getBestFullDomainBySP(activity));
                    RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(activity, msg, null, BestCDNUtil.getBestFullDomainBySP(activity), session0));
                    RootView.emitter.emit(NativeRootView.Data_loadError.EVENT, new NativeRootView.Data_loadError(activity, msg));
                    // onInitCallback is optional; finish runs only after both events have been
                    // sent.
                    if (Objects.nonNull(onInitCallback)) {
                        onInitCallback.finish();
                    }
                }
            }
        };
        // Set once before the first attempt. Retries do not reset it, so the timing includes every
        // failed host.
        RecordTimes.startMs = System.currentTimeMillis();
        queryInternal(activity, systemLanguage, deviceId, lastTimeGameId, userLanguage, session0, requestCallback);
    }

    /**
     * With no data callback, the reply goes through the parsed path, and the first-success flag is
     * written only for a reply that parses.
     */
    public static void queryPackageConfigAsync(Activity activity, String deviceId, String lastTimeGameId, String userLanguage, RootView.OnInitCallback onInitCallback) {
        queryPackageConfigAsync(activity, deviceId, lastTimeGameId, userLanguage, onInitCallback, null);
    }

    /**
     * Sends the query to a debug resource host with no production fallback, and handles the reply
     * as a debug config so the production host cache is not written.
     */
    public static void queryPackageConfigDebugAsync(
            final Activity activity,
            final String deviceId,
            final String lastTimeGameId,
            final String userLanguage,
            final String resource_baseurl,
            final String mode,
            final RootView.OnInitCallback onInitCallback,
            final RootView.OnInitWithDataCallback onInitWithDataCallback
    ) {
        // When CocosDebugController reports the app is not debuggable, nothing is sent: only
        // onInitCallback.finish runs, and onInitWithDataCallback is not called.
        if (!CocosDebugController.isDebuggable(activity)) {
            if (Objects.nonNull(onInitCallback)) {
                onInitCallback.finish();
            }
            return;
        }

        // The normalized base is used below to build the query URL and also as the best domain
        // passed to initReact on both success and failure.
        final String normalizedResourceBaseUrl = DebugGameSession.normalizeBaseUrl(resource_baseurl);
        final String debugQueryPackageConfigUrl = DebugUrlUtil.buildQueryUrl(normalizedResourceBaseUrl);
        RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity, 9, "", ""));
        session0 = getSession0();
        SPUtil.getInstance(activity).putString("key_session0", session0);
        // Here mode comes from the caller instead of GAME_ENV, and it is added to the body only
        // when non-empty.
        JSONObject json = buildQueryPackageConfigBody(
                activity,
                lastTimeGameId,
                userLanguage,
                deviceId,
                session0,
                mode,
                false
        );

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                json.toString()
        );

        // startMs is set just before the single request, so the elapsed time covers only the debug
        // host.
        RecordTimes.startMs = System.currentTimeMillis();
        FlowHttp.okhttpRequestPost(activity, debugQueryPackageConfigUrl, requestBody, new FlowHttp.RequestCallback() {
            @Override
            public void success(String res) {
                RecordTimes.endMs = System.currentTimeMillis();
                // With a data callback the raw reply is handed over unparsed, so no events,
                // caching or bundle update happen here.
                if (onInitWithDataCallback != null) {
                    onInitWithDataCallback.finish("", res);
                    return;
                }
                // isDebugConfig true leaves the cached initConfig and the best-domain validity
                // untouched, and makes the debug base URL the domain sent with initReact.
                final boolean isValidQueryResponse = handleQueryPackageConfigResponse(
                        activity,
                        res,
                        new Gson(),
                        onInitCallback,
                        true,
                        normalizedResourceBaseUrl
                );
                if (!isValidQueryResponse) {
                    fail("invalid queryPackageConfig response");
                }
            }

            @Override
            public void fail(String msg) {
                // Any failure ends the debug flow; the production host chain is never tried.
                Log.e(TAG, "debug queryPackageConfig failed without production fallback: " + msg);
                RootView.emitter.emit(
                        RootView.Data_initReact.EVENT,
                        new RootView.Data_initReact(activity, msg, null, normalizedResourceBaseUrl, session0)
                );
                RootView.emitter.emit(NativeRootView.Data_loadError.EVENT, new NativeRootView.Data_loadError(activity, msg));
                if (onInitWithDataCallback != null) {
                    onInitWithDataCallback.finish("Data error", null);
                }
                if (Objects.nonNull(onInitCallback)) {
                    onInitCallback.finish();
                }
            }
        }, null);
    }

    /**
     * Picks a strategy from a persisted flag. Until one run has succeeded, the call sends to
     * several hosts at once; after that, every call goes to queryPackageConfigPollingWithRetry.
     */
    public static void queryPackageConfigAsync(Activity activity, String deviceId, String lastTimeGameId, String userLanguage, RootView.OnInitCallback onInitCallback, RootView.OnInitWithDataCallback onInitWithDataCallback) {
        // 1) 读取全局标记：判断"首次并发成功"是否已完成
        boolean isFirstConcurrentDone = SPUtil.getInstance(activity).getBoolean(KEY_FIRST_CONCURRENT_DONE, false);
        // The flag is read from SPUtil, so once written it holds across app restarts; only a
        // success below sets it.
        Log.i(TAG, "queryPackageConfigAsync entry -> isFirstConcurrentDone=" + isFirstConcurrentDone + ", gameId=" + lastTimeGameId);
        /**
         * 首次并发策略：
         * 1.如果还没完成"首次并发探测成功"，那这次调用走并发请求多个域名。
         * 2.如果已经完成过一次成功，那后续都改用轮询策略 queryPackageConfigPollingWithRetry。
         */
        if (isFirstConcurrentDone) {
            // 非首次：改走轮询策略，最多轮询5轮
            Log.i(TAG, "已完成首次并发探测，本次改走轮询策略（最多重试 5 轮）");
            // Polling builds its own body and host list and never writes the flag.
            queryPackageConfigPollingWithRetry(activity, deviceId, lastTimeGameId, userLanguage, onInitCallback, onInitWithDataCallback);
            return;
        }
        // 2) 首次请求：异步并发请求，成功后写入 KEY_FIRST_CONCURRENT_DONE=true
        RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity, 9, "", ""));
        LogControl.i(LogControl.TAG_PROCESS, "开始准备第一个接口请求，进度: [9%]");
        Log.i(TAG, "开始执行多域名并发请求");
        
        // Reloading here also replaces the static list that queryInternal reads.
        sdkAddress = getSdkAddress(activity);

        // 创建URL列表用于并发请求
        List<String> urls = new ArrayList<>();
        
        // 1. 优先尝试本地缓存的URL
        if (!sdkAddress.isEmpty()) {
            // Cached hosts come first. The other sources are used only when the cache is empty and
            // are never merged with it.
            Log.i(TAG, "使用缓存的SDK地址列表，数量: " + sdkAddress.size());
            urls.addAll(sdkAddress);
        } else {
            // 2. 其次使用默认域名列表 domainList.json
            List<String> defaultDomainList = getDefaultSdkDomainList(activity);
            // This list may be OVERRIDE_SDK_URL_LIST itself, but addAll copies its entries, so the
            // suffix rewrite below edits only urls.
            if (defaultDomainList != null && !defaultDomainList.isEmpty()) {
                Log.i(TAG, "缓存SDK地址为空，使用默认域名列表(domainList.json/override)，数量: " + defaultDomainList.size());
                urls.addAll(defaultDomainList);
            } else {
                // 3. 最后兜底使用SDK_URL
                Log.w(TAG, "缓存SDK地址为空，且默认域名列表为空，兜底使用 SDK_URL: " + SDK_URL);
                // SDK_URL may be empty here, in which case the loop below turns the only URL into
                // the bare path /pack/queryPackageConfig.
                urls.add(SDK_URL);
            }
        }
        
        Log.i(TAG, "并发请求的URL数量: " + urls.size());
        
        // 确保所有URL都包含路径
        for (int i = 0; i < urls.size(); i++) {
            // Appends the API path unless it is already there: base/ becomes
            // base/pack/queryPackageConfig, base becomes base/pack/queryPackageConfig, and a URL
            // ending in PATH_URL is kept. The fixed PATH_URL is used even when the cached
            // initConfig names another path.
            String url = urls.get(i);
            if (!url.endsWith(PATH_URL)) {
                if (url.endsWith("/")) {
                    url = url + "pack/queryPackageConfig";
                } else {
                    url = url + "/pack/queryPackageConfig";
                }
                urls.set(i, url);
                Log.i(TAG, "URL[" + i + "]: " + url);
            } else {
                Log.i(TAG, "URL[" + i + "](已包含路径): " + url);
            }
        }

        // A new session0 is made on each call, stored under key_session0 and sent in the body
        // shared by every host tried.
        session0 = getSession0();
        Log.i(TAG, "生成的session0: " + session0);
        Log.i(TAG, "env: " + GAME_ENV);
        SPUtil.getInstance(activity).putString("key_session0", session0);
        // 构建请求体
        JSONObject json = buildQueryPackageConfigBody(
                activity,
                lastTimeGameId,
                userLanguage,
                deviceId,
                session0,
                GAME_ENV,
                false);

        Log.i(TAG, "请求体: " + json.toString());

        // One body serves every attempt in this call; an OkHttp body created from a string can be
        // written again for each request.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                json.toString()
        );

        // The same callback is given to the cached-host attempt and to the concurrent request.
        FlowHttp.RequestCallback requestCallback = new FlowHttp.RequestCallback() {
            @Override
            public void success(String res) {
                LogControl.logLong(LogControl.TAG_PROCESS, "queryConfig--> " + res);
                Log.i(TAG, "第一个接口返回: " + res);
                Log.i(TAG, "使用的最快域名: " + BestCDNUtil.CURRENT_USING_CDN);
                RecordTimes.endMs = System.currentTimeMillis();
                Log.i(TAG, "请求耗时: " + (RecordTimes.endMs - RecordTimes.startMs) + "ms");
                
                Gson gson = new Gson();
                // With a data callback the flag is written for any reply, without parsing it, and
                // the raw text is passed on.
                if (onInitWithDataCallback != null) {
                    SPUtil.getInstance(activity).putBoolean(KEY_FIRST_CONCURRENT_DONE, true);
                    Log.i(TAG, "首次并发请求成功，已写入标记 KEY_FIRST_CONCURRENT_DONE=true");
                    onInitWithDataCallback.finish("", res);
                    return;
                }
                // An unparsable reply goes to fail and returns before the flag is written. A
                // parsed reply with a non-success status still counts, so the flag is set for it
                // as well.
                final boolean isValidQueryResponse = handleQueryPackageConfigResponse(activity, res, gson, onInitCallback);
                if (!isValidQueryResponse) {
                    fail("invalid queryPackageConfig response");
                    return;
                }
                //首次成功：写入标记，后续转轮询策略
                SPUtil.getInstance(activity).putBoolean(KEY_FIRST_CONCURRENT_DONE, true);
                Log.i(TAG, "首次并发请求成功，已写入标记 KEY_FIRST_CONCURRENT_DONE=true");
            }

            @Override
            public void fail(String msg) {
                //兜底
                ToastUtil.showToast(activity, "que error: " + msg);
                // Reached from an unparsable reply as well as from a network failure; the user
                // sees a toast with the error text.
                LogControl.i(TAG, "query请求失败: " + msg);
                LogControl.i(LogControl.TAG_PROCESS, "第一个接口请求失败，错误信息: " + msg);
                
                // 清除缓存的最快域名
                BestCDNUtil.setValidDuration(activity, -1L); // 设置为过期，清除缓存
                // 关键：首次并发失败时，不写 KEY_FIRST_CONCURRENT_DONE
                // 这样下次进入 queryPackageConfigAsync 仍会走首次并发探测逻辑
                Log.w(TAG, "首次并发请求失败，不写入首次成功标记，下一次仍会走并发策略");
                // This form of initReact carries no best domain, unlike the one sent in
                // queryPackageConfig.
                RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(activity, msg, null, session0));
                RootView.emitter.emit(NativeRootView.Data_loadError.EVENT, new NativeRootView.Data_loadError(activity, msg));
                if (onInitWithDataCallback != null) {
                    onInitWithDataCallback.finish("Data error", null);
                }
                if (Objects.nonNull(onInitCallback)) {
                    onInitCallback.finish();
                }
            }
        };
        
        // 获取缓存的最快域名
        String cachedBestDomain = BestCDNUtil.getBestCDNByFullDomain(activity);
        // A cached best host gets a single attempt first. Only its failure, reported to the second
        // callback, starts the concurrent request over urls.
        if (cachedBestDomain != null) {
            // 构建完整URL
            if (!cachedBestDomain.endsWith("pack/queryPackageConfig")) {
                // This follows the same suffix rule as the loop above, but the test uses
                // pack/queryPackageConfig without the leading slash.
                if (cachedBestDomain.endsWith("/")) {
                    cachedBestDomain = cachedBestDomain + "pack/queryPackageConfig";
                } else {
                    cachedBestDomain = cachedBestDomain + "/pack/queryPackageConfig";
                }
            }
            // The last argument is a separate callback. Its fail is where this code falls back to
            // all hosts, and its success only logs.
            Log.i(TAG, "使用缓存的最快域名: " + cachedBestDomain);
            
            // 先尝试当前域名
            FlowHttp.okhttpRequestPost(activity, cachedBestDomain, requestBody, requestCallback, new FlowHttp.RequestCallback() {
                @Override
                public void success(String res) {
                    Log.e(TAG, "不会调用");
                }

                @Override
                public void fail(String msg) {
                    // Fallback after the cached host fails: its validity is set to -1, startMs is
                    // reset, and the same urls, body and callback go to the concurrent request.
                    Log.e(TAG, "历史域名连接失败: " + msg);
                    Log.e(TAG, "重新并发请求所有域名");
                    // 清除缓存的最快域名
                    BestCDNUtil.setValidDuration(activity, -1L); // 设置为过期，清除缓存
                    
                    // 重新发起并发请求
                    RecordTimes.startMs = System.currentTimeMillis();
                    FlowHttp.okhttpRequestPostAsync(activity, urls, requestBody, requestCallback);
                }
            });
        } else {

            // 使用OkHttp的异步多域名请求
            Log.i(TAG, "没有缓存的最快域名，开始并发请求所有域名");
            // startMs is set here for the concurrent path; the elapsed time logged on success
            // counts from it.
            RecordTimes.startMs = System.currentTimeMillis();
            FlowHttp.okhttpRequestPostAsync(activity, urls, requestBody, requestCallback);
        }
    }

    /**
     * 非首次请求的轮询策略：
     * - 每轮重新读取缓存 initConfig.cdnList
     * - 若缓存列表为空，回退本地 domainList/override/SDK_URL
     * - 轮询起始 URL 固定为列表首个元素
     * - 最多第 5 轮结束，最终失败后结束（不再触发默认域名兜底）
     */
    private static void queryPackageConfigPollingWithRetry(Activity activity,
                                                          String deviceId,
                                                          String lastTimeGameId,
                                                          String userLanguage,
                                                          RootView.OnInitCallback onInitCallback,
                                                          RootView.OnInitWithDataCallback onInitWithDataCallback) {
        // Polling keeps one session0 and one body across all rounds but rebuilds the host list for
        // every round.
        RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity, 9, "", ""));
        LogControl.i(LogControl.TAG_PROCESS, "开始准备第一个接口请求(轮询)，进度: [9%]");

        // 生成session0（每轮保持一致），构造请求体
        session0 = getSession0();
        // Stored under key_session0 before the first request, as the other entry points do.
        SPUtil.getInstance(activity).putString("key_session0", session0);
        Log.i(TAG, "轮询请求生成 session0=" + session0 + ", gameId=" + lastTimeGameId + ", userLang=" + userLanguage);

        // mode comes from GAME_ENV, and skipDeviceMatchGameId is off.
        JSONObject json = buildQueryPackageConfigBody(
                activity,
                lastTimeGameId,
                userLanguage,
                deviceId,
                session0,
                GAME_ENV,
                false);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                json.toString()
        );
        Log.i(TAG, "请求体: " + json.toString());

        // The round count, the URL index and the list live in one-element arrays so that both the
        // callback and startPollingRound can change them.
        final int maxRound = POLLING_MAX_RETRY;
        final int[] round = new int[]{1};   // 当前轮次（从1开始）
        final int[] idx = new int[]{0};     // 当前 url 下标
        final List<String>[] currentList = new List[]{null}; // 当前轮的 url 列表

        // holder keeps the callback, so startPollingRound gets the same instance whose fail
        // advances the rounds.
        final FlowHttp.RequestCallback[] holder = new FlowHttp.RequestCallback[1];
        holder[0] = new FlowHttp.RequestCallback() {
            @Override
            public void success(String res) {
                Log.i(TAG, "轮询请求成功 round=" + round[0] + ", idx=" + idx[0] + ", bestDomain=" + BestCDNUtil.CURRENT_USING_CDN);
                LogControl.logLong(LogControl.TAG_PROCESS, "轮询成功-> " + res);
                RecordTimes.endMs = System.currentTimeMillis();
                Log.i(TAG, "轮询请求耗时: " + (RecordTimes.endMs - RecordTimes.startMs) + "ms");
                Gson gson = new Gson();
                // With a data callback the raw reply is returned unparsed, and polling stops
                // there.
                if (onInitWithDataCallback != null) {
                    onInitWithDataCallback.finish("", res);
                    return;
                }
                // An unparsable reply calls fail, which moves to the next host in this round just
                // as a network error would.
                final boolean isValidQueryResponse = handleQueryPackageConfigResponse(activity, res, gson, onInitCallback);
                if (!isValidQueryResponse) {
                    fail("invalid queryPackageConfig response");
                }
            }

            @Override
            public void fail(String msg) {
                // size is used only for the log; currentList is set by startPollingRound before
                // any request is made, so it is not null here.
                int size = (currentList[0] == null ? 0 : currentList[0].size());
                Log.w(TAG, "轮询请求失败 round=" + round[0] + ", idx=" + idx[0] + "/" + size + ", msg=" + msg);
                // 先在当前轮继续遍历
                idx[0]++;
                // Tries the next host in the current round. The path is read from the cache again
                // for each host, so a path cached in the meantime is used.
                if (currentList[0] != null && idx[0] < currentList[0].size()) {
                    String next = currentList[0].get(idx[0]);
                    next = buildSdkApiUrl(next, getHttpPath(activity));
                    Log.i(TAG, "轮询继续下一个 url[" + idx[0] + "]=" + next);
                    // Passes this callback again and no second callback.
                    FlowHttp.okhttpRequestPost(activity, next, requestBody, this, null);
                    return;
                }
                // 当前轮已遍历完仍失败
                if (round[0] < maxRound) {
                    // Example with 2 hosts: round 1 tries index 0 and then index 1; round then
                    // becomes 2, the list is read again and index 0 is tried; this goes on up to
                    // round 5.
                    round[0]++;
                    idx[0] = 0;         // 由下一轮内部执行，这里只恢复 idx 即可
                    Log.w(TAG, "轮询本轮全部失败，准备进入下一轮重试 round=" + round[0] + "/" + maxRound);
                    // 进入下一轮（注意列表需因缓存变化重新计算）
                    startPollingRound(activity, requestBody, this, round[0], idx, currentList);
                    return;
                }
                // 已达最大轮次 -> 不再使用默认域名兜底，直接失败
                Log.e(TAG, "轮询已达到最大重试轮数(" + maxRound + ")，最终失败: " + msg);
                // After round 5 the best-domain validity is set to -1 and both callbacks are told
                // of the failure; DEFAULT_SDK_URL and the override retries are not used.
                BestCDNUtil.setValidDuration(activity, -1L); // 清理缓存最快域名，避免污染
                // 只 emit 通知，不做 fallback
                RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(activity, msg, null, session0));
                RootView.emitter.emit(NativeRootView.Data_loadError.EVENT, new NativeRootView.Data_loadError(activity, msg));
                if (onInitWithDataCallback != null) {
                    onInitWithDataCallback.finish("Data error", null);
                }
                if (Objects.nonNull(onInitCallback)) {
                    onInitCallback.finish();
                }
            }
        };

        // 启动第一轮
        RecordTimes.startMs = System.currentTimeMillis();
        // The first round is started here with round 1; every later round is started from fail
        // above.
        startPollingRound(activity, requestBody, holder[0], round[0], idx, currentList);
    }

    /**
     * 启动/重启一轮轮询：
     * - 从缓存 initConfig.cdnList 读取列表（若为空则回退 domainList/override/SDK_URL）
     * - 设置当前 list 与 idx=0
     * - 发起对第一个 url 的请求
     */
    private static void startPollingRound(Activity activity,
                                          RequestBody requestBody,
                                          FlowHttp.RequestCallback callback,
                                          int round,
                                          int[] idx,
                                          List<String>[] currentList) {
        // 每轮刷新 cdnList（保证外部更新缓存能生效）
        List<String> list = getSdkAddress(activity); // 读取 KEY_INIT_CND.cdnList
        if (list == null) list = new ArrayList<>();

        // When the cache is empty, the default domain list is used, and then SDK_URL alone if it
        // is set; the cached list wins whenever it has entries.
        if (list.isEmpty()) {
            Log.w(TAG, "轮询 round=" + round + " 读取缓存 initConfig.cdnList 为空，回退到本地配置/默认域名");
            // 回退策略：domainList/override/SDK_URL
            List<String> fallback = getDefaultSdkDomainList(activity);
            if (fallback != null && !fallback.isEmpty()) {
                // Copied so the round never holds OVERRIDE_SDK_URL_LIST itself.
                list = new ArrayList<>(fallback);
                Log.i(TAG, "轮询使用默认域名列表(domainList.json/override)，数量: " + list.size());
            } else {
                // With no cache, no default list and an empty SDK_URL, the list stays empty and
                // the round fails below.
                if (!TextUtils.isEmpty(SDK_URL)) {
                    list = new ArrayList<>();
                    list.add(SDK_URL);
                    Log.w(TAG, "轮询默认域名列表为空，兜底使用 SDK_URL，数量: 1, url=" + SDK_URL);
                }
            }
        } else {
            Log.i(TAG, "轮询 round=" + round + " 使用缓存 initConfig.cdnList，数量: " + list.size());
        }
        // Stored before the empty check, so the fail call below sees an empty list and moves
        // straight on to the next round.
        currentList[0] = list;
        idx[0] = 0;
        if (list.isEmpty()) {
            // 实在拿不到 URL，直接失败
            Log.e(TAG, "轮询无法开始: Polling url list empty");
            // Calls fail synchronously, and its index check fails on the empty list, so fail
            // starts the next round at once. An empty list therefore runs all five rounds in
            // nested calls without any request, then reports failure.
            callback.fail("Polling url list empty");
            return;
        }
        String url = list.get(0);
        // The host from the list is joined by buildSdkApiUrl to the cached path or to PATH_URL.
        url = buildSdkApiUrl(url, getHttpPath(activity));
        Log.i(TAG, "轮询 round=" + round + " 开始请求 url[0]=" + url);
        FlowHttp.okhttpRequestPost(activity, url, requestBody, callback, null);
    }

    /**
     * URL 拼接容错：
     * - base 以 / 结尾 + path 以 / 开头 -> 去掉 path 的前导 /
     * - base 不以 / 结尾 + path 不以 / 开头 -> 中间补一个 /
     */
    private static String buildSdkApiUrl(String base, String path) {
        // Joins base and path with exactly one slash at the seam: a/ with /p gives a/p, and a with
        // p gives a/p, while a/ with p or a with /p are simply concatenated. An empty base returns
        // path, and an empty path returns base.
        if (TextUtils.isEmpty(base)) return path;
        if (TextUtils.isEmpty(path)) return base;
        boolean baseEndsSlash = base.endsWith("/");
        boolean pathStartsSlash = path.startsWith("/");
        if (baseEndsSlash && pathStartsSlash) {
            return base + path.substring(1);
        }
        if (!baseEndsSlash && !pathStartsSlash) {
            return base + "/" + path;
        }
        return base + path;
    }

    /**
     * 获取默认域名列表
     * - 仅当 DomainOverrideUtil.ENABLE 为 true 时启用
     * - 优先使用 OVERRIDE_SDK_URL_LIST，其次读取 domainList.json
     * - 都没有时返回空列表
     */
    private static List<String> getDefaultSdkDomainList(Context context) {
        // With overrides disabled, callers fall straight through to SDK_URL.
        if (!DomainOverrideUtil.ENABLE) {
            Log.i(TAG, "getDefaultSdkDomainList -> DomainOverrideUtil.ENABLE=false，不启用domainList覆盖，返回空列表(兜底走 SDK_URL)");
            return new ArrayList<>();
        }
        // 已加载 override 列表：优先使用
        if (OVERRIDE_SDK_URL_LIST != null && !OVERRIDE_SDK_URL_LIST.isEmpty()) {
            Log.i(TAG, "getDefaultSdkDomainList -> use OVERRIDE_SDK_URL_LIST size=" + OVERRIDE_SDK_URL_LIST.size());
            // Returns the shared field itself, not a copy; both callers copy it into their own
            // lists.
            return OVERRIDE_SDK_URL_LIST;
        } else {
            // 按需读取 domainList.json（不持久化）
            try {
                // Read on demand and not stored, so each call reads the domain list again; any
                // throwable during the read results in an empty list.
                ArrayList<String> list = DomainOverrideUtil.getInstance().getDomainList().getSdkListByCurrentTimeZone();
                if (list != null && !list.isEmpty()) {
                    Log.i(TAG, "getDefaultSdkDomainList -> use domainList.json size=" + list.size());
                    return list;
                }
                Log.w(TAG, "getDefaultSdkDomainList -> domainList.json empty");
            } catch (Throwable t) {
                Log.e(TAG, "getDefaultSdkDomainList -> read domainList.json failed", t);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Starts LogWebsocketService with the log domain and the debug key passed as the extras
     * log_domain and debug_key.
     */
    private static void startChatClientService(Activity activity, String logDomain, String domainKey) {
        Intent intent = new Intent(activity, LogWebsocketService.class);
        intent.putExtra("log_domain", logDomain);
        intent.putExtra("debug_key", domainKey);
        activity.startService(intent);
    }

    private static ArrayList<String> getSdkAddress(Context context) {
        // 从本地缓存中读取最新的SDK地址列表
        ArrayList<String> urls = new ArrayList<>();
        // Returns a new list on every call, empty when nothing is cached or the cached initConfig
        // has no cdnList.
        String json = SPUtil.getInstance(context).getString(KEY_INIT_CND);
        if (!TextUtils.isEmpty(json)) {
            // KEY_INIT_CND holds the initConfig JSON written by handleQueryPackageConfigResponse
            // after a reply with a non-empty cdnList.
            QueryPackageBean.InitConfig initConfig = new Gson().fromJson(json, QueryPackageBean.InitConfig.class);
            if (initConfig != null && initConfig.getCdnList() != null && initConfig.getCdnList().size() > 0) {
                urls.addAll(initConfig.getCdnList());
            }
        }
        return urls;
    }


    /**
     * Prefers the path from the cached initConfig and falls back to PATH_URL; it parses the cache
     * on every call, and the polling code calls it once per host.
     */
    private static String getHttpPath(Context context) {
        String json = SPUtil.getInstance(context).getString(KEY_INIT_CND);
        String api = PATH_URL;
        if (!TextUtils.isEmpty(json)) {
            QueryPackageBean.InitConfig initConfig = new Gson().fromJson(json, QueryPackageBean.InitConfig.class);
            if (initConfig != null && !TextUtils.isEmpty(initConfig.getPath())) {
                api = initConfig.getPath();
            }
        }
        return api;
    }

    /**
     * Sends one query to the host chosen by index and SDK_URL, using a body built here; the
     * caller's callback drives any retry.
     */
    private static void queryInternal(
            Context context, String systemLanguage, String deviceId, String lastTimeGameId, String userLanguage, String session0, FlowHttp.RequestCallback requestCallback
    ) {
        String sdkUrl = SDK_URL;
        // Uses the cached host plus the cached path while index is inside the list, and otherwise
        // SDK_URL plus the fixed PATH_URL. The parts are joined as they are, with no slash
        // handling, unlike buildSdkApiUrl.
        if (!sdkAddress.isEmpty() && index < sdkAddress.size()) {
            sdkUrl = sdkAddress.get(index) + getHttpPath(context);
        } else {
            sdkUrl += PATH_URL;
        }

        Log.i(TAG, "queryInternal url : " + sdkUrl);

        JSONObject json = new JSONObject();
        try {
            String packageName = context.getPackageName();
            // When PluginMgr has a channel package name callback, its result replaces the app's
            // own package name.
            if (PluginMgr.getInstance().onChannelPackNameCallback != null) {
                packageName = PluginMgr.getInstance().onChannelPackNameCallback.result();
            }
            Log.i(TAG, "queryInternal packageName : " + packageName);
            Log.i(TAG, "queryInternal GAME_ENV : " + GAME_ENV);
            json.put("packageName", packageName);
            // language is always zh; the device language goes into sysLanguage and the caller's
            // language into userLanguage.
            json.put("language", "zh");
            json.put("platform", "android");
            json.put("userParams", true);
            json.put("sysLanguage", systemLanguage);
            json.put("userLanguage", userLanguage);
            json.put("simCountryCode", PhoneUtil.getSimCountryIso(context));
            json.put("networkCountryCode", PhoneUtil.getNetworkCountryIso(context));
            json.put("version", getVersionNum(context));
            json.put("deviceId", deviceId);
            json.put("lastTimeGameId", lastTimeGameId);
            // needSkipGameId adds the field as a string; the rest of the body has the same fields
            // as buildQueryPackageConfigBody.
            if (needSkipGameId) {
                json.put("skipDeviceMatchGameId", "1");
            }
            // mode is sent only when GAME_ENV has been set to a non-empty value through
            // setGameEnv.
            if (!GAME_ENV.isEmpty()) {
                json.put("mode", GAME_ENV);
            }
            json.put("session0", session0);
            json.put("timeZone", DeviceUtil.getTimeZone());
            // ET版本
            json.put("egretNativeSupportVersion", "2.0.3");
            // Screen sizes are sent as strings; ram is sent as whatever DeviceUtil returns.
            JSONObject equipmentInfo = new JSONObject();
            equipmentInfo.put("equipmentModel", DeviceUtil.getPhoneModel());  // 设备型号  如 MONA LISA
            equipmentInfo.put("equipmentBrand", DeviceUtil.getPhoneBrand());  // 设备品牌  如 samsung
            equipmentInfo.put("os", "android");  // 设备系统类型 iOS/android  强制小写
            equipmentInfo.put("osVersion", DeviceUtil.getBuildVersion());  // 设备系统版本 如 5.1
            equipmentInfo.put("cpuType", DeviceUtil.getDeviceCpu());  // 设备cpu型号  如 MT6752
            equipmentInfo.put("ram", DeviceUtil.getDeviceRam(context));  // ram
            equipmentInfo.put("screenHeight", String.valueOf(DeviceUtil.deviceHeight(context)));  // 横屏下,只传递height  如 1920/1080
            equipmentInfo.put("screenWidth", String.valueOf(DeviceUtil.deviceWidth(context)));  // 横屏下,只传递width  如 1920/1080
            equipmentInfo.put("netWorkType", DeviceUtil.getDeviceNetworkType(context));
            json.put("equipmentInfo", equipmentInfo);
        } catch (Exception e) {
            // A failing put leaves the fields added so far in place, and the request is still sent
            // with that partial body.
            e.printStackTrace();
        }
        FlowHttp.okhttpRequestPost(
                context,
                sdkUrl,
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString()),
                requestCallback
        );
    }

    /**
     * A missing minor or patch part counts as "0". The minor and patch parts are left-padded to
     * three digits: "1.2.3" gives "1002003" and "2.10.0" gives "2010000".
     */
    private static String getVersionNum(Context context) {
        // For example, versionName 3.4 gives 3004000, and 1.23.456 gives 1023456.
        String versionName = DeviceUtil.getAppVersionName(context);
        String[] version = versionName.split("\\.");
        versionName = version[0] + getVersionCode(version.length > 1 ? version[1] : "0") + getVersionCode(version.length > 2 ? version[2] : "0");
        return versionName;
    }

    /**
     * Pads a one- or two-character part to three characters with leading zeros. Any other length,
     * whether empty or four and more characters, is returned unchanged, so 1.1000.0 gives
     * 11000000.
     */
    private static String getVersionCode(String version) {
        switch (version.length()) {
            case 1:
                version = "00" + version;
                break;
            case 2:
                version = "0" + version;
                break;
        }
        return version;
    }

    /**
     * Builds a 32-character code from digits and capital letters, each picked by SecureRandom;
     * every call gives a new value.
     */
    private static String getSession0() {
        StringBuilder session0 = new StringBuilder();
        char[] sources = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
                'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
                'U', 'V', 'W', 'X', 'Y', 'Z'
        };
        SecureRandom random = new SecureRandom();
        // nextInt(36) matches the 36 characters in sources, so every index drawn is within the
        // array.
        for (int i = 0; i < 32; i++) {
            session0.append(sources[random.nextInt(36)]);
        }
        return session0.toString();
    }

    /**
     * Used as the mode field by queryInternal, queryPackageConfigAsync and polling; the debug
     * query takes mode from its caller instead.
     */
    public static void setGameEnv(String env) {
        GAME_ENV = env;
    }

    /**
     * 设置覆盖SDK_URL的URL列表
     *
     * @param urlList 由DomainOverrideUtil提供的URL列表
     */
    public static void setOverrideSdkUrlList(ArrayList<String> urlList) {
        // Stores the reference as given. queryPackageConfig, its fail branch and
        // getDefaultSdkDomainList read it later, so it must be set before a query starts to have
        // any effect on that query.
        OVERRIDE_SDK_URL_LIST = urlList;
    }

    /**
     * Retries like queryPackageConfig over the cache and then SDK_URL, but without the override or
     * default steps. It returns the raw reply to the caller instead of handling it here, so
     * nothing is cached or emitted.
     */
    public static void queryPackageConfigWithData(
            Activity activity, String lastTimeGameId, String userLanguage, RootView.OnInitWithDataCallback onInitCallback
    ) {
        // Shares index and sdkAddress with queryPackageConfig, so the two must not run at the same
        // time, or each moves the other's position.
        index = 0;
        sdkAddress = getSdkAddress(activity);
        String systemLanguage = PhoneUtil.getSystemLanguage(activity);
        String deviceId = PluginMgr.getInstance().onDeviceCallback != null ? PluginMgr.getInstance().onDeviceCallback.result() : null;
        session0 = getSession0();
        SPUtil.getInstance(activity).putString("key_session0", session0);
        FlowHttp.RequestCallback requestCallback = new FlowHttp.RequestCallback() {
            @Override
            public void success(String res) {
                Gson gson = new Gson();
                QueryPackageBean querypackage = null;
                try {
                    querypackage = gson.fromJson(res, QueryPackageBean.class);
                } catch (JsonSyntaxException | JsonIOException e) {
                    Log.e(TAG, "queryPackageConfigWithData: invalid json", e);
                }
                // A reply counts only with status success and non-null data. An unparsable reply,
                // any other status or null data yields Data_err, with no retry on another host.
                boolean isSuccess = querypackage != null && "success".equals(querypackage.getStatus());
                if (isSuccess && querypackage.getData() != null) {
                    if (onInitCallback != null) {
                        onInitCallback.finish("", res); // 传递原始数据
                    }
                } else {
                    if (onInitCallback != null) {
                        onInitCallback.finish("Data_err", null); // 返回错误
                    }
                }
            }

            @Override
            public void fail(String msg) {
                // With cache [c0], this tries c0, then SDK_URL, then reports msg to the caller.
                index++;
                if (index <= sdkAddress.size()) { //将最后一个本地地址使用上
                    queryInternal(activity, systemLanguage, deviceId, lastTimeGameId, userLanguage, session0, this);
                } else {
                    if (onInitCallback != null) {
                        onInitCallback.finish(msg, null); // 返回错误
                    }
                }
            }
        };
        queryInternal(activity, systemLanguage, deviceId, lastTimeGameId, userLanguage, session0, requestCallback);
    }

    /**
     * Builds the body for the async, polling and debug queries; every caller in this class passes
     * skipDeviceMatchGameId as false. The system language is read here rather than passed in.
     */
    private static JSONObject buildQueryPackageConfigBody(
            Context context,
            String lastTimeGameId,
            String userLanguage,
            String deviceId,
            String session0,
            String mode,
            boolean skipDeviceMatchGameId
    ) {
        JSONObject json = new JSONObject();
        try {
            String packageName = context.getPackageName();
            // Uses the channel package name from PluginMgr when that callback is registered, and
            // otherwise the app's own package name.
            json.put("packageName", PluginMgr.getInstance().onChannelPackNameCallback != null ? PluginMgr.getInstance().onChannelPackNameCallback.result() : packageName);
            json.put("language", "zh");
            json.put("platform", "android");
            json.put("userParams", true);
            json.put("sysLanguage", PhoneUtil.getSystemLanguage(context));
            json.put("userLanguage", userLanguage);
            json.put("simCountryCode", PhoneUtil.getSimCountryIso(context));
            json.put("networkCountryCode", PhoneUtil.getNetworkCountryIso(context));
            json.put("version", getVersionNum(context));
            json.put("deviceId", deviceId);
            json.put("lastTimeGameId", lastTimeGameId);
            if (skipDeviceMatchGameId) {
                json.put("skipDeviceMatchGameId", "1");
            }
            // An empty mode leaves the field out; mode must not be null.
            if (!mode.isEmpty()) {
                json.put("mode", mode);
            }
            json.put("session0", session0);
            json.put("timeZone", DeviceUtil.getTimeZone());
            json.put("egretNativeSupportVersion", "2.0.3");

            JSONObject equipmentInfo = new JSONObject();
            equipmentInfo.put("equipmentModel", DeviceUtil.getPhoneModel());
            equipmentInfo.put("equipmentBrand", DeviceUtil.getPhoneBrand());
            equipmentInfo.put("os", "android");
            equipmentInfo.put("osVersion", DeviceUtil.getBuildVersion());
            equipmentInfo.put("cpuType", DeviceUtil.getDeviceCpu());
            equipmentInfo.put("ram", DeviceUtil.getDeviceRam(context));
            equipmentInfo.put("screenHeight", String.valueOf(DeviceUtil.deviceHeight(context)));
            equipmentInfo.put("screenWidth", String.valueOf(DeviceUtil.deviceWidth(context)));
            equipmentInfo.put("netWorkType", DeviceUtil.getDeviceNetworkType(context));
            json.put("equipmentInfo", equipmentInfo);
        } catch (Exception e) {
            // The exception is printed, and the partly filled body is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * @return 仅当 query 响应可被 Gson 解析为 {@link QueryPackageBean} 时返回 true，解析失败返回 false
     *         （视作业务失败，由调用方的 fail 分支接管，如 polling 会进入下一轮重试）。
     */
    private static boolean handleQueryPackageConfigResponse(Activity activity, String res, Gson gson, RootView.OnInitCallback onInitCallback) {
        // This is the plain query path: not a debug config, so the reply updates the host cache.
        return handleQueryPackageConfigResponse(activity, res, gson, onInitCallback, false, null);
    }

    /**
     * 正常/debug query 共用回调处理。解析成功时返回 true；解析崩溃（json 非法等）返回 false，
     * 外层可触发失败分支而不是静默吞掉。status 非 success 仍视为正常业务结果（返回 true）。
     */
    private static boolean handleQueryPackageConfigResponse(Activity activity, String res, Gson gson, RootView.OnInitCallback onInitCallback, boolean isDebugConfig, String debugResourceBaseUrl) {
        // For a success reply the work runs in this order: progress 10 and querySuccess, then
        // language and RTL, the host cache, the bundle update or initReact, and finally images,
        // the debug service, the age tips, and the customer and game settings.
        final QueryPackageBean querypackage;
        try {
            // Gson returns null for empty input, and the check below treats that case as a failed
            // request too.
            querypackage = gson.fromJson(res, QueryPackageBean.class);
        } catch (JsonSyntaxException | JsonIOException e) {
            Log.e(TAG, "handleQueryPackageConfigResponse: invalid json, treat as request failure", e);
            return false;
        }
        if (querypackage == null) {
            Log.e(TAG, "handleQueryPackageConfigResponse: parsed bean is null");
            return false;
        }
        // Stored even when the status is not success.
        queryPackageConfigResult = querypackage;
        boolean isSuccess = "success".equals(querypackage.getStatus());
        // Only a success status with data goes on. Anything else finishes init and sends initReact
        // with Data error, yet still returns true, so callers do not try another host.
        if (isSuccess && querypackage.getData() != null) {
            LogControl.i(LogControl.TAG_PROCESS, "第一个接口请求成功，进度: [10%]");
            QueryPackageBean.DataDTO data = querypackage.getData();
            RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity, 10, "", ""));
            RootView.emitter.emit(RootView.Data_querySuccess.EVENT, new RootView.Data_querySuccess(activity, "", res));
            if (data != null) {
                QueryPackageBean.InitConfig initConfig = data.getInitConfig();
                String firstCdn = "";
                if (initConfig != null && initConfig.getCdnList() != null && !initConfig.getCdnList().isEmpty()) {
                    // firstCdn stays empty when the reply has no cdnList; it is passed along with
                    // initReact.
                    firstCdn = initConfig.getCdnList().get(0);
                }
                Log.i(TAG, "handleQueryPackageConfigResponse -> bestDomain=" + BestCDNUtil.getBestFullDomainBySP(activity) + ", initConfigFirstCdn=" + firstCdn);
                if (data.getRnConfig() != null) {
                    String rnLang = data.getRnConfig().getRnLang();
                    if (!TextUtils.isEmpty(rnLang)) {
                        // rn_lang is cached and the loading tips are refreshed only for a
                        // non-empty language; the RTL call below runs even when the language is
                        // empty, passing false.
                        SPUtil.getInstance(activity).putString("rn_lang", rnLang);
                        Log.i(TAG, "RN_LANG cached: " + rnLang);
                        RootView.emitter.emit(RootView.Data_refreshLoadingTips.EVENT, new RootView.Data_refreshLoadingTips(activity, rnLang));
                    }
                    // RTL is turned on only when rnLang equals ara; an exception from RtlManager
                    // is logged and the rest of the handling goes on.
                    try {
                        //检查是否启用 rtl
                        RtlManager.setI18nUtil(activity, "ara".equals(rnLang));
                    } catch (Exception e) {
                        Log.i(TAG, "catch : " + e);
                    }
                }
                // Debug replies skip the cache: neither the best-domain validity nor KEY_INIT_CND
                // changes.
                if (isDebugConfig) {
                    // Debug 配置不写入正式缓存
                } else if (data.getInitConfig() != null) {
                    //设置最快域名缓存的有效期
                    BestCDNUtil.setValidDuration(activity, data.getInitConfig().getExpireTime());

                    // 更新 SPUtil 中的完整域名 KEY_INIT_CND 部分
                    List<String> newCdnList = data.getInitConfig().getCdnList();
                    // An empty or missing cdnList keeps the old KEY_INIT_CND, so getSdkAddress
                    // keeps returning the previous hosts; the validity above is still updated from
                    // expireTime.
                    if (newCdnList != null && !newCdnList.isEmpty()) {
                        String json = gson.toJson(data.getInitConfig());
                        SPUtil.getInstance(activity).putString(KEY_INIT_CND, json);
                        Log.i(TAG, "已覆盖缓存 initConfig(KEY_INIT_CND)，cdnList.size=" + newCdnList.size() + ", cdnList[0]=" + newCdnList.get(0));
                    } else {
                        Log.w(TAG, "服务端 initConfig.cdnList 为空/缺失，本地 KEY_INIT_CND 不覆盖，继续使用旧缓存");
                    }
                } else {
                    // Without an initConfig, the validity is set to the fixed value 86400.
                    BestCDNUtil.setValidDuration(activity, 86400L);
                }

                // Production uses the best domain kept in SP; debug uses the caller's base URL.
                String bestFullDomain = isDebugConfig
                        ? debugResourceBaseUrl
                        : BestCDNUtil.getBestFullDomainBySP(activity);
                // finishInitOnce lets several paths call finish while onInitCallback.finish runs
                // at most once; compareAndSet keeps this true even if the update callback runs on
                // another thread.
                final AtomicBoolean initFinished = new AtomicBoolean(false);
                final Runnable finishInitOnce = () -> {
                    if (initFinished.compareAndSet(false, true)) {
                        Log.i("RN_BOOT_TRACE", "FLOW_INIT_FINISH_CALL present=" + (onInitCallback != null) + " thread=" + Thread.currentThread().getName());
                        if (onInitCallback != null) {
                            onInitCallback.finish();
                        }
                    }
                };
                // 视情况处理 rn 热更
                if (data.getBundleConfig() != null) {
                    // For the update options, tryCount defaults to 2 when the reply gives 0 or
                    // less, and connectTimeout is fixed at 10000 ms.
                    QueryPackageBean.BundleConfig bundleConfig = querypackage.getData().getBundleConfig();
                    Plugin_game.Opt_updateBundle opt = new Plugin_game.Opt_updateBundle();
                    opt.cdnList = bundleConfig.getCdnList();
                    opt.path = bundleConfig.getPath();
                    opt.updateTimeOut = bundleConfig.getUpdateTimeOut();
                    //下载更新包的尝试次数
                    opt.tryCount = bundleConfig.getTryCount() > 0 ? bundleConfig.getTryCount() : 2;
                    //连接超时时间 单位：ms
                    opt.connectTimeout = 10000;
                    opt.updateMode = bundleConfig.getUpdateMode();
                    // The trace id, built from the current time, tags every RN_BOOT_TRACE log line
                    // for this update.
                    opt.diagnosticTraceId = "rnboot-" + System.currentTimeMillis();
                    // An empty updateMode counts as immediate; any value other than immediate is
                    // treated as a background update.
                    boolean isImmediateUpdate = TextUtils.isEmpty(opt.updateMode) || "immediate".equals(opt.updateMode);
                    Log.i("RN_BOOT_TRACE", "[" + opt.diagnosticTraceId + "] FLOW_CONFIG mode=" + opt.updateMode + " immediate=" + isImmediateUpdate + " path=" + opt.path + " thread=" + Thread.currentThread().getName());
                    LogControl.i(LogControl.TAG_PROCESS, "开始RN热更，进度: [11%] , updateMode = " + opt.updateMode);
                    RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity, 11, "", ""));
                    // In background mode, init finishes and initReact is sent before the download
                    // begins.
                    if (!isImmediateUpdate) {
                        finishInitOnce.run();
                        Log.i("RN_BOOT_TRACE", "[" + opt.diagnosticTraceId + "] INIT_REACT_EMIT reason=next_before_download");
                        RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(activity, null, res, bestFullDomain, firstCdn, session0));
                    }
                    Log.i("RN_BOOT_TRACE", "[" + opt.diagnosticTraceId + "] UPDATE_BUNDLE_CALL");
                    String finalFirstCdn = firstCdn;
                    // In immediate mode, init waits for this callback; whether or not error is
                    // set, progress goes to 31, init finishes and initReact is sent.
                    RnCodePush.getInstance().updateBundle(activity, opt, new Callback<Plugin_game.Result_updateBundle>() {
                        @Override
                        protected void onHandler(Msg error, Plugin_game.Result_updateBundle result) {
                            Log.i("RN_BOOT_TRACE", "[" + opt.diagnosticTraceId + "] UPDATE_BUNDLE_CALLBACK err=" + (error != null ? error.toString() : "null") + " status=" + (result != null ? (Object) Integer.valueOf(result.status) : "null") + " immediate=" + isImmediateUpdate + " thread=" + Thread.currentThread().getName());
                            if (isImmediateUpdate) {
                                RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity, 31, "", ""));
                                finishInitOnce.run();
                                Log.i("RN_BOOT_TRACE", "[" + opt.diagnosticTraceId + "] INIT_REACT_EMIT reason=immediate_after_update");
                                RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(activity, null, res, bestFullDomain, finalFirstCdn, session0));
                            }
                            finishInitOnce.run();
                        }
                    }, info -> {
                        // Progress events reach RootView only in immediate mode; in background
                        // mode only a complete event is logged.
                        if (isImmediateUpdate) {
                            Log.i("RN_BOOT_TRACE", "[" + opt.diagnosticTraceId + "] UPDATE_PROGRESS_EMIT type=" + info.type + " cur=" + info.cur + " max=" + info.max + " complete=" + info.complete + " thread=" + Thread.currentThread().getName());
                            RootView.emitter.emit(RootView.Data_updateBundleProgress.EVENT, new RootView.Data_updateBundleProgress(activity, info));
                        } else if (info.complete) {
                            Log.i("RN_BOOT_TRACE", "[" + opt.diagnosticTraceId + "] BACKGROUND_UPDATE_PROGRESS_IGNORED type=" + info.type + " thread=" + Thread.currentThread().getName());
                        }
                    });
                    // Set as soon as the update starts, without waiting for it to end.
                    SPUtil.getInstance(activity).putBoolean("notHotUpdateRN", false);
                } else {
                    // With no bundle config, progress jumps to 31, init finishes and initReact
                    // goes out at once, and notHotUpdateRN records that no update ran.
                    LogControl.i(LogControl.TAG_PROCESS, "没有RN热更，进度: [31%]");
                    RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity, 31, "", ""));
                    finishInitOnce.run();
                    RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(activity, null, res, bestFullDomain, firstCdn, session0));
                    SPUtil.getInstance(activity).putBoolean("notHotUpdateRN", true);
                }
                if (data.getAppConfig() != null) {
                    // The loading page image is saved, and RootView is told to load it once the
                    // bitmap callback fires.
                    LoadImage.saveImage(activity, data.getAppConfig().getAppLoadPageUrl()
                            , bitmap -> {
                                RootView.emitter.emit(RootView.Data_loadImage.EVENT, new RootView.Data_loadImage(activity));
                            });
                    //Android 7.1 及以上才启动调试日志服务
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        // The debug log service starts only above Android 7.0, when the reply
                        // turns it on and its expire time, given in seconds, is still in the
                        // future; for example, 1000 becomes 1000000 ms for the comparison.
                        QueryPackageBean.AppConfig.NtDebugConfig ntDebugConfig = data.getAppConfig().getNtDebugConfig();
                        if (ntDebugConfig != null && ntDebugConfig.isOpenNtDebug() && ntDebugConfig.getDebugExpireTime() * 1000L > System.currentTimeMillis()) {
                            startChatClientService(activity, ntDebugConfig.getLogDomain(), ntDebugConfig.getDebugKey());
                        }
                    }
                }
                //18岁提示弹窗开关
                if (querypackage.getData().getSwitches().getShowVerEighteenAgeTips() == 1) {
                    // The vie_aud tip takes precedence over the plain tip when both switches are
                    // 1; its image is looked up by resource name at runtime, which gives 0 if no
                    // such resource exists.
                    int res_id = activity.getResources().getIdentifier("loading_vie_aud", "mipmap", activity.getPackageName());
                    RootView.emitter.emit(RootView.Data_loadImage.EVENT, new RootView.Data_loadImage(activity, res_id));
                    RootView.emitter.emit(RootView.Data_showR18Float.EVENT, new RootView.Data_showR18Float(activity, R.layout.layout_r18_float_vie_aud));
                } else if (querypackage.getData().getSwitches().getShowEighteenAgeTips() == 1) {
                    RootView.emitter.emit(RootView.Data_showR18Float.EVENT, new RootView.Data_showR18Float(activity, R.layout.layout_r18_float));
                }
      // ===== 客服配置：customerConfig 缓存与通知 =====
                QueryPackageBean.DataDTO.CustomerConfig customerConfig = data.getCustomerConfig();
                // For customer settings, the language is cached as customer_lang, and a null
                // cdnList becomes an empty array before ConfigData is sent; after this, a
                // gameConfig caches its gameId as game_id.
                if (customerConfig != null) {
                    // 准备数据
                    String lang = customerConfig.getCustomerLang();
                    String[] cdnList = customerConfig.getCdnList() == null ? new String[]{} : customerConfig.getCdnList();
                    // 数据缓存
                    SPUtil.getInstance(activity).putString("customer_lang", lang);
                    // 通知
                    RootView.emitter.emit(
                            RootView.Data_ConfigData.EVENT,
                            new RootView.Data_ConfigData(activity, lang, cdnList)
                    );
                }                if (data.getGameConfig() != null) {
                    // 缓存 gameId
                    SPUtil.getInstance(activity).putInt("game_id", data.getGameConfig().getGameId());
                }            }
        } else {
            // For a non-success or data-less reply, finish runs first, and then initReact carries
            // Data error.
            if (onInitCallback != null) {
                onInitCallback.finish();
            }
            RootView.emitter.emit(RootView.Data_initReact.EVENT, new RootView.Data_initReact(activity, "Data error", null, session0));
        }
        // true means only that the reply parsed, whatever its status.
        return true;
    }

    /**
     * Returns the session0 from the most recent query start, or null before any query has started.
     */
    public static String getSession() {
        return session0;
    }
}
