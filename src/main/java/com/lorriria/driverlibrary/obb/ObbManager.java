package com.lorriria.driverlibrary.obb;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.lorriria.util.SPUtil;

import java.io.File;

/**
 * Finds the game's expansion file for a sub-packed game. A game that is not sub-packed has none:
 * the listener completes at once with no path. A sub-packed game's file is
 * "main.&lt;versionCode&gt;.&lt;package&gt;.obb" in the app's OBB directory; the first time a
 * version's file is found it counts as newly loaded (the caller then drops the old cache).
 */
public class ObbManager {

    private static final String KEY_OBB_VERSION = "obb_version";

    public void init(Activity activity, boolean hasWritePermission, String gameUrl, boolean subPack, IObbListener listener) {
        if (!subPack) {
            listener.onComplete(false, "");
            return;
        }
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String name = "main." + info.versionCode + "." + activity.getPackageName() + ".obb";
            File dir = activity.getObbDir();
            File obb = new File(dir, name);
            if (!obb.exists()) {
                listener.onError("obb not found: " + obb.getPath());
                return;
            }
            listener.onMountObb(100);
            boolean isLoad = !name.equals(SPUtil.getInstance(activity).getString(KEY_OBB_VERSION));
            SPUtil.getInstance(activity).putString(KEY_OBB_VERSION, name);
            listener.onComplete(isLoad, dir.getPath());
        } catch (Exception e) {
            listener.onError(String.valueOf(e.getMessage()));
        }
    }
}
