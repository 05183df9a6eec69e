/*
 * Holds the persisted debug configuration and decides whether it is usable. Public fields are
 * filled by the activity or by Gson and carry the defaults below. getEffectiveSdkBaseUrl picks the
 * custom or the environment SDK URL, and isValid requires an enabled, current-version session with
 * an HTTP(S) SDK URL. Scan mode additionally needs a CDN list of HTTP(S) URLs and a non-empty
 * path.
 */
package com.lorriria.nt.ability.plugin.game.debug;

import android.text.TextUtils;

import java.net.URI;

public final class DebugGameSession {
    public static final int LOAD_MODE_SCAN = 1;
    public static final int LOAD_MODE_SERVER = 2;
    /**
     * Sessions carrying any other version fail isValid, so DebugSessionStore.load discards them.
     */
    public static final int CURRENT_VERSION = 1;

    public int version = CURRENT_VERSION;
    public boolean enabled;
    public String environment = "test-sdk";
    public String sdkBaseUrl = "";
    public boolean useCustomSdkDomain;
    public String customSdkBaseUrl = "";
    public int loadMode = LOAD_MODE_SCAN;
    public String resourceUrl = "";
    public String cdnUrl = "";
    public String resourcePath = "";
    public boolean clearCache = true;
    public boolean clearCacheData = true;
    public long updatedAt;

    public String getEffectiveSdkBaseUrl() {
        return normalizeBaseUrl(useCustomSdkDomain ? customSdkBaseUrl : sdkBaseUrl);
    }

    public boolean isValid() {
        // enabled is only set to true by the activity when saving, so a session that was never
        // saved from the panel is invalid.
        if (!enabled || version != CURRENT_VERSION || TextUtils.isEmpty(environment)) {
            return false;
        }
        if (!isHttpUrl(getEffectiveSdkBaseUrl())) {
            return false;
        }
        if (loadMode == LOAD_MODE_SCAN) {
            return areHttpUrls(cdnUrl) && !TextUtils.isEmpty(resourcePath);
        }
        // Any load mode other than the two constants is rejected.
        return loadMode == LOAD_MODE_SERVER;
    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URI uri = URI.create(url.trim());
            String scheme = uri.getScheme();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && !TextUtils.isEmpty(uri.getHost());
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean areHttpUrls(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return false;
        }
        // cdnUrl may be a comma-separated list; "a,,b" fails on the empty middle item, while a
        // trailing comma is dropped by split.
        String[] items = urls.split(",");
        if (items.length == 0) {
            return false;
        }
        for (String item : items) {
            if (!isHttpUrl(item)) {
                return false;
            }
        }
        return true;
    }

    public static String normalizeBaseUrl(String value) {
        if (value == null) {
            return "";
        }
        String out = value.trim();
        while (out.endsWith("/")) {
            out = out.substring(0, out.length() - 1);
        }
        return out;
    }
}
