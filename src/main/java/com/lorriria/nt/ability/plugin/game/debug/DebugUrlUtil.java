/*
 * Builds and splits game resource URLs. splitResourceUrl breaks an HTTP(S) URL after the host into
 * a CDN prefix and a relative path, joinResourceUrl does the reverse with exactly one slash
 * between them, and buildQueryUrl appends the package-config endpoint to an SDK base URL unless it
 * is already present.
 */
package com.lorriria.nt.ability.plugin.game.debug;

import android.text.TextUtils;

public final class DebugUrlUtil {
    private DebugUrlUtil() {
    }

    public static String[] splitResourceUrl(String url) {
        if (!DebugGameSession.isHttpUrl(url)) {
            return null;
        }
        String value = url.trim();
        int schemeEnd = value.indexOf("://");
        // Searches after "://" so the slashes of the scheme are skipped; the first slash found
        // ends the host.
        int pathStart = value.indexOf('/', schemeEnd + 3);
        if (pathStart < 0 || pathStart == value.length() - 1) {
            return null;
        }
        return new String[]{
                value.substring(0, pathStart + 1),
                value.substring(pathStart + 1)
        };
    }

    public static String joinResourceUrl(String cdn, String path) {
        if (TextUtils.isEmpty(cdn) || TextUtils.isEmpty(path)) {
            return "";
        }
        if (cdn.endsWith("/")) {
            return cdn + trimLeadingSlash(path);
        }
        return cdn + "/" + trimLeadingSlash(path);
    }

    public static String buildQueryUrl(String sdkBaseUrl) {
        String base = DebugGameSession.normalizeBaseUrl(sdkBaseUrl);
        if (base.endsWith("/pack/queryPackageConfig")) {
            return base;
        }
        return base + "/pack/queryPackageConfig";
    }

    private static String trimLeadingSlash(String path) {
        String out = path;
        while (out.startsWith("/")) {
            out = out.substring(1);
        }
        return out;
    }
}
