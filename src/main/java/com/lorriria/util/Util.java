/*
 * Mixed UI and device helpers: an alert dialog with colored buttons, status-bar padding with a
 * colored bar view, and IMEI lookups through reflection that return "" on any failure.
 * OnAgainClickListener declares a cancel callback and an again callback.
 */
package com.lorriria.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class Util {
    private OnAgainClickListener onAgainClickListener;


    /**
     * Only isFinishing is checked before posting. The color goes through Color.parseColor, for
     * example "#FF0000"; a string it can't parse throws inside the UI-thread runnable.
     */
    public static void showDialog(final Activity activity, final String title, final String msg, final String positiveText, final String negText, final String color, final DialogInterface.OnClickListener yes, final DialogInterface.OnClickListener no) {
        if (activity.isFinishing())
            return;
        activity.runOnUiThread(() -> {
            AlertDialog dialog;
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton(positiveText, yes)
                    .setNegativeButton(negText, no).show();
            // The buttons exist only after show(), so they are colored afterwards.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(color));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(color));
        });
    }


    public static void setFitsSystemWindow(Activity activity, boolean check) {

        // Acts on the first child of the content frame; with no child, nothing changes.
        ViewGroup mContentView = activity.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            mChildView.setFitsSystemWindows(check);
        }
    }

    /**
     * 添加指定颜色的状态栏 View
     *
     * @param activity
     * @param color
     */
    public static void addStatusBarViewWithColor(Activity activity, int color) {


        ViewGroup mContentView = activity.findViewById(Window.ID_ANDROID_CONTENT);
        // Padding the content by the status-bar height lets it start below the colored view added
        // at the top of the decor view.
        mContentView.setPadding(0, getStatusBarHeight(activity), 0, 0);


        ViewGroup mDecorView = (ViewGroup) activity.getWindow().getDecorView();
        // Requests dark status-bar icons; this call replaces any other system UI flags already
        // set.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        View statusBarView = new View(activity);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setBackgroundColor(color);
        mDecorView.addView(statusBarView, lp);
    }


    private static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // getIdentifier returns 0 when the dimension isn't found, which leaves the height at 0.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = activity.getResources().getDimensionPixelSize(resId);
        }
        return result;
    }


    public static String getMachineImei(Context mContext) {
        String imeiStr = "";
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getDeclaredMethod looks only at the runtime class itself. A missing method, denied
            // access or a null manager all end in the catch, and "" is returned.
            Method imeiMethod = telephonyManager.getClass().getDeclaredMethod("getImei");
            imeiMethod.setAccessible(true);
            imeiStr = (String) imeiMethod.invoke(telephonyManager);
        } catch (Exception e) {

        }
        return imeiStr;
    }


    public static String getImeiOnly(Context mContext, int slotId) {
        boolean isPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (isPermission) {
            try {
                TelephonyManager manager = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null) {
                    // From Android 8.0 the per-slot getImei(int) is called through reflection;
                    // older versions read a system property instead. Without READ_PHONE_STATE no
                    // lookup is attempted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        return (String) manager.getClass().getMethod("getImei", int.class)
                                .invoke(manager, slotId);
                    } else return getSystemPropertyByReflect("ril.gsm.imei");
                }
            } catch (Exception e) { }
        }
        return "";
    }

    private static String getSystemPropertyByReflect(String key) {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            // The receiver passed to invoke is ignored for a static method, and "" is the default
            // when the property is unset.
            return (String) clazz.getMethod("get", String.class, String.class).invoke(clazz, key, "");
        } catch (Exception e) {
            return "";
        }
    }


    public interface OnAgainClickListener {
        void onCancel();
        void onAgain();
    }


}
