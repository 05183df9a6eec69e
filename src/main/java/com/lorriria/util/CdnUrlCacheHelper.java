package com.lorriria.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Keeps the last customer-service/CDN host list the server sent, in the app's preferences. */
public class CdnUrlCacheHelper {

    private static final String KEY_CDN_LIST = "cdn_url_cache_list";

    /** A null list leaves the cache as it is. */
    public static void saveCdnList(Context context, String[] cdnList) {
        if (context == null || cdnList == null) return;
        SPUtil.getInstance(context).putString(KEY_CDN_LIST, new Gson().toJson(Arrays.asList(cdnList)));
    }

    /** The cached list; empty when nothing was saved. */
    public static List<String> loadCdnList(Context context) {
        if (context == null) return new ArrayList<>();
        String json = SPUtil.getInstance(context).getString(KEY_CDN_LIST);
        if (TextUtils.isEmpty(json)) return new ArrayList<>();
        try {
            List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
