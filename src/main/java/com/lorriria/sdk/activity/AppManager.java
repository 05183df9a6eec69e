package com.lorriria.sdk.activity;

import android.app.Activity;

import java.util.Stack;

/** The stack of the old SDK's open screens (the login screen adds itself); the top is the current one. */
public class AppManager {

    private static final Stack<Activity> ACTIVITIES = new Stack<>();

    public static synchronized void addActivity(Activity activity) {
        ACTIVITIES.remove(activity);
        ACTIVITIES.push(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    /** The most recently added screen still open, or null. */
    public static synchronized Activity currentActivity() {
        return ACTIVITIES.isEmpty() ? null : ACTIVITIES.peek();
    }
}
