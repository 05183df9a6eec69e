package com.lorriria.view.floatingview.utils;

import android.app.Application;

/**
 * The running Application, for the floating view that outlives activities (taken from the
 * process's ActivityThread, as no context is handed to it).
 */
public class EnContext {

    private static Application sApplication;

    public static Application get() {
        if (sApplication == null) {
            try {
                sApplication = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return sApplication;
    }
}
