/*
 * Hosts an Egret game inside an Activity as four stacked layers: a background frame, a scroll
 * container for the game, a loading view and a top frame. Each layer is tagged and given a fixed
 * elevation so that events can find it by name. doInit builds the layers once and calls
 * registerEmitter, which subscribes handlers to RootView.emitter and to the Core activity
 * lifecycle events. Most handlers move their work to the UI thread of the host Activity. A
 * loadGame event runs initEgret, which creates the EgretView, forwards its events to
 * RootView.emitter and registers a Channel_egret. destroy removes every subscription, using the
 * rootListeners map to find the RootView ones.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.communication.Channel_egret;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.LoadImage;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.nt.module.base.NativeEventProcessor;
import com.lorriria.nt.module.base.dialog.BasicAlertDialog;
import com.lorriria.nt.module.base.poster.PostLogHttp;
import com.lorriria.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Both constructors hand an Activity to super, so getContext() is always an Activity and the casts
 * in runOnUiThread and isCurrentActivity hold.
 */
public class NativeRootView extends FrameLayout {
    /**
     * Set only at the end of doInit, so a second doInit call returns without adding a second set
     * of layers or listeners.
     */
    private boolean isInited = false;
    /**
     * Once true, it is never reset, so destroy runs its teardown at most once per instance.
     */
    private boolean isDestroy;
    private FrameLayout topContainer;
    private LoadingView loadView;
    private FrameLayout backgroundContainer;
    private ScrollView egretContainer;
    private Channel_egret channelEgret;
    private EgretView egretView;
    /**
     * Created on the first back press that reaches a booted game, then reused for later ones.
     */
    private Gson gson;
    /**
     * Must be set before doInit runs to receive the splash result. The two-argument constructor
     * calls doInit before any setter can run, so its listener is always null at that point.
     */
    private OnOPVideoPlayListener opListener;
    /**
     * Keyed by listener with the event name as value, so destroy can call off(event, listener) for
     * each entry. initEgret also uses it to check whether an event already has a listener.
     */
    private final Map<Emitter.Listener<?>, String> rootListeners = new HashMap<>();

    /**
     * Builds no layers and registers no listeners; doInit must be called before any RootView event
     * can affect this view.
     */
    public NativeRootView(Activity activity) {
        super(activity);
    }

    public NativeRootView(Activity activity, Bundle params) {
        super(activity);
        this.doInit(activity, params);
    }

    /**
     * params must be non-null. Missing keys fall back to defaults: a loading type of 100, an area
     * of 0 and no splash.
     */
    public void doInit(Activity activity, Bundle params) {
        if (this.isInited) {
            return;
        }
        LayoutParams fillParentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // top view
        topContainer = new FrameLayout(getContext());

        // loading view
        int loadingPGType = params.getInt("loadingPGType", 100);
        String userLanguage = params.getString("userLanguage");
        int theme = params.getInt("area", 0);
        // An area of 1 gives the loading view no click listener and passes true. Any other value
        // passes false and a listener that only writes a log line.
        if (theme == 1) {
            loadView = new LoadingView(getContext(), null, true, loadingPGType, userLanguage);
        } else {
            loadView = new LoadingView(getContext(), v -> Log.e("onClickListenerXXX", "Data_clickFixButton.EVENT"), false, loadingPGType, userLanguage);
        }
        loadView.setLoadingBg(LoadImage.getBestLoadImage(activity));

        // egret view
        egretContainer = new ScrollView(getContext());

        // background view
        backgroundContainer = new FrameLayout(getContext());

        // addView order sets the child order. The setZ calls below decide the drawing order
        // regardless: top (90000) above loading (30000) above egret (20000) above background
        // (10000).
        addView(backgroundContainer, fillParentParams);
        addView(egretContainer, fillParentParams);
        addView(loadView, fillParentParams);
        addView(topContainer, fillParentParams);

        // Event payloads name these tags in attachContainer. findViewWithTag then resolves, for
        // example, "background" to backgroundContainer.
        topContainer.setTag("top");
        loadView.setTag("loading");
        egretContainer.setTag("egret");
        backgroundContainer.setTag("background");

        // Stretches the scroll view's single child to at least the viewport height, so the game
        // view fills the layer even when its content is shorter.
        egretContainer.setFillViewport(true);

        topContainer.setZ(90000f);
        loadView.setZ(30000f);
        egretContainer.setZ(20000f);
        backgroundContainer.setZ(10000f);

        // Listeners are subscribed before the splash decision, so events emitted from the splash
        // callbacks already find their handlers.
        registerEmitter();

        // play splash video
        boolean isShowSplash = params.getBoolean("showSplash");
        // A missing "showSplash" key reads as false. In that case the completion callback fires at
        // once, but only if opListener is already set.
        if (isShowSplash) {
            DkVideoView.show(activity, new VideoView.OnPlayCallback() {
                @Override
                public void playComplete() {
                    if (opListener != null) {
                        opListener.onPlayComplete();
                    }
                }

                @Override
                public void playError() {
                    if (opListener != null) {
                        opListener.onPlayError();
                    }
                }
            });
        } else {
            if (opListener != null) {
                opListener.onPlayComplete();
            }
        }

        this.isInited = true;
    }

    public void setOnOPVideoPlayListener(OnOPVideoPlayListener listener) {
        this.opListener = listener;
    }

    /**
     * Does nothing if the activity is null or finishing. sdkUrl must be non-null; an empty value
     * leaves the static FlowGame.SDK_URL as it was before the package config query.
     */
    public void setQueryParams(Activity activity, String sdkUrl, String packageName, String version, final RootView.OnInitCallback onInit) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!sdkUrl.isEmpty()) {
            FlowGame.SDK_URL = sdkUrl;
        }
        FlowGame.queryPackageConfig(activity, packageName, version, onInit);
    }

    /**
     * These RootView listeners are recorded so that destroy() removes them along with the Core
     * listeners.
     */
    private void registerEmitter() {
        // showErrorDialog moves itself to the UI thread, so this handler does not wrap the call.
        onRootEvent(Data_loadError.EVENT, new Emitter.Listener<Data_loadError>() {
            @Override
            public void onEvent(String eventName, Data_loadError eventData, Emitter opaque) {
                showErrorDialog(eventData.activity, eventData.errMsg);
            }
        });

        onRootEvent(Data_loadGame.EVENT, new Emitter.Listener<Data_loadGame>() {
            @Override
            public void onEvent(String eventName, Data_loadGame eventData, Emitter opaque) {
                runOnUiThread(() -> initEgret(eventData));
            }
        });

        // The native game is told to exit before the activity finishes. System.exit(0) then ends
        // the whole process, so nothing queued after this runnable runs.
        onRootEvent(RootView.Data_exitGame.EVENT, new Emitter.Listener<RootView.Data_exitGame>() {
            @Override
            public void onEvent(String eventName, RootView.Data_exitGame eventData, Emitter opaque) {
                runOnUiThread(() -> {
                    if (egretView != null) {
                        egretView.nativeAndroid.exitGame();
                    }
                    eventData.activity.finish();
                    System.exit(0);
                });
            }
        });

        // 播放视频事件
        onRootEvent(RootView.Data_playVideo.EVENT, new Emitter.Listener<RootView.Data_playVideo>() {
            @Override
            public void onEvent(String eventName, RootView.Data_playVideo eventData, Emitter opaque) {
                runOnUiThread(() -> initVideo(eventData.path, eventData.attachContainer));
            }
        });

        // Indices are walked downward so that removing a child does not shift the children still
        // to be checked. Only VideoView children are removed; any other views in the container
        // stay.
        onRootEvent(RootView.Data_stopVideo.EVENT, new Emitter.Listener<RootView.Data_stopVideo>() {
            @Override
            public void onEvent(String eventName, RootView.Data_stopVideo eventData, Emitter opaque) {
                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(eventData.attachContainer)) {
                        ViewGroup container = findViewWithTag(eventData.attachContainer);
                        if (container != null) {
                            for (int i = container.getChildCount(); i >= 0; i--) {
                                View childView = container.getChildAt(i);
                                if (childView instanceof VideoView) {
                                    container.removeView(childView);
                                }
                            }
                        }
                    }
                });
            }
        });

        // 设置背景图片
        onRootEvent(RootView.Data_setBgImage.EVENT, new Emitter.Listener<RootView.Data_setBgImage>() {
            @Override
            public void onEvent(String eventName, RootView.Data_setBgImage eventData, Emitter opaque) {
                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(eventData.attachContainer) && !TextUtils.isEmpty(eventData.path)) {
                        ViewGroup container = findViewWithTag(eventData.attachContainer);
                        if (container != null) {
                            String fullPath = FileUtil.resolvePath(Core.getAppContext(), eventData.path);
                            Bitmap bm = BitmapFactory.decodeFile(fullPath);
                            BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), bm);
                            container.setBackground(bd);
                        }

                    }
                });
            }
        });

        // 清除背景图片
        onRootEvent(RootView.Data_clearBgImage.EVENT, new Emitter.Listener<RootView.Data_clearBgImage>() {
            @Override
            public void onEvent(String eventName, RootView.Data_clearBgImage eventData, Emitter opaque) {
                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(eventData.attachContainer)) {
                        ViewGroup container = findViewWithTag(eventData.attachContainer);
                        if (container != null) {
                            container.setBackground(null);
                        }
                    }
                });
            }
        });

        // destroy runs first, so this instance drops all its subscriptions before the activity is
        // replaced. Events emitted during the restart therefore never reach this view.
        onRootEvent(RootView.Data_restart.EVENT, new Emitter.Listener<RootView.Data_restart>() {
            @Override
            public void onEvent(String eventName, RootView.Data_restart eventData, Emitter opaque) {
                runOnUiThread(() -> {
                    destroy();

                    if (eventData.activity.getPackageManager() != null) {
                        eventData.activity.finish();
                        // The current activity class is the default. A restartClass that fails to
                        // load, whether by exception or error, is logged and the default is kept.
                        Class restartActivity = eventData.activity.getClass();
                        if (!TextUtils.isEmpty(eventData.restartClass)) {
                            try {
                                restartActivity = Class.forName(eventData.restartClass);
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        }
                        Intent intent = new Intent(eventData.activity, restartActivity);

                        // The new Intent carries showSplash=false, plus gameId when one is given.
                        // overridePendingTransition(0, 0) removes the switch animation.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("showSplash", false);
                        if (!TextUtils.isEmpty(eventData.gameId)) {
                            intent.putExtra("gameId", eventData.gameId);
                        }
                        eventData.activity.startActivity(intent);
                        eventData.activity.overridePendingTransition(0, 0);
                    }
                });
            }
        });

        onRootEvent(RootView.Data_showLoadingView.EVENT, new Emitter.Listener<RootView.Data_showLoadingView>() {
            @Override
            public void onEvent(String eventName, RootView.Data_showLoadingView eventData, Emitter opaque) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.setVisibility(VISIBLE);
                    }
                });
            }
        });

        onRootEvent(RootView.Data_hideLoadingView.EVENT, new Emitter.Listener<RootView.Data_hideLoadingView>() {
            @Override
            public void onEvent(String eventName, RootView.Data_hideLoadingView eventData, Emitter opaque) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        // INVISIBLE hides the loading layer but keeps its layout slot; the float
                        // warning is detached at the same time.
                        loadView.setVisibility(INVISIBLE);
                        FloatView.detachWarning(true);
                    }
                });
            }
        });

        onRootEvent(RootView.Data_updateProgressView.EVENT, new Emitter.Listener<RootView.Data_updateProgressView>() {
            @Override
            public void onEvent(String eventName, RootView.Data_updateProgressView eventData, Emitter opaque) {
                runOnUiThread(() -> {
                    // Updates are dropped when the payload has no activity or that activity is
                    // finishing, so late progress events after shutdown do nothing.
                    if (loadView != null && eventData.activity != null && !eventData.activity.isFinishing()) {
                        loadView.setProgressAndTip(eventData.progress, eventData.desc);
                        loadView.setBtnFixLabel(eventData.repair);
                    }
                });
            }
        });

        onRootEvent(RootView.Data_loadImage.EVENT, new Emitter.Listener<RootView.Data_loadImage>() {
            @Override
            public void onEvent(String eventName, RootView.Data_loadImage eventData, Emitter opaque) {
                runOnUiThread(() -> {
                    if (loadView != null && eventData.activity != null && !eventData.activity.isFinishing()) {
                        // A resId of 0 means "no explicit image": the best load image for the
                        // activity is chosen, the same way doInit picks the first background.
                        if (eventData.resId == 0) {
                            loadView.setLoadingBg(LoadImage.getBestLoadImage(eventData.activity));
                        } else {
                            loadView.setLoadingBg(eventData.resId);
                        }
                    }
                });
            }
        });

        // These Core listeners are fields rather than rootListeners entries, so destroy removes
        // them one by one by reference.
        Core.emitter.on(Core.ON_BACK, onBackListener);
        Core.emitter.on(Core.ON_PAUSE, onPauseListener);
        Core.emitter.on(Core.ON_RESUME, onResumeListener);
        Core.emitter.on(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.on(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);
    }

    /**
     * Each call replaces egretView and clears the scroll container, so only the newest game view
     * is shown. The channel is created only after boot, with JS readiness reset to false.
     */
    private void initEgret(Data_loadGame eventData) {
        this.egretView = new EgretView(eventData.activity, eventData.activity);
        egretContainer.removeAllViews();
        egretContainer.addView(this.egretView);

        EgretView.Content egretContent = eventData.content;
        egretView.addEgretJsBridgeListener("J2N", new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
            @Override
            public void onEvent(String eventName, EgretView.EventData_ON_EGRET_JS_BRIDGE eventData, Emitter opaque) {
                // Until channelEgret is assigned, bridge messages skip BridgeModule but are still
                // re-emitted on RootView.emitter. A message containing the quoted token
                // "doJsReady" marks the channel ready before the message is forwarded.
                if (channelEgret != null && eventData != null && eventData.message != null) {
                    if (eventData.message.contains("\"doJsReady\"")) {
                        channelEgret.setJsReady(true);
                    }
                    BridgeModule.send("J2N", eventData.message);
                }
                RootView.emitter.emit(RootView.Data_egretToNative.EVENT, eventData);
            }
        });

        // 通信相关
        if (!rootListeners.containsValue(RootView.Data_rnToNative.EVENT)) {
            onRootEvent(RootView.Data_rnToNative.EVENT, new Emitter.Listener<RootView.Data_rnToNative>() {
                @Override
                public void onEvent(String eventName, RootView.Data_rnToNative eventData, Emitter opaque) {
                    runOnUiThread(() -> {
                        if (TextUtils.isEmpty(eventData.message)) {
                            return;
                        }
                        egretView.sendToEgretJs("N2J", eventData.message);
                    });
                }
            });
        }

        // Log lines are re-emitted only when the content has a config whose isShowGameLog is true.
        // A null config or a null flag suppresses them.
        egretView.nativeAndroid.setExternalInterface("LOG", message -> {
            if (egretContent.config != null && egretContent.config.isShowGameLog != null && egretContent.config.isShowGameLog) {
                RootView.emitter.emit(RootView.Data_egretLog.EVENT, message);
            }
        });

        egretView.emitter.on(EgretView.ON_EGRET_JS_BRIDGE, new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
            @Override
            public void onEvent(String eventName, EgretView.EventData_ON_EGRET_JS_BRIDGE eventData, Emitter opaque) {
                RootView.emitter.emit(EgretView.ON_EGRET_JS_BRIDGE, eventData);
            }
        });

        egretView.emitter.on(EgretView.ON_EGRET_JS_ERROR, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String eventName, String eventData, Emitter opaque) {
                RootView.emitter.emit(EgretView.ON_EGRET_JS_ERROR, eventData);
            }
        });

        egretView.emitter.on(EgretView.ON_EGRET_STATE, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String eventName, String eventData, Emitter opaque) {
                RootView.emitter.emit(EgretView.ON_EGRET_STATE, eventData);
            }
        });

        // Besides forwarding the error, it posts an error log with the current native instance,
        // which may be null.
        egretView.emitter.on(EgretView.ON_EGRET_ERROR, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String eventName, String eventData, Emitter opaque) {
                RootView.emitter.emit(EgretView.ON_EGRET_ERROR, eventData);
                PostLogHttp.getInstance().postErrorLog(getContext(), getEgretNative(), eventData);
            }
        });

        // This event and the initialize-failed event are re-emitted with no payload.
        egretView.emitter.on(EgretView.ON_OPENGL_ES20_NOT_SUPPORTED, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String eventName, Object eventData, Emitter opaque) {
                RootView.emitter.emit(EgretView.ON_OPENGL_ES20_NOT_SUPPORTED);
            }
        });

        egretView.emitter.on(EgretView.ON_INITIALIZE_FAILED, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String eventName, Object eventData, Emitter opaque) {
                RootView.emitter.emit(EgretView.ON_INITIALIZE_FAILED);
            }
        });

        egretView.boot(egretContent);

        channelEgret = new Channel_egret(egretView.nativeAndroid);
        channelEgret.setJsReady(false);
        JsWrapper.getInstance().channelMgr.register(channelEgret);
    }

    /**
     * Returns early on an empty path or an unknown container tag. The container turns white while
     * the video plays; on completion or error it turns transparent again and the video view is
     * removed.
     */
    private void initVideo(String path, String attachContainer) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ViewGroup container = findViewWithTag(attachContainer);
        if (null == container) {
            return;
        }
        container.setBackgroundColor(getResources().getColor(R.color.plugin_modo_white));
        VideoView videoView = new VideoView(getContext());
        // This exact path selects the built-in default video. Any other path is resolved like the
        // background image paths.
        if (path.equals("asset://default.mp4")) {
            videoView.setDefaultVideo();
        } else {
            videoView.setVideoPath(FileUtil.resolvePath(Core.getAppContext(), path));
        }
        videoView.setPlayCallback(new VideoView.OnPlayCallback() {
            @Override
            public void playComplete() {
                onPlayFinish();
            }

            @Override
            public void playError() {
                onPlayFinish();
            }

            private void onPlayFinish() {
                container.setBackgroundColor(getResources().getColor(R.color.plugin_trans_background));
                container.removeView(videoView);
            }
        });
        videoView.start();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(videoView, params);
    }

    /**
     * The activity field is transient, so a Gson serialization of this payload skips it and keeps
     * only content.
     */
    public static class Data_loadGame {
        public static String EVENT = "loadGame";
        public transient Activity activity;
        public EgretView.Content content;

        public Data_loadGame(Activity act, EgretView.Content content) {
            this.activity = act;
            this.content = content;
        }
    }

    /**
     * The activity is transient here as well. The loadError handler uses it to build the dialog
     * and to restart the game.
     */
    public static class Data_loadError {
        public static String EVENT = "loadError";
        public transient Activity activity;
        public String errMsg;

        public Data_loadError(Activity act, String errMsg) {
            this.activity = act;
            this.errMsg = errMsg;
        }
    }

    /**
     * Receives the splash video result. onPlayComplete is also called directly when the splash is
     * off and the listener was set before doInit.
     */
    public interface OnOPVideoPlayListener {
        void onPlayComplete();

        void onPlayError();
    }

    /**
     * Core.emitter is shared by all activities, so only a back press from this view's own activity
     * counts, and only after the game has booted. The game then receives, on "N2J", a JSON
     * Data_back whose event is "onEvent" and whose data holds status "1" and event "btnBack".
     */
    private Emitter.Listener<Activity> onBackListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String eventName, Activity act, Emitter opaque) {
            boolean isCurrent = isCurrentActivity(act);
            if (isCurrent && egretView != null && egretView.isBooted) {
                if (gson == null) gson = new Gson();

                RootView.Data_back data = new RootView.Data_back();
                data.event = "onEvent";
                Map<String, String> d = new HashMap<String, String>();
                d.put("status", "1");
                d.put("event", "btnBack");
                data.data = d;

                egretView.sendToEgretJs("N2J", gson.toJson(data));
            }
        }
    };

    /**
     * The body is empty, so pause events reach this view without effect; the resume, new-intent
     * and activity-result listeners below are empty in the same way.
     */
    private Emitter.Listener<Activity> onPauseListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String eventName, Activity act, Emitter opaque) {

        }
    };

    private Emitter.Listener<Activity> onResumeListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String eventName, Activity act, Emitter opaque) {

        }
    };

    /**
     * Destroys only when the finishing activity is this view's own, so another activity's
     * destruction leaves this view subscribed.
     */
    private Emitter.Listener<Activity> onDestroyListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String eventName, Activity act, Emitter opaque) {
            boolean isCurrent = isCurrentActivity(act);
            if (isCurrent) {
                destroy();
            }
        }
    };

    private Emitter.Listener<Core.Data_new_intent> onNewIntentListener = new Emitter.Listener<Core.Data_new_intent>() {
        @Override
        public void onEvent(String eventName, Core.Data_new_intent eventData, Emitter opaque) {

        }
    };

    private Emitter.Listener<ActivityEvent.Data_onActivityResult> onActivityResultListener = new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
        @Override
        public void onEvent(String eventName, ActivityEvent.Data_onActivityResult eventData, Emitter opaque) {

        }
    };

    /**
     * Returns null until a loadGame event has created the EgretView.
     */
    public EgretNativeAndroid getEgretNative() {
        return this.egretView != null ? egretView.nativeAndroid : null;
    }

    /**
     * Order of teardown: detach the float warning, clear every EgretView listener, remove the Core
     * listeners by reference, then remove each recorded RootView listener. The views and the
     * registered channel are left in place.
     */
    private void destroy() {
        if (isDestroy) return;
        isDestroy = true;

        FloatView.detachWarning(true);

        if (this.egretView != null) {
            this.egretView.emitter.offAll();
        }

        Core.emitter.off(Core.ON_BACK, onBackListener);
        Core.emitter.off(Core.ON_PAUSE, onPauseListener);
        Core.emitter.off(Core.ON_RESUME, onResumeListener);
        Core.emitter.off(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.off(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.off(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);

        // Each entry holds a listener and the event it was subscribed to, which is exactly the
        // pair that off needs.
        for (Map.Entry<Emitter.Listener<?>, String> entry : rootListeners.entrySet()) {
            RootView.emitter.off(entry.getValue(), entry.getKey());
        }
        rootListeners.clear();
    }

    /**
     * Records the listener before subscribing it. Because the map is keyed by listener, reusing
     * one listener for a second event would keep only the last event name, which is why every call
     * here passes a new anonymous listener.
     */
    private <T> void onRootEvent(String event, Emitter.Listener<T> listener) {
        rootListeners.put(listener, event);
        RootView.emitter.on(event, listener);
    }

    /**
     * Compares by identity, so a different instance of the same Activity class does not count as
     * current.
     */
    private boolean isCurrentActivity(Activity act) {
        return getContext() instanceof Activity && (Activity) getContext() == act;
    }

    /**
     * A null action is ignored. Activity.runOnUiThread runs the action at once when called on the
     * UI thread and posts it otherwise.
     */
    private void runOnUiThread(Runnable action) {
        if (action != null) {
            ((Activity) getContext()).runOnUiThread(action);
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must choose. The
     * negative button ends the process and the positive button hands the activity to
     * NativeEventProcessor.restartGame.
     */
    private void showErrorDialog(Activity act, String errMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new BasicAlertDialog(act).builder()
                        .setTitle(act.getString(R.string.failed_to_connect)) // 失败
                        .setMsg(errMsg)
                        .setCancelable(false)
                        .setNegativeButton(act.getString(R.string.exit_btn_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                System.exit(0); // 关闭程序
                            }
                        }).setPositiveButton(act.getString(R.string.retry_btn_text), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NativeEventProcessor.restartGame(act); // 重启游戏
                    }
                }).show();
            }
        });
    }

}
