// Stand-in for the Egret Native engine's EgretNativeAndroid (org.egret.egretnativeandroid), not
// served by the registry. There is no engine: initialize(url) records the game URL and returns
// true, the root layout is an empty FrameLayout, and no game runs. What the game would call on
// native (its external interfaces) can be played with callFromGame on the engine whose game runs
// (running()); what native sends to the game (callExternalInterface) is kept in sentToGame and logged.
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean enableGLBatch;
        public boolean clearCache;
        public long loadingTimeout;
        public String cachePath;
        public String preloadPath;
        public boolean transparentGameView;
        public boolean immersiveMode;
        public boolean useCutout;
        public boolean useOldWebSocketMode;
        public int delayMs4WebSocketOnClose;
        public boolean egretCacheDisabled;
        public boolean resLogEnabled;
        public boolean toHandleHttpErrStatus;
        public boolean checkEgretCacheValidEnabled;
        public String[] cdnList;
        public String storageHost;
    }

    private static EgretNativeAndroid sRunning;

    public final Config config = new Config();
    private final Activity activity;
    private final HashMap<String, INativePlayer.INativeInterface> externalInterfaces = new HashMap<>();
    private final HashMap<String, String> options = new HashMap<>();
    /** Messages sent to the game, as "interface:message". */
    public final List<String> sentToGame = new ArrayList<>();
    private FrameLayout rootFrameLayout;
    private String gameUrl;
    private boolean running;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        externalInterfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        sentToGame.add(name + ":" + message);
        Log.d("EgretNative", "to game " + name + ": " + message);
    }

    /** Plays the game's side: the game calls the native interface registered under name. */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = externalInterfaces.get(name);
        if (nativeInterface == null) return false;
        nativeInterface.callback(message);
        return true;
    }

    public void setOption(String key, String value) {
        options.put(key, value);
    }

    public String getOption(String key) {
        return options.get(key);
    }

    /** The engine last initialized and not exited: the one whose game runs, or null. */
    public static EgretNativeAndroid running() {
        return sRunning;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        running = true;
        sRunning = this;
        return true;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public boolean isRunning() {
        return running;
    }

    public FrameLayout getRootFrameLayout() {
        if (rootFrameLayout == null) {
            rootFrameLayout = new FrameLayout(activity);
        }
        return rootFrameLayout;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void exitGame() {
        running = false;
        if (sRunning == this) sRunning = null;
    }
}
