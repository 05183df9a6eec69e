/*
 * Wraps one SharedPreferences file named "modolib" in a process-wide singleton and keeps the key
 * names used elsewhere as constants. getInstance creates the single instance under a lock, and
 * prefs() opens the file only on first use, again under a lock. Most writes use apply, which
 * updates memory at once and writes to disk in the background. putFileUseTime uses commit instead
 * and uses the file path itself as its key. Missing values read back as "" for strings, false for
 * getBoolean(key), null for string sets and 0 for file times.
 */
package com.lorriria.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Set;

/**
 * 基于系统 SharedPreferences 的简单封装，统一在本类内管理所有 key。
 */
@SuppressWarnings("unused")
public class SPUtil {
    private static final String TAG = "SPUtil";

    private static final String SP_NAME = "modolib";

    // ==================== key 定义 ====================
    public static final String KEY_NEXT_BUNDLE_ZIP = "key_next_bundle_zip";
    public static final String KEY_NEXT_BUNDLE_FILE = "key_next_bundle_file";
    public static final String KEY_BUNDLE_ZIP = "key_bundle_zip";
    public static final String KEY_BUNDLE_FILE = "key_bundle_file";

    public static final String KEY_DEBUG_GAME_URL = "key_debug_game_url";

    public static final String KEY_GAME_ZIP = "key_game_zip";
    public static final String KEY_GAME_FILE = "key_game_file";

    public static final String RN_LANG  = "rn_lang";
    public static final String GAME_ID = "game_id";
    public static final String SESSION0 = "key_session0";
    public static final String DOUYIN_ACTIVE = "douyin_active";
    public static final String CUSTOMER_LANG = "customer_lang";
    public static final String KEY_SPLASH_VIDEO_SOUND_ENABLED = "splash_video_sound_enabled";
    public static final String KEY_LAST_APP_VERSION = "last_app_version";
    public final static String SP_AUTOWEB = "sp_autoweb";
    public final static String SP_AUTOWEB_COCOS = "sp_autoweb_cocos";
    // native 静音开关
    public static final String KEY_NATIVE_MUTED = "native_muted"; //默认false
    public static final String KEY_NOT_HOT_UPDATE_RN = "notHotUpdateRN"; //是否关闭rn热更新, 默认false

    public static final String KEY_AGREE = "key_agree";
    //------------------------------------------------

    // 单例
    public static volatile SPUtil instance;
    private volatile SharedPreferences sp;
    private final Context appContext;

    public static SPUtil getInstance(Context context) {
        // Fast path without the lock; only the first caller's context is used, and later contexts
        // are ignored.
        if (instance != null) return instance;
        synchronized (SPUtil.class) {
            if (instance == null) {
                instance = new SPUtil(context);
            }
        }
        return instance;
    }

    private SPUtil(Context context) {
        // Keeps the application context, so the singleton does not hold on to the Activity that
        // created it.
        this.appContext = context.getApplicationContext();
    }

    public SharedPreferences prefs() {
        if (sp != null) return sp;
        synchronized (this) {
            if (sp == null) {
                // MODE_PRIVATE limits the file to this app.
                sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            }
        }
        return sp;
    }

    // ========= Boolean =========
    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    // ========= String =========
    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
        // Every stored value is written to the debug log.
        Log.d(TAG, "putString -> key=" + key + ", value=" + value);
    }

    public String getString(String key) {
        // Default "" rather than null, so callers such as RtlManager can call isEmpty without a
        // null check.
        String result = prefs().getString(key, "");
        Log.d(TAG, "getString -> key=" + key + ", value=" + result);
        return result;
    }

    // ========= Int =========
    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    // ========= Long =========
    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    // ========= Set<String> =========
    public void putStringSet(String key, Set<String> value) {
        prefs().edit().putStringSet(key, value).apply();
    }

    public Set<String> getStringSet(String key) {
        // Returns null when the key is absent.
        return prefs().getStringSet(key, null);
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    // 获取所有 key 及其值
    public Map<String, ?> getAll() {
        return prefs().getAll();
    }



    /**
     * 存储指定文件最后一次更新的时间戳
     *
     * @param path     文件路径
     * @param time     时间戳
     */
    public void putFileUseTime(String path, long time) {
        // commit writes synchronously; its boolean result is discarded, and the key shares the
        // file with all other keys.
        prefs().edit().putLong(path, time).commit();
    }

    /**
     * 获取指定文件最后一次更新的时间戳
     *
     * @param path 文件名
     */
    public long getFileLastSaveTime(String path) {
        // Returns 0 when no time was ever stored for this path.
        return prefs().getLong(path, 0);
    }
}
