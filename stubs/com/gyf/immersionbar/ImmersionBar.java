/*
 * Stand-in for ImmersionBar (com.gyf.immersionbar, status/navigation bar helper, not served).
 */
package com.gyf.immersionbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

public class ImmersionBar {

    /** True when the window reports a display cutout (Android P and later). */
    public static boolean hasNotchScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    // Added for the old flow: the chained bar set-up. init() applies the hidden bars to the window.
    private Activity activity;
    private BarHide barHide = BarHide.FLAG_SHOW_BAR;

    public static ImmersionBar with(Activity activity) {
        ImmersionBar bar = new ImmersionBar();
        bar.activity = activity;
        return bar;
    }

    public ImmersionBar hideBar(BarHide barHide) {
        this.barHide = barHide;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        return this;
    }

    public ImmersionBar navigationBarEnable(boolean enable) {
        return this;
    }

    public ImmersionBar navigationBarColor(int colorRes) {
        return this;
    }

    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        return this;
    }

    public ImmersionBar navigationBarWithEMUI3Enable(boolean enable) {
        return this;
    }

    public void init() {
        if (activity != null && barHide == BarHide.FLAG_HIDE_BAR) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
