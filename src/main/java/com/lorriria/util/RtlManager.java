/*
 * Applies a right-to-left layout choice to React Native's I18nUtil and saves a label ("Arabic" or
 * "other") under the "rtl" key. setI18nUtil compares the saved label with the new one and, when a
 * previous label exists and differs, calls the RnRestartDelegate registered through
 * setRestartDelegate. The first call only records the label. If I18nUtil is not on the class path,
 * nothing is changed or saved.
 */
package com.lorriria.util;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.modules.i18nmanager.I18nUtil;
import com.lorriria.util.callback.RnRestartDelegate;

/**
 * RTL（新语言，如阿拉伯语）状态管理器
 * 
 * 功能：
 * 1、设置新语言（RTL）状态
 * 2、自动判断RTL状态变化并回调重启
 */
public class RtlManager {
	
    // 重启回调接口（通用）
    private static RnRestartDelegate restartDelegate;

    /**
     * 设置重启回调
     */
    public static void setRestartDelegate(RnRestartDelegate delegate) {
        // Static, so a single delegate serves the whole process; a later call replaces the earlier
        // one.
        restartDelegate = delegate;
    }

    /**
     * 通知需要重启（通用方法）
     */
    private static void notifyRestartIfNeeded() {
        if (restartDelegate != null) {
            restartDelegate.onRequireRestartReactNative();
        }
    }

	/**
	 * 设置新语言状态（RTL）
	 * 如果之前保存过状态，且本次设置的状态与之前不同，则通知重启RN。
	 * @param activity 上下文
	 * @param isArabic true表示阿拉伯语RTL，false表示其他语言
	 */
	public static void setI18nUtil(final Activity activity, boolean isArabic) {
		// 判断是否存在
		if (!ClassUtil.isClassExists("com.facebook.react.modules.i18nmanager.I18nUtil", true)) {
			Log.i("RtlManager", "I18nUtil class not found, skip RTL setting");
			return;
		}

		// SPUtil returns "" when no label was saved, which is how a first run is detected below.
		String before = SPUtil.getInstance(activity).getString("rtl");
		String current = "";
		I18nUtil sharedI18nUtilInstance = I18nUtil.getInstance();
		sharedI18nUtilInstance.forceRTL(activity, isArabic);
		sharedI18nUtilInstance.allowRTL(activity, isArabic);
		// 这里固定
		if (isArabic) {
			current = "Arabic";
		} else {
			current = "other";
		}
		
		// 持久化当前 RTL 状态
		SPUtil.getInstance(activity).putString("rtl", current);
		
		// 判断是否需要重启：之前有状态且与本次不同
		if (!before.isEmpty() && !before.equals(current)) {
			notifyRestartIfNeeded();
		}
	}
}
