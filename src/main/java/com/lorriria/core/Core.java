/*
 * Holds the process's application context and one static emitter, and turns the launch activity's
 * lifecycle calls into events on it. Each method emits synchronously on the caller's thread, so
 * listeners run before the method returns. Listeners register with Core.emitter.on(Core.ON_RESUME,
 * ...) and the like. Resume, pause, destroy and back send the Activity as data; onNewIntent sends
 * a Data_new_intent and setOnWindowFocus sends only a Boolean.
 */
package com.lorriria.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Process-wide hub: the application context and one emitter on which the launch activity's
 * lifecycle is announced, with the Activity as the data of each event.
 */
public class Core {

    public static final String ON_RESUME = "Core_onResume";
    public static final String ON_PAUSE = "Core_onPause";
    public static final String ON_DESTROY = "Core_onDestroy";
    public static final String ON_BACK = "Core_onBack";
    public static final String ON_NEW_INTENT = "Core_onNewIntent";
    public static final String ON_WINDOW_FOCUS = "Core_onWindowFocus";
    /**
     * No method of this class emits these last three names.
     */
    public static final String ON_UPDATE_BUNDLE = "Core_onUpdateBundle";
    public static final String RELOAD_GAME = "Core_reloadGame";
    public static final String NOTIFICATION_CLICK = "notificationClick";

    /**
     * The field is public and not final, so assigning a new Emitter drops every listener
     * registered on the old one.
     */
    public static Emitter emitter = new Emitter();

    private static Context appContext;

    public static void setAppContext(Context context) {
        // Stores the application context when there is one, so a passed Activity is not kept
        // alive. It falls back to the given context when getApplicationContext returns null, and
        // passing null clears the field.
        appContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getAppContext() {
        // Null until setAppContext has been called.
        return appContext;
    }

    public static void resume(Activity activity) {
        emitter.emit(ON_RESUME, activity);
    }

    public static void pause(Activity activity) {
        emitter.emit(ON_PAUSE, activity);
    }

    public static void destroy(Activity activity) {
        emitter.emit(ON_DESTROY, activity);
    }

    public static void backPress(Activity activity) {
        emitter.emit(ON_BACK, activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        // Listeners of ON_NEW_INTENT receive a Data_new_intent holding both the activity and the
        // intent, not the Activity alone.
        emitter.emit(ON_NEW_INTENT, new Data_new_intent(activity, intent));
    }

    public static void setOnWindowFocus(Activity activity, boolean hasFocus) {
        // The data is the Boolean hasFocus; the activity argument is not sent.
        emitter.emit(ON_WINDOW_FOCUS, hasFocus);
    }

    public static class Data_new_intent {
        public Activity activity;
        public Intent intent;

        public Data_new_intent(Activity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }
    }
}
