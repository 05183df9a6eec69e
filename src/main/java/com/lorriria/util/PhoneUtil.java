/*
 * Reads device facts (installed packages, display density, SIM and network country, locale, app
 * label, emulator hints) and controls system-bar visibility on a Window. The getters give "" or
 * false instead of null when a value is missing, and telephony lookups go through a helper that
 * swallows errors. The bar methods branch on API 30 (R): they use WindowInsetsController there,
 * and the older system-UI visibility flags below it.
 */
package com.lorriria.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.Locale;

/** Phone, locale and system-bar helpers. */
public class PhoneUtil {

    /**
     * Asks for the package info with no flags. Only NameNotFoundException counts as absent; any
     * other exception propagates.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 is 27.5 + 0.5, giving 28 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same rounding the other way: 28 px at density 2.75 is 10.18 + 0.5, giving 10 dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Returns null when the service can't be had; the callers map that to "".
     */
    private static TelephonyManager telephony(Context context) {
        try {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }

    /** Upper-case ISO country of the SIM, "" when none. */
    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = telephony(context);
        String iso = tm == null ? null : tm.getSimCountryIso();
        // Locale.ROOT keeps the upper-casing the same whatever the device language, so "us" always
        // becomes "US".
        return iso == null ? "" : iso.toUpperCase(Locale.ROOT);
    }

    /** Upper-case ISO country of the registered network, "" when none. */
    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = telephony(context);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        return iso == null ? "" : iso.toUpperCase(Locale.ROOT);
    }

    /**
     * Unlike the country getters, the name is not upper-cased.
     */
    public static String getSimOperatorName(Context context) {
        TelephonyManager tm = telephony(context);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * Country of the store account. The store is not asked here (its library is not in the
     * build), so this is "" when the store app is absent, else the country of the system locale.
     */
    public static String getGooglePlayStoreCountry(Context context) {
        if (!checkApkExist(context, "com.android.vending")) return "";
        return getCountryCode(context);
    }

    /** Country of the system locale, e.g. "CN". */
    public static String getCountryCode(Context context) {
        // Takes the first of the user's preferred locales; a locale with only a language, such as
        // "fr", gives "".
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale == null ? "" : locale.getCountry();
    }

    /** Language of the system locale with its script or country, e.g. "zh-Hant-TW", "en-US". */
    public static String getSystemLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // toLanguageTag joins the parts with hyphens, as BCP 47 does, not with underscores.
        return locale == null ? "" : locale.toLanguageTag();
    }

    /** The app name in the current locale ("" when there is none). */
    public static String getLangGameName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * Guesses from build properties only, and any single match counts. Each field is null-guarded,
     * so a missing property just fails its tests. context is not used.
     */
    public static boolean isSimulator(Context context) {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT;
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("Emulator") || model.contains("Android SDK built for")
                || product.contains("sdk_gphone") || product.equals("google_sdk") || product.equals("sdk")
                || (Build.BRAND != null && Build.BRAND.startsWith("generic") && Build.DEVICE != null && Build.DEVICE.startsWith("generic"));
    }

    /**
     * On R and later the bars come back briefly on a swipe from the edge. Before R,
     * IMMERSIVE_STICKY gives the same swipe behaviour, and the LAYOUT flags keep the content full
     * size so it doesn't move when the bars reappear.
     */
    public static void hideSystemBars(Window window) {
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.systemBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // setSystemUiVisibility replaces every flag on the decor view; it does not add to
            // them.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Hides only the navigation bar; on R and later the status bar keeps its state.
     */
    public static void hideNavigationBars(Window window) {
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Replaces all flags, so this also drops any fullscreen or layout flags that
            // hideSystemBars set before R.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void showNavigationBars(Window window) {
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) controller.show(WindowInsets.Type.navigationBars());
        } else {
            // SYSTEM_UI_FLAG_VISIBLE clears every flag, so before R the status bar and layout
            // flags are reset too. On R and later only the navigation bar is shown.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public static void hideVirtualNavigation(Activity activity) {
        // A null activity does nothing.
        if (activity != null) hideSystemBars(activity.getWindow());
    }

    /** Lets the content draw behind the system bars (fit false) or not (fit true). */
    public static void layoutBehindSystemBars(Window window, boolean fitSystemWindows) {
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Below R, passing true changes nothing, so the layout flags from an earlier call with
            // false stay set.
            window.setDecorFitsSystemWindows(fitSystemWindows);
        } else if (!fitSystemWindows) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
