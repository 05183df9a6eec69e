/*
 * Fetches the package configuration from a list of addresses, retrying on failure, and then may
 * trigger an incremental resource bundle update before reporting back to the caller.
 * queryPackageConfig resets the shared static retry state, then queryInternal builds a JSON
 * description of the app, device and user and posts it. Each failure advances to the next address.
 * A successful response decides whether a bundle update runs before or after
 * OnInitCallback.finish, and it stores the returned CDN list so the next call tries those
 * addresses first. The retry counters and the current fallback URL live in static fields shared by
 * every call.
 */
package com.lorriria.nt.ability.plugin.game;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.other.ProgressInfo;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class FlowBundle {

    /**
     * Request path used when the cached init config carries no path. It is always used with
     * SDK_URL, even when a cached path exists.
     */
    private static final String PATH_URL = "pack/queryPackageConfig";
    /**
     * Base URL used once the cached CDN addresses are exhausted. Each queryPackageConfig call sets
     * it to sdkUrl[0], and it moves along sdkUrl only while no cached addresses exist.
     */
    private static String SDK_URL = "https://api.example";

    /**
     * Generated on first use and kept only in memory, so it stays the same for the life of the
     * process but not across restarts.
     */
    private static String session0;

    /**
     * CDN addresses loaded from the stored init config at the start of each query.
     */
    private static ArrayList<String> sdkAddress = new ArrayList<>();
    /**
     * Position in the caller's sdkUrl array, advanced only when sdkAddress is empty.
     */
    private static int localAddressIndex = 0;
    /**
     * Position in sdkAddress. When it equals the list size, queryInternal targets SDK_URL instead
     * of a cached address.
     */
    private static int index = 0;

    /**
     * 拉取cdn列表存储的key
     */
    private static final String KEY_INIT_CND = "Flow_init_cdn";

    /**
     * 调用queryPackage接口并且增量拉包
     *
     * @param context 上下文
     * @param sdkUrl  flow 地址列表
     * @param isImmediate 为1时等待更新完成后再回调
     * @param gameId        最后一次进入的游戏id
     * @param userLang      用户设置的语言
     * @param onInitCallback 接口
     */
    public static void queryPackageConfig(Context context, String[] sdkUrl, int isImmediate, final String gameId, final String userLang,
                                          final OnInitCallback onInitCallback) {
        // The callbacks below run after the request returns, so they keep the application context
        // rather than the caller's context.
        final Context appContext = context.getApplicationContext();
        SDK_URL = sdkUrl[0];
        localAddressIndex = 0;
        index = 0;
        // Reading the cache here means a CDN list saved by an earlier success is tried before any
        // sdkUrl entry.
        sdkAddress = getSdkAddress(appContext);
        final String finalSystemLanguage = PhoneUtil.getSystemLanguage(appContext);
        // Null when no device callback is registered. It is captured once, so every retry sends
        // the same value.
        final String finalDeviceId = PluginMgr.getInstance().onDeviceCallback != null ? PluginMgr.getInstance().onDeviceCallback.result() : null;
        final String finalSession0 = getSession0();
        // The same callback object is passed to every retry as this, so success and fail handle
        // whichever attempt answers last.
        FlowHttp.RequestCallback requestCallback = new FlowHttp.RequestCallback() {
            @Override
            public void success(String response) {
                Gson gson = new Gson();
                QueryPackageBean queryPackageBean = gson.fromJson(response, QueryPackageBean.class);
                // A parse result of null, a status other than "success", or missing data all end
                // the flow with empty env and response.
                if (queryPackageBean != null && "success".equals(queryPackageBean.getStatus()) && queryPackageBean.getData() != null) {
                    queryAppConfigSuccess(response, queryPackageBean, gson);
                } else {
                    if (onInitCallback != null) {
                        onInitCallback.finish("", "");
                    }
                }
            }

            private void queryAppConfigSuccess(String response, QueryPackageBean queryPackageBean, Gson gson) {
                // 有资源包配置且不是dev包时更新资源
                if (queryPackageBean.getData().getZipConfig() != null && !isDev()) {
                    // 更新模式为"immediate"或空值时，当更新走完之后才进入游戏
                    QueryPackageBean.BundleConfig data = queryPackageBean.getData().getZipConfig();
                    // For example, with isImmediate 0 and updateMode "background", this is false,
                    // so finish is called at once and the bundle downloads without progress or
                    // completion reports.
                    boolean immediateUpdate = isImmediate == 1 || TextUtils.isEmpty(data.getUpdateMode()) || "immediate".equals(data.getUpdateMode());
                    // A null callback makes updateBundle report nothing, which is how a
                    // non-immediate update runs silently.
                    updateBundle(data, queryPackageBean.getData().getGameConfig().env, response, immediateUpdate ? onInitCallback : null);
                    if (!immediateUpdate) {
                        if (onInitCallback != null) {
                            onInitCallback.finish(queryPackageBean.getData().getGameConfig().env, response);
                        }
                    }
                } else {
                    if (onInitCallback != null) {
                        onInitCallback.finish(queryPackageBean.getData().getGameConfig().env, response);
                    }
                }
                // Stored for the next queryPackageConfig, where getSdkAddress and getHttpPath read
                // it back.
                if (queryPackageBean.getData().getInitConfig() != null) {
                    // 保存cdn列表
                    SPUtil.getInstance(appContext).putString(KEY_INIT_CND, gson.toJson(queryPackageBean.getData().getInitConfig()));
                }
            }

            private boolean isDev() {
                return appContext.getPackageName() != null && appContext.getPackageName().endsWith(".dev");
            }

            private void updateBundle(QueryPackageBean.BundleConfig data, final String env, final String res, final OnInitCallback callback) {
                final Plugin_game.Opt_updateBundle opt_updateBundle = new Plugin_game.Opt_updateBundle();
                opt_updateBundle.cdnList = data.getCdnList();
                opt_updateBundle.path = data.getPath();
                // A server value of zero or less falls back to 2 tries. The timeout is 10000 ms.
                opt_updateBundle.tryCount = data.getTryCount() > 0 ? data.getTryCount() : 2;
                opt_updateBundle.connectTimeout = 10 * 1000;
                opt_updateBundle.updateMode = data.getUpdateMode();
                RnBundlePush.getInstance().updateBundle(appContext, opt_updateBundle, new Callback<Plugin_game.Result_updateBundle>() {
                    @Override
                    protected void onHandler(Msg msg, Plugin_game.Result_updateBundle save) {
                        // finish is called whatever the update result in msg, so the caller enters
                        // the game even if the update failed.
                        if (callback != null) {
                            callback.finish(env, res);
                        }
                    }
                }, progressInfo -> {
                    if (callback != null) {
                        callback.onHandler(progressInfo);
                    }
                });

            }

            @Override
            public void fail(String response) {
                // With two cached addresses, the attempts go cdn0 (index 0), cdn1 (index 1), then
                // SDK_URL (index 2). When index reaches 3 the flow finishes with empty strings,
                // and later sdkUrl entries are not tried.
                if (sdkAddress.size() > 0) {
                    index++;
                    if (index <= sdkAddress.size()) {
                        queryInternal(appContext, finalSystemLanguage, finalDeviceId, gameId, userLang, finalSession0, this);
                    } else {
                        if (onInitCallback != null) {
                            onInitCallback.finish("", "");
                        }
                    }
                } else {
                    // With no cached addresses, index stays 0, which equals the empty list's size,
                    // so each retry posts to the next sdkUrl entry until the array runs out.
                    localAddressIndex++;
                    if (localAddressIndex < sdkUrl.length) {
                        SDK_URL = sdkUrl[localAddressIndex];
                        queryInternal(appContext, finalSystemLanguage, finalDeviceId, gameId, userLang, finalSession0, this);
                    } else {
                        if (onInitCallback != null) {
                            onInitCallback.finish("", "");
                        }
                    }
                }
            }
        };
        queryInternal(appContext, finalSystemLanguage, finalDeviceId, gameId, userLang, finalSession0, requestCallback);
    }

    /**
     * Returns an empty list when nothing is stored or the stored config has no CDN entries.
     */
    private static ArrayList<String> getSdkAddress(Context context) {
        ArrayList<String> sdkAddress = new ArrayList<String>();
        String strAddress = SPUtil.getInstance(context).getString(KEY_INIT_CND);
        if (!TextUtils.isEmpty(strAddress)) {
            Gson gson = new Gson();
            QueryPackageBean.InitConfig initConfig = gson.fromJson(strAddress, QueryPackageBean.InitConfig.class);
            if (initConfig != null && initConfig.getCdnList() != null && initConfig.getCdnList().size() > 0) {
                sdkAddress.addAll(initConfig.getCdnList());
            }
        }
        return sdkAddress;
    }

    /**
     * Reparses the stored config on every call and falls back to PATH_URL when it has no path.
     */
    private static String getHttpPath(Context context) {
        String strAddress = SPUtil.getInstance(context).getString(KEY_INIT_CND);
        if (!TextUtils.isEmpty(strAddress)) {
            Gson gson = new Gson();
            QueryPackageBean.InitConfig initConfig = gson.fromJson(strAddress, QueryPackageBean.InitConfig.class);
            if (initConfig != null && !TextUtils.isEmpty(initConfig.getPath())) {
                return initConfig.getPath();
            }
        }
        return PATH_URL;
    }

    /**
     * 网络请求，所有cdn地址用完后使用SDK_URL
     */
    private static void queryInternal(Context context, String systemLanguage, String deviceId, String gameId, String userLang, String session0, FlowHttp.RequestCallback requestCallback) {
        String flowUrl;
        // Once index has passed every cached address, this equality selects the fallback. It also
        // holds at once when the cache is empty.
        if (index == sdkAddress.size()) {
            flowUrl = SDK_URL + "/" + PATH_URL;
        } else {
            String address = sdkAddress.get(index);
            // A slash is added so the path joins correctly. An empty address is left as is, which
            // gives just the path.
            if (!TextUtils.isEmpty(address)) {
                if (!address.endsWith("/")) {
                    address += "/";
                }
            }
            flowUrl = address + getHttpPath(context);
        }
        org.json.JSONObject requestObject = new org.json.JSONObject();
        try {
            //开始组装
            requestObject.put("packageName", context.getPackageName());//包名
            requestObject.put("language", "zh");//工程语言
            requestObject.put("platform", "android");//系统类型
            requestObject.put("sysLanguage", systemLanguage);//系统语言
            requestObject.put("userLanguage", userLang);//手动设置的多语言
            requestObject.put("simCountryCode", PhoneUtil.getSimCountryIso(context));//sim国家代码
            requestObject.put("networkCountryCode", PhoneUtil.getNetworkCountryIso(context));//网络状态国家代码
            requestObject.put("version", getVersionNum(context));//版本号
            // Android's JSONObject.put drops the key when the value is null, so deviceId is
            // omitted when there is no device callback.
            requestObject.put("deviceId", deviceId);//设备id
            requestObject.put("lastTimeGameId", gameId);//最后一次进入的游戏id
            requestObject.put("session0", session0);//session0 首次获取时生成，后续不变
            requestObject.put("timeZone", DeviceUtil.getTimeZone());
            requestObject.put("userParams", true);

            JSONObject equipmentInfo = new JSONObject();
            equipmentInfo.put("equipmentModel", DeviceUtil.getPhoneModel());//设备型号
            equipmentInfo.put("equipmentBrand", DeviceUtil.getPhoneBrand());//设备品牌
            equipmentInfo.put("os", "android");//系统类型
            equipmentInfo.put("osVersion", DeviceUtil.getBuildVersion());//系统版本号
            equipmentInfo.put("cpuType", DeviceUtil.getDeviceCpu());//cpu类型
            equipmentInfo.put("ram", DeviceUtil.getDeviceRam(context));//ram
            equipmentInfo.put("screenHeight", String.valueOf(DeviceUtil.deviceHeight(context)));//屏幕高度
            equipmentInfo.put("screenWidth", String.valueOf(DeviceUtil.deviceWidth(context)));//屏幕宽度
            equipmentInfo.put("netWorkType", DeviceUtil.getDeviceNetworkType(context));//网络类型

            requestObject.put("equipmentInfo", equipmentInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FlowHttp.okhttpRequestPost(context, flowUrl, RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), requestObject.toString()), requestCallback);
    }


    /**
     * 由版本名versionName得到游戏的版本号
     *
     * @return 版本号数值
     */
    public static String getVersionNum(Context context) {
        // 如果versionName为1.0.2，则version=1000002
        String versionName = DeviceUtil.getAppVersionName(context);
        // A missing minor or patch part counts as "0"; extra parts are ignored. "1.0.2" gives
        // "1" + "000" + "002" = "1000002", and "2.13.4" gives "2013004".
        String[] parts = versionName.split("\\.");
        return parts[0] + getVersionCode(parts.length > 1 ? parts[1] : "0") + getVersionCode(parts.length > 2 ? parts[2] : "0");

    }

    /**
     * Pads one or two digits to three, for example "7" to "007" and "13" to "013". An empty part
     * stays empty and longer parts are unchanged, so "1.1000.0" gives "11000000".
     */
    private static String getVersionCode(String code) {
        switch (code.length()) {
            case 1:
                // 如果一位补全3位 00x
                code = "00" + code;
                break;
            case 2:
                // 如果2位补全3位 0xx
                code = "0" + code;
                break;
            default:
                break;
        }

        return code;
    }


    /**
     * Builds a 32-character string from digits and uppercase letters, and returns the cached value
     * on later calls.
     */
    private static String getSession0() {
        if (session0 != null) {
            return session0;
        }

        char[] chars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // Math.random() is below 1, so the product is below 36 and the cast yields 0 to 35,
            // always a valid index into chars.
            int r = (int) (Math.random() * 36); // 随机取0至35的整数
            builder.append(chars[r]);
        }
        session0 = builder.toString();
        return session0;
    }

    /**
     * finish gets the gameConfig env and the raw response on success, or two empty strings when
     * every address fails or the response is rejected. onHandler receives download progress only
     * for immediate updates.
     */
    public interface OnInitCallback {

        void finish(String env, String response);

        void onHandler(ProgressInfo progressInfo);
    }


}
