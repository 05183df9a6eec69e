package com.lorriria.driverlibrary.util;

/** Splits a game URL into its CDN part (scheme://host) and its package path, and joins them again. */
public class UrlStringUtil {

    /** type 1: "scheme://host" of the URL; type 0: the path after the host (starting with "/", or ""). */
    public static String getCutUrl(String url, int type) {
        if (url == null) {
            return "";
        }
        int start = url.indexOf("://");
        int slash = url.indexOf('/', start < 0 ? 0 : start + 3);
        if (slash < 0) {
            return type == 1 ? url : "";
        }
        return type == 1 ? url.substring(0, slash) : url.substring(slash);
    }

    /** Joins a CDN and a path with exactly one "/" between them. */
    public static String spliceUrl(String cdn, String path) {
        if (cdn.endsWith("/")) {
            cdn = cdn.substring(0, cdn.length() - 1);
        }
        if (path.length() > 0 && !path.startsWith("/")) {
            path = "/" + path;
        }
        return cdn + path;
    }
}
