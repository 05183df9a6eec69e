/*
 * Thin wrappers over the AndroidX permission APIs. Each check or request is wrapped so that a
 * thrown exception becomes false or is only printed, never propagated.
 */
package com.lorriria.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {
    /**
     * Every request made by request() uses this code, so onRequestPermissionsResult must compare
     * against this value to recognize the result.
     */
    public static final int REQUEST_CODE = 9999;

    public static boolean check(Context context,String name) {
        try {
            return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * All permissions must be granted; the first denied one returns false. An empty array returns
     * true because the loop never runs.
     */
    public static boolean check(Context context,String[] permissionList) {
        try {
            for (String permission : permissionList) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean shouldShowRequestRationale(Activity activity, String permission) {
        try {
            return activity.shouldShowRequestPermissionRationale(permission);
        } catch (Exception e) {
            return false;
        }
    }

    public static void request(Activity activity, String[] permissionList) {
        try {
            ActivityCompat.requestPermissions(activity, permissionList,REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
