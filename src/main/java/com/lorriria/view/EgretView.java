/*
 * Wraps an Egret native player in a FrameLayout. The constructor builds the player and applies
 * default config in prepare(); boot() then overlays caller config, options and bridge interface
 * names, initializes the player from a source and adds its root layout as a child. Player
 * callbacks for state, errors and named JS bridge events go first to overridable hook methods and
 * then out on the view's own emitter. Attaching to a window subscribes to the core pause/resume
 * events; detaching unsubscribes, exits the game and drops the player, after which boot() and
 * sendToEgretJs do nothing.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.util.FileUtil;

import java.util.HashMap;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretView extends FrameLayout {

    public static String TAG = "EgretView";

    /**
     * Event names emitted on emitter: state and the two error events carry the raw message string,
     * ON_EGRET_JS_BRIDGE carries an EventData_ON_EGRET_JS_BRIDGE, and ON_INITIALIZE_FAILED carries
     * no data.
     */
    public static String ON_EGRET_STATE = "ON_EGRET_STATE";
    public static String ON_EGRET_ERROR = "ON_EGRET_ERROR";
    public static String ON_EGRET_JS_ERROR = "ON_EGRET_JS_ERROR";
    public static String ON_EGRET_JS_BRIDGE = "ON_EGRET_JS_BRIDGE";
    public static String ON_INITIALIZE_FAILED = "ON_INITIALIZE_FAILED";
    public static String ON_OPENGL_ES20_NOT_SUPPORTED = "ON_OPENGL_ES20_NOT_SUPPORTED";

    /**
     * Payload for ON_EGRET_JS_BRIDGE, pairing the bridge interface name that fired with the
     * message it received.
     */
    public static class EventData_ON_EGRET_JS_BRIDGE {
        public String event;
        public String message;

        public EventData_ON_EGRET_JS_BRIDGE(String event, String message) {
            this.event = event;
            this.message = message;
        }
    }

    /**
     * Created in the constructor and set to null on the first detach from a window; methods below
     * check for null before using it, except addEgretJsBridgeListener.
     */
    public EgretNativeAndroid nativeAndroid;
    /**
     * Per-view emitter; its listeners receive only events raised by this view's player callbacks
     * and boot failures.
     */
    public Emitter emitter;
    /**
     * Set only after initialize succeeds and the root layout is added; it blocks a second boot and
     * gates sendToEgretJs.
     */
    public boolean isBooted;
    protected Activity activity;

    /**
     * Kept as fields so the very same listener instances can be passed to off() in
     * onDetachedFromWindow.
     */
    protected Emitter.Listener<Activity> onPause;
    protected Emitter.Listener<Activity> onResume;

    public EgretView(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        this.emitter = new Emitter();

        this.onPause = new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String event, Activity data, Emitter t) {
                // Core.emitter is shared across the app, so the event is handled only when it
                // names this view's activity and the player still exists.
                if (nativeAndroid != null && data == activity) {
                    nativeAndroid.pause();
                }
            }
        };
        this.onResume = new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String event, Activity data, Emitter t) {
                if (nativeAndroid != null && data == activity) {
                    nativeAndroid.resume();
                }
            }
        };

        // The player must exist before prepare(), which writes into its config.
        nativeAndroid = new EgretNativeAndroid(activity);
        prepare();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing here rather than in the constructor means pause/resume is forwarded only
        // while the view is in a window.
        Core.emitter.on(Core.ON_PAUSE, onPause);
        Core.emitter.on(Core.ON_RESUME, onResume);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Core.emitter.off(Core.ON_PAUSE, onPause);
        Core.emitter.off(Core.ON_RESUME, onResume);
        // After the first detach the player is null, so any later detach returns here without
        // exiting again.
        if (nativeAndroid == null) {
            return;
        }
        // Any exception from exitGame is only printed, so the reference below is still cleared.
        try {
            nativeAndroid.exitGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
        nativeAndroid = null;
    }

    protected void prepare() {
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0l;
        nativeAndroid.config.immersiveMode = true;
        nativeAndroid.config.useCutout = true;

        // The hook runs before the emit, so a subclass sees each message before emitter listeners
        // do.
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                onEgretState(message);
                emitter.emit(ON_EGRET_STATE, message);
            }
        });

        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                onEgretError(message);
                emitter.emit(ON_EGRET_ERROR, message);
            }
        });

        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                onEgretJsError(message);
                emitter.emit(ON_EGRET_JS_ERROR, message);
            }
        });
    }

    /**
     * Empty hook; subclasses override it to react to state messages before they are emitted.
     */
    protected void onEgretState(String data) {
    }

    protected void onEgretError(String data) {
    }

    protected void onEgretJsError(String data) {
    }

    protected void onEgretJsBridge(String event, String data) {
    }

    /**
     * The message is dropped without notice unless boot succeeded and the player has not been
     * released by a detach; each send is logged at error level.
     */
    public void sendToEgretJs(String event, String data) {
        if (isBooted) {
            Log.e("nativeAndroid", "EgretView sendToEgretJs >>>>>" + event + "  , " + data);
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface(event, data);
            }
        }
    }

    public void addEgretJsBridgeListener(final String event) {
        addEgretJsBridgeListener(event, null);
    }

    /**
     * Registers a player interface under the given name; null or empty names are ignored. Each
     * message runs the onEgretJsBridge hook, then cb if given, then emits ON_EGRET_JS_BRIDGE.
     */
    public void addEgretJsBridgeListener(final String event, final Emitter.Listener<EventData_ON_EGRET_JS_BRIDGE> cb) {
        if (event == null || event.equals("")) {
            return;
        }
        nativeAndroid.setExternalInterface(event, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                onEgretJsBridge(event, message);
                EventData_ON_EGRET_JS_BRIDGE data = new EventData_ON_EGRET_JS_BRIDGE(event, message);
                if (cb != null) {
                    // The emitter argument is passed as null, so cb must not use its third
                    // parameter.
                    cb.onEvent(event, data, null);
                }
                emitter.emit(ON_EGRET_JS_BRIDGE, data);
            }
        });
    }

    /**
     * Steps run in order: config, options, bridge interfaces, then initialize. With a null or
     * empty source it stops after the settings, isBooted stays false and a later call applies
     * everything again.
     */
    public void boot(Content content) {
        if (isBooted || content == null || nativeAndroid == null) {
            return;
        }

        String source = content.source;
        Config config = content.config;
        HashMap<String, String> options = content.options;
        String[] ifaceList = content.ifaceList;

        // Each non-null field overrides the player config and a null one keeps the current value,
        // e.g. showFPS null leaves the false set in prepare().
        if (config != null) {
            if (config.showFPS != null)
                nativeAndroid.config.showFPS = config.showFPS;
            if (config.fpsLogTime != null)
                nativeAndroid.config.fpsLogTime = config.fpsLogTime;
            if (config.disableNativeRender != null)
                nativeAndroid.config.disableNativeRender = config.disableNativeRender;
            if (config.enableGLBatch != null)
                nativeAndroid.config.enableGLBatch = config.enableGLBatch;
            if (config.clearCache != null)
                nativeAndroid.config.clearCache = config.clearCache;
            if (config.loadingTimeout != null)
                nativeAndroid.config.loadingTimeout = config.loadingTimeout;
            if (config.cachePath != null)
                nativeAndroid.config.cachePath = config.cachePath;
            // The preload path is passed through FileUtil.resolvePath with this view's context
            // before it reaches the player.
            if (config.preloadPath != null)
                nativeAndroid.config.preloadPath = FileUtil.resolvePath(getContext(), config.preloadPath);
            if (config.transparentGameView != null)
                nativeAndroid.config.transparentGameView = config.transparentGameView;
            if (config.immersiveMode != null)
                nativeAndroid.config.immersiveMode = config.immersiveMode;
            if (config.useCutout != null)
                nativeAndroid.config.useCutout = config.useCutout;
            if (config.useOldWebSocketMode != null)
                nativeAndroid.config.useOldWebSocketMode = config.useOldWebSocketMode;
            if (config.delayMs4WebSocketOnClose != null)
                nativeAndroid.config.delayMs4WebSocketOnClose = config.delayMs4WebSocketOnClose;
            if (config.egretCacheDisabled != null)
                nativeAndroid.config.egretCacheDisabled = config.egretCacheDisabled;
            if (config.resLogEnabled != null)
                nativeAndroid.config.resLogEnabled = config.resLogEnabled;
            if(config.toHandleHttpErrStatus!=null) {
                nativeAndroid.config.toHandleHttpErrStatus =  config.toHandleHttpErrStatus;
            }
            if(config.checkEgretCacheValidEnabled!=null) {
                nativeAndroid.config.checkEgretCacheValidEnabled =  config.checkEgretCacheValidEnabled;
            }
            // A null or empty list leaves the player's cdnList unchanged; otherwise the list is
            // copied into an array.
            if (config.cdnList != null && !config.cdnList.isEmpty()) {
                nativeAndroid.config.cdnList = config.cdnList.toArray(new String[0]);
            }
            // A null or empty storage host is ignored.
            if (!TextUtils.isEmpty(config.storageHost)) {
                nativeAndroid.config.storageHost = config.storageHost;
            }
        }

        if (options != null) {
            // Each option key and value is handed to the player unchanged.
            for (String key : options.keySet()) {
                String value = options.get(key);
                nativeAndroid.setOption(key, value);
            }
        }

        // Names are registered with no callback, so their messages arrive only through the hook
        // and ON_EGRET_JS_BRIDGE.
        if (ifaceList != null) {
            for (int i = 0; i < ifaceList.length; i++) {
                addEgretJsBridgeListener(ifaceList[i]);
            }
        }

        if (source == null || source.equals(""))
            return;

        // On failure ON_INITIALIZE_FAILED is emitted with no payload and isBooted stays false, so
        // boot may be called again.
        if (!nativeAndroid.initialize(source)) {
            Log.e(TAG, "Initialize native failed.");
            emitter.emit(ON_INITIALIZE_FAILED);
            return;
        }

        // The player's root layout becomes a child of this view only after a successful
        // initialize.
        addView(nativeAndroid.getRootFrameLayout());
        isBooted = true;
    }

    /**
     * Input to boot(): the source to load, optional config overrides, raw player options and
     * bridge interface names to register.
     */
    public static class Content {
        public String source;
        public Config config;
        public HashMap<String, String> options;
        public String[] ifaceList;
    }

    /**
     * Fields are boxed so that null means keep the current player setting.
     */
    public static class Config {
        public Boolean isShowGameLog;
        public Boolean showFPS;
        public Integer fpsLogTime;
        public Boolean disableNativeRender;
        public Boolean enableGLBatch;
        public Boolean clearCache;
        public Long loadingTimeout;
        public String cachePath;
        public String preloadPath;
        public Boolean transparentGameView;
        public Boolean immersiveMode;
        public Boolean useCutout;
        /**
         * These two have non-null defaults, so any Config passed to boot() writes them unless the
         * caller sets them to null.
         */
        public Boolean useOldWebSocketMode = false;
        public Integer delayMs4WebSocketOnClose = 20;
        public Boolean egretCacheDisabled;
        public Boolean resLogEnabled;
        public Boolean toHandleHttpErrStatus;
        public Boolean checkEgretCacheValidEnabled;
        public List<String> cdnList;
        public String storageHost;
        
    }
}
