/*
 * Builds configuration per type name from three layers: the fields of a ModoConfig loaded from a
 * raw resource in init, JSON saved in SharedPreferences through SPUtil under "modocfg_" keys, and
 * a per-type cache. getCfg overlays the saved JSON on the ModoConfig field and caches the result.
 * saveCfg writes the saved layer and refreshCfg drops a cache entry. packInit posts device and app
 * details to the servers named in the "init" config, and handlePackInit writes the returned
 * objects back as saved config. init must run before the other methods, since contextApp stays
 * null until then.
 */
package com.lorriria.nt.ability.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.report.Reporter;
import com.lorriria.other.HttpUrlPost;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.RawUtil;
import com.lorriria.util.SPUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigMgr {
    public final static String TYPE_REPORT_ERROR = "reportError";
    public final static String TYPE_INIT = "init";
    public final static String TYPE_ENV = "env";
    public final static String TYPE_EGRET = "egret";
    /**
     * Prefix of saved keys: type "init" lives under "modocfg_init".
     */
    private final static String MODO_CONFIG_PREFIX = "modocfg_";

    /**
     * -1 means no raw resource was given, and init then leaves the empty default ModoConfig in
     * place.
     */
    private int localRaw = -1;
    private String localRawJson;

    private static volatile ConfigMgr mConfigMgr;

    /**
     * Created lazily without a context; init must be called on the instance before any method that
     * reads preferences.
     */
    public static ConfigMgr getInstance() {
        if (mConfigMgr == null) {
            synchronized (ModoConfig.class) {
                if (mConfigMgr == null) {
                    mConfigMgr = new ConfigMgr();
                }
            }
        }
        return mConfigMgr;
    }

    private Context contextApp;

    /**
     * Empty default so reflection in getCfg still works before init or when the raw JSON is empty.
     */
    private ModoConfig local = new ModoConfig();
    /**
     * Cache of merged maps keyed by type name, filled by getCfg and cleared per type by
     * refreshCfg; access to it is not synchronized.
     */
    private Map<String, LinkedTreeMap<String, Object>> cur = new HashMap<>();

    /**
     * Keeps the application context so the singleton does not hold on to an activity; the raw JSON
     * is parsed only when localRaw is not -1 and the text is non-empty.
     */
    public void init(Context context, int localRaw) {
        this.contextApp = context.getApplicationContext();

        this.localRaw = localRaw;
        if (this.localRaw != -1) {
            this.localRawJson = RawUtil.getJson(contextApp, localRaw);
            if (!TextUtils.isEmpty(localRawJson)) {
                local = JsonUtil.fromJson(localRawJson, ModoConfig.class);
            }
        }
    }

    /**
     * Lists type names found among all saved preference keys by stripping the prefix, e.g.
     * "modocfg_env" gives "env".
     */
    public String[] getAllCfgTypes() {
        List<String> types = new ArrayList();
        Map<String, ?> dataMap = SPUtil.getInstance(contextApp).getAll();
        for (Map.Entry<String, ?> entry : dataMap.entrySet()) {
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key)) {
                if (key.startsWith(MODO_CONFIG_PREFIX)) {
                    types.add(key.replaceAll(MODO_CONFIG_PREFIX, ""));
                }
            }
        }
        return types.toArray(new String[]{});
    }

    /**
     * Saved values win over ModoConfig values because they are put last: if ModoConfig's env field
     * has mode "dev" and "modocfg_env" holds {"mode":"prod"}, the result has "$" set to the env
     * object and mode set to "prod". The returned map is the cached instance, so a caller that
     * changes it also changes what later calls return.
     */
    public LinkedTreeMap<String, Object> getCfg(String cfgType) {
        if (cur == null) {
            cur = new HashMap<>();
        }
        LinkedTreeMap<String, Object> map = new LinkedTreeMap<>();
        try {
            if (cur.containsKey(cfgType)) {
                map = cur.get(cfgType);
            } else {
                try {
                    Field field = local.getClass().getDeclaredField(cfgType);
                    field.setAccessible(true);
                    Object obj = field.get(local);
                    // "$" holds the whole field object. If that object is null, getClass throws,
                    // the outer catch returns the map holding only "$", and nothing is cached.
                    map.put("$", obj);
                    for (Field f : obj.getClass().getDeclaredFields()) {
                        f.setAccessible(true);
                        map.put(f.getName(), f.get(obj));
                    }
                } catch (NoSuchFieldException e) {
                    // A type with no matching ModoConfig field is still served from the saved
                    // layer, with "$" set to null.
                    map.put("$", null);
                }
                Map<String, ?> dataMap = SPUtil.getInstance(contextApp).getAll();
                // Only the entry whose key is exactly the prefix plus cfgType is read.
                for (Map.Entry<String, ?> entry : dataMap.entrySet()) {
                    if ((MODO_CONFIG_PREFIX + cfgType).equals(entry.getKey())) {
                        String value = SPUtil.getInstance(contextApp).getString(entry.getKey());
                        if (!TextUtils.isEmpty(value)) {
                            LinkedTreeMap<String, Object> mapTemp = JsonUtil.fromJson(value, LinkedTreeMap.class);
                            for (Map.Entry<String, Object> subEntry : mapTemp.entrySet()) {
                                map.put(subEntry.getKey(), subEntry.getValue());
                            }
                        }
                    }
                }
                // Cached even when neither layer held data, so later saves are invisible until
                // refreshCfg.
                cur.put(cfgType, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * The merged map is turned into JSON and back, so its keys fill the fields of cls by name.
     */
    public <T> T getNativeUsedCfg(String cfgType, Class<T> cls) {
        return JsonUtil.fromJson(JsonUtil.toJson(getCfg(cfgType)), cls);
    }

    /**
     * With an empty key, value replaces the whole stored config. With a key and an existing entry,
     * only that key is merged, and a null value changes nothing. With a key and no entry, the
     * config is stored with that key alone. Returns "" on success, or the exception
     * message on failure. cur is not cleared, so getCfg keeps its old result until refreshCfg.
     */
    public String saveCfg(String cfgType, String key, Object value) {
        try {
            if (TextUtils.isEmpty(key)) {
                SPUtil.getInstance(contextApp).putString(MODO_CONFIG_PREFIX + cfgType, JsonUtil.stringify(value));
                return "";
            } else {
                if (SPUtil.getInstance(contextApp).contains(MODO_CONFIG_PREFIX + cfgType)) {
                    String json = SPUtil.getInstance(contextApp).getString(MODO_CONFIG_PREFIX + cfgType);
                    if (value != null) {
                        LinkedTreeMap<String, Object> map = JsonUtil.fromJson(json, LinkedTreeMap.class);
                        if (map == null) map = new LinkedTreeMap<>();
                        map.put(key, value);
                        SPUtil.getInstance(contextApp).putString(MODO_CONFIG_PREFIX + cfgType, JsonUtil.stringify(map));
                    }
                    return "";
                } else {
                    SPUtil.getInstance(contextApp).putString(MODO_CONFIG_PREFIX + cfgType, JsonUtil.stringify(Collections.singletonMap(key, value)));
                    return "";
                }
            }
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Removes only the cache entry; the saved preferences stay, and the next getCfg rebuilds from
     * them.
     */
    public void refreshCfg(String cfgType) {
        if (cur == null) {
            cur = new HashMap<>();
        }
        cur.remove(cfgType);
    }

    /**
     * When the init config is null, nothing is posted and no callback runs. Exceptions thrown
     * while building the parameters or starting the post are reported and passed to failed.
     */
    public void packInit(Context context, OnPackInitCallBack onPackInitCallBack) {
        InitConfig config = getNativeUsedCfg(TYPE_INIT, InitConfig.class);
        if (config != null) {
            try {
                HttpUrlPost.postByCdnList(
                        config.cdnList,
                        config.path,
                        config.tryCount,
                        getAllParams(context).toString(),
                        new HttpUrlPost.HttpCallback() {
                            @Override
                            public void success(String result) {
                                // Saved config is updated before onResult runs, but cached types
                                // keep old values until refreshCfg is called for them.
                                handlePackInit(result);
                                if (onPackInitCallBack != null) {
                                    onPackInitCallBack.onResult(result);
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                Reporter.getInstance().send(context, "packInit error:" + msg, null);
                                if (onPackInitCallBack != null) {
                                    onPackInitCallBack.failed(msg);
                                }
                            }
                        });
            } catch (Exception e) {
                Reporter.getInstance().send(context, "packInit error:" + e.getMessage(), null);
                if (onPackInitCallBack != null) {
                    onPackInitCallBack.failed(e.getMessage());
                }
            }
        }
    }

    public interface OnPackInitCallBack {
        void onResult(String result);

        void failed(String msg);
    }

    /**
     * deviceId comes from the callback registered on PluginMgr, and session0 stays the same for
     * this instance's lifetime.
     */
    private JSONObject getAllParams(Context context) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("packageName", context.getPackageName());
        params.put("version", DeviceUtil.getVersionNum(context));
        params.put("platform", "android");
        params.put("deviceId", PluginMgr.getInstance().onDeviceCallback.result());
        params.put("sysLanguage", DeviceUtil.getSysLanguage(context));
        params.put("userLanguage", getUserLanguage(context));
        params.put("session0", getSession0());
        params.put("simCountryCode", PhoneUtil.getSimCountryIso(context));
        params.put("networkCountryCode", PhoneUtil.getNetworkCountryIso(context));
        params.put("equipmentInfo", getEquipmentInfo(context));
        params.put("lastTimeGameId", getLastTimeGameId(context));
        params.put("timeZone", DeviceUtil.getTimeZone());

        // 本地配置的运行模式
        EnvConfig envConfig = getNativeUsedCfg(TYPE_ENV, EnvConfig.class);
        if (!TextUtils.isEmpty(envConfig.mode)) {
            params.put("mode", envConfig.mode);
        }

        // 本地配置的 android 支持的 egret 版本
        EgretConfig egretConfig = getNativeUsedCfg(TYPE_EGRET, EgretConfig.class);
        if (egretConfig != null && !TextUtils.isEmpty(egretConfig.supportVersion)) {
            params.put("egretNativeSupportVersion", egretConfig.supportVersion);
        }
        return params;
    }

    private JSONObject getEquipmentInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("equipmentModel", DeviceUtil.getPhoneModel());
        info.put("equipmentBrand", DeviceUtil.getPhoneBrand());
        info.put("deviceId", PluginMgr.getInstance().onDeviceCallback.result());
        info.put("os", "android");
        info.put("osVersion", DeviceUtil.getBuildVersion());
        info.put("cpuType", DeviceUtil.getDeviceCpu());
        info.put("ram", DeviceUtil.getDeviceRam(context));
        info.put("screenHeight", String.valueOf(DeviceUtil.deviceHeight(context)));
        info.put("screenWidth", String.valueOf(DeviceUtil.deviceWidth(context)));
        info.put("netWorkType", DeviceUtil.getDeviceNetworkType(context));
        return info;
    }

    /**
     * Acts only when status is "success". Each object value under "data" is saved under the prefix
     * plus its key with every "Config" removed, e.g. "initConfig" goes to "modocfg_init"; values
     * that are not objects are skipped.
     */
    private void handlePackInit(String result) {
        try {
            Gson gson = new Gson();
            LinkedTreeMap<String, Object> map = gson.fromJson(result, LinkedTreeMap.class);
            if (map.containsKey("status") && map.get("status") != null && "success".equals(map.get("status").toString())) {
                if (map.containsKey("data") && map.get("data") != null) {
                    LinkedTreeMap<?, ?> mapData = (LinkedTreeMap<?, ?>) map.get("data");
                    for (Object key : mapData.keySet()) {
                        // Each key has its own try, so one value that fails to save does not stop
                        // the remaining keys.
                        try {
                            if (mapData.get(key) instanceof LinkedTreeMap<?, ?>) {
                                String sKey = (MODO_CONFIG_PREFIX + key);
                                sKey = sKey.replaceAll("Config", "");
                                SPUtil.getInstance(contextApp).putString(sKey, JsonUtil.stringify(mapData.get(key)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generated on first use and then reused, so every packInit from this instance sends the same
     * value.
     */
    private transient String session0;

    /**
     * Builds 32 characters from a 36-symbol alphabet; Math.random is below 1, so the index always
     * falls in 0 to 35.
     */
    private String getSession0() {
        if (session0 != null) return session0;
        char[] arr = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(arr[(int) (Math.random() * 36)]);
        }
        session0 = sb.toString();
        return session0;
    }

    /**
     * Stored through DeviceUtil, and getAllParams reads it back as userLanguage.
     */
    public void setUserLanguage(Context context, String lang) {
        DeviceUtil.setUserLanguage(context, lang);
    }

    public String getUserLanguage(Context context) {
        return DeviceUtil.getUserLanguage(context);
    }

    /**
     * Stored through DeviceUtil, and getAllParams sends it back as lastTimeGameId.
     */
    public void setLastTimeGameId(Context context, String id) {
        DeviceUtil.setLastTimeGameId(context, id);
    }

    public String getLastTimeGameId(Context context) {
        return DeviceUtil.getLastTimeGameId(context);
    }


}
