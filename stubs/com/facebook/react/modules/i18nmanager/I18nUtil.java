package com.facebook.react.modules.i18nmanager;

import android.content.Context;

/**
 * Stand-in for React Native's I18nUtil (layout-direction settings of the JS runtime): keeps the
 * two flags in memory.
 */
public class I18nUtil {

    private static final I18nUtil INSTANCE = new I18nUtil();

    private boolean rtlForced;
    private boolean rtlAllowed = true;

    public static I18nUtil getInstance() {
        return INSTANCE;
    }

    public void forceRTL(Context context, boolean forceRTL) {
        rtlForced = forceRTL;
    }

    public void allowRTL(Context context, boolean allowRTL) {
        rtlAllowed = allowRTL;
    }
}
