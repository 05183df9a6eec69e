// Stand-in for the TapTap share SDK (com.taptap.sdk.share), not served by the registry: whether the
// TapTap app (com.taptap) is installed, which is also what sharing needs here.
package com.taptap.sdk.share.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class TapTapShareUtil {
    public static final String TAPTAP_PACKAGE = "com.taptap";

    public static boolean checkTapTapInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo(TAPTAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkTapTapSupportShare(Context context) {
        return checkTapTapInstall(context);
    }
}
