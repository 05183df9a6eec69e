// Stand-in for the Egret Native runtime's AndroidNativePlayer (org.egret.runtime.core), not served
// by the registry: the player the runtime's NativePlayer drives. No engine runs: it gives an empty
// root layout, runs UI work on the activity, and keeps options and state.
package org.egret.runtime.core;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.component.externalInterface.ExternalInterface;

import java.util.HashMap;

public class AndroidNativePlayer {
    public FrameLayout _rootLayout;
    public boolean _destroying;
    private final Activity activity;
    private final HashMap<String, String> options = new HashMap<>();
    private boolean paused;

    public AndroidNativePlayer(Activity activity, InnerBridge innerBridge, HashMap<String, String> options,
                               ExternalInterface externalInterface) {
        this.activity = activity;
        if (options != null) this.options.putAll(options);
        _rootLayout = new FrameLayout(activity);
    }

    public static boolean stringToBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    public Context context() {
        return activity;
    }

    public void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public void cleanGameCache() {
    }

    public void initJsConsole(FrameLayout rootLayout) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setGameExiting() {
        _destroying = true;
    }

    public String[] getRuntimeVersions() {
        return new String[0];
    }

    public void setOption(String key, String value) {
        options.put(key, value);
    }

    public String getOption(String key) {
        return options.get(key);
    }
}
