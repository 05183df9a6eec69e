// Stand-in for the Honor IAP SDK (com.hihonor.iap), not served by the registry.
package com.hihonor.iap.framework.utils;

import com.google.gson.Gson;

public class JsonUtil {
    /** The object of this class that the JSON describes; null for null or unreadable JSON. */
    public static <T> T parse(String json, Class<T> clazz) {
        try {
            return json == null ? null : new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
