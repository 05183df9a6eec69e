/*
 * Stand-in for AliPlayer's global settings (com.aliyun.player, Alibaba Cloud player SDK, not
 * served). It keeps the local-cache and network settings the app sets.
 */
package com.aliyun.player;

/**
 * Static settings that MediaLoader reads; enableLocalCache drops maxBufferMemoryKB and
 * setCacheFileClearConfig drops expireMin.
 */
public class AliPlayerGlobalSettings {

    public interface OnGetUrlHashCallback {
        String getUrlHashCallback(String url);
    }

    public static boolean localCacheEnabled;
    public static String localCacheDir;
    public static boolean networkBalanceEnabled;
    public static OnGetUrlHashCallback urlHashCallback;
    public static long cacheMaxCapacityMB;
    public static long cacheFreeStorageMB;

    public static void enableLocalCache(boolean enable, int maxBufferMemoryKB, String localCacheDir) {
        localCacheEnabled = enable;
        AliPlayerGlobalSettings.localCacheDir = localCacheDir;
    }

    public static void enableNetworkBalance(boolean enable) {
        networkBalanceEnabled = enable;
    }

    public static void setCacheUrlHashCallback(OnGetUrlHashCallback callback) {
        urlHashCallback = callback;
    }

    public static void setCacheFileClearConfig(long expireMin, long maxCapacityMB, long freeStorageMB) {
        cacheMaxCapacityMB = maxCapacityMB;
        cacheFreeStorageMB = freeStorageMB;
    }
}
