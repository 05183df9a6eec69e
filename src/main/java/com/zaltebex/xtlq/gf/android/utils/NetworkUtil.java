package com.zaltebex.xtlq.gf.android.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.lorriria.sdk.bean.MaintennaceBaan;

/**
 * The old flow's network helpers are com.lorriria.util.NetworkUtil's (this class extends it);
 * doGet(url, context) reads the maintenance notice {title, content} the server publishes.
 */
public class NetworkUtil extends com.lorriria.util.NetworkUtil {

    /** Null when the text is not a notice (an HTTP error text, or not JSON). */
    public static MaintennaceBaan doGet(String url, Context context) {
        try {
            return new Gson().fromJson(doGet(url), MaintennaceBaan.class);
        } catch (Exception e) {
            return null;
        }
    }
}
