package com.lorriria.nt.ability.plugin.game;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.util.SPUtil;

import java.io.File;

/**
 * Keeps the hot-update bundle records in SPUtil consistent with the files: a recorded bundle file
 * (current or next) that no longer exists is forgotten together with its zip, so the bundle lookup
 * falls back instead of pointing React Native at a missing file. checkBundleHealth runs once per
 * process; forceCheckBundleHealth runs every time it is called.
 */
public class BundleHealthChecker {
    private static final String TAG = "BundleHealthChecker";
    private static boolean checked = false;

    public static synchronized void checkBundleHealth(Context context) {
        if (checked) return;
        forceCheckBundleHealth(context);
    }

    public static synchronized void forceCheckBundleHealth(Context context) {
        if (context == null) return;
        checked = true;
        SPUtil sp = SPUtil.getInstance(context);
        checkPair(sp, "key_bundle_file", "key_bundle_zip");
        checkPair(sp, "key_next_bundle_file", "key_next_bundle_zip");
    }

    private static void checkPair(SPUtil sp, String fileKey, String zipKey) {
        String path = sp.getString(fileKey);
        if (!TextUtils.isEmpty(path) && !new File(path).isFile()) {
            Log.w(TAG, "bundle missing, record cleared: " + path);
            sp.putString(fileKey, "");
            sp.putString(zipKey, "");
        }
    }
}
