/*
 * Hosts a game screen as a full-screen FrameLayout: a loading view sits underneath and a top
 * container sits above it. It also opens a message channel to the game's script side and reacts to
 * app-wide events. Construction creates the channel, adds both layers and registers listeners on
 * RootView.emitter (through staticListeners) and on Core.emitter. Script messages on "BASE.J2N"
 * are dispatched by reflection to getEntryInfo or setProgress. getEntryInfo keeps the request body
 * and emits RELOAD_GAME. When a query result arrives later, handleEntryConfig fills that body with
 * entry config plus app and device info and sends it back on "BASE.N2J". destroy() removes every
 * listener once, and restart or exit events end the process.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.luck.picture.lib.utils.DensityUtil;
import com.lorriria.core.Core;
import com.lorriria.core.EasyEmitter;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.nt.ability.communication.Channel;
import com.lorriria.nt.ability.communication.Channel_cocos;
import com.lorriria.nt.ability.plugin.config.InitConfig;
import com.lorriria.nt.ability.plugin.event.Events;
import com.lorriria.nt.ability.plugin.game.FlowBundle;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.InitConfigExt;
import com.lorriria.nt.ability.plugin.game.LoadImage;
import com.lorriria.nt.ability.plugin.game.ProgressBean;
import com.lorriria.nt.ability.plugin.game.QueryPackageBean;
import com.lorriria.nt.ability.plugin.game.RecordTimes;
import com.lorriria.nt.ability.plugin.game.debug.CocosDebugController;
import com.lorriria.nt.ability.plugin.game.debug.DebugGameSession;
import com.lorriria.nt.ability.plugin.game.debug.DebugSessionStore;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.nt.module.base.NativeEventProcessor;
import com.lorriria.nt.module.base.dialog.BasicAlertDialog;
import com.lorriria.util.CdnUrlCacheHelper;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.DomainOverrideUtil;
import com.lorriria.util.FileUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.util.bean.ConversationBean;
import com.lorriria.util.bean.ExtraBean;
import com.lorriria.util.bean.GameUserBean;
import com.lorriria.util.bean.GameUserRoleBean;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeCocosView extends FrameLayout {

    private static final String TAG = "NativeCocosView";
    /** Listeners this view put on the static RootView.emitter; destroy() removes them. */
    private final Emitter.Subscriptions staticListeners = new Emitter.Subscriptions(RootView.emitter);
    private Activity activity;
    private Channel_cocos channelCocos;
    private Gson gson;
    /**
     * Last getEntryInfo request from the script side. handleEntryConfig writes the entry config
     * into its data and sends it back as the response, so it must be set before a query result is
     * handled.
     */
    private Body bodyGetEntryInfo;
    /**
     * Set only through setDebug(). It makes handleEntryConfig take the debug branch (scan or
     * server mode) instead of handleRelease.
     */
    private boolean debug;
    /**
     * Game-download share of the loading bar, recomputed by setProgress. It is volatile because
     * script callbacks may run off the UI thread.
     */
    private volatile int prgGame;
    /**
     * Added with prgGame on top of a base of 11 in setRealProgress.
     */
    private volatile int prgBundle;
    private volatile String prgTip = "";
    /**
     * Optional loading tips from the constructor. setProgress shows tips[index] for phase index 2
     * to 4 when the array is long enough, and progress-update events show the last entry instead
     * of the event's own text.
     */
    private String[] tips;
    private LoadingView loadView;
    /**
     * Tagged "top" and kept above the loading view by Z order. It holds the customer button, and
     * destroy() detaches FloatView from it.
     */
    private FrameLayout topContainer;

    private ArrayList<String> beforeRnReadyCmd = new ArrayList<>();

    public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Convenience constructor that passes 0 as loadCustomType; the other constructor takes it
     * explicitly.
     */
    public NativeCocosView(Activity activity, ProgressBar progressBar, FrameLayout.LayoutParams layoutParams,int buildCode, Bundle bundle, String[] tips) {
        super(activity);
        onInit(activity, progressBar,layoutParams, buildCode,bundle, 0, tips);
    }

    public NativeCocosView(Activity activity, ProgressBar progressBar, FrameLayout.LayoutParams layoutParams, int buildCode, Bundle bundle,int loadCustomType, String[] tips) {
        super(activity);
        onInit(activity, progressBar,layoutParams,buildCode, bundle,loadCustomType, tips);
    }

    /**
     * Setup order matters here. The channel is created first so the listeners registered later
     * have a channel to send on, and topContainer exists before addCustomerView adds the button to
     * it. The bundle must be non-null because its strings are read directly.
     */
    private void onInit(Activity activity, ProgressBar progressBar,FrameLayout.LayoutParams layoutParams, int buildCode,Bundle bundle,int loadCustomType, String[] tips) {
        this.buildCode = buildCode;
        this.activity = activity;
        this.tips = tips;
        initCocos(activity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        topContainer = new FrameLayout(getContext());
        // Kept in userLanguage for later use by getAppInfo, setQueryParamsWithData and the debug
        // query.
        String userLang = bundle.getString("userLanguage");
        userLanguage = userLang;
        // The click listener passed to the loading view only logs.
        loadView = new LoadingView(getContext(),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onClickListenerXXX","Data_clickFixButton.EVENT");
            }
        },false,loadCustomType,userLang);

        loadView.changeProgressBar(progressBar,layoutParams);
        loadView.setLoadingBg(LoadImage.getBestLoadImage(activity));
        loadView.changeHysjFont(10);
        // The loading view is added before topContainer, and the Z values set below (90000 over
        // 30000) keep the top container drawn above it whatever the child order is.
        addView(loadView,params);
        addView(topContainer,params);
        // These tags let the video and background events find either layer with
        // findViewWithTag("top") or findViewWithTag("loading").
        topContainer.setTag("top");
        loadView.setTag("loading");
        topContainer.setZ(90000);
        loadView.setZ(30000);
        // 注册监听器
        registerEmitter();
        // getBoolean returns false for a missing key, so the splash video plays only when the
        // caller asks for it. The restart handler puts false into the new intent so a restart
        // skips it.
        addCustomerView(activity,bundle);
        boolean showSplash = bundle.getBoolean("showSplash");
        if (showSplash) {
            DkVideoView.show(activity, 2, false, true, new VideoView.OnPlayCallback() {
                @Override
                public void playComplete() {
                }

                @Override
                public void playError() {
                }
            }
            );
        }
    }

    /**
     * Adds the customer-service button only when the bundle's "showConversation" is true;
     * otherwise customImageView stays null and the visibility handlers skip it.
     */
    public void addCustomerView(Activity activity,Bundle bundle) {
        boolean openConversation = bundle.getBoolean("showConversation");
        if (openConversation) {
            customImageView = new ImageView(getContext());
            FrameLayout.LayoutParams layoutParams = null;
            float scale = getResources().getDisplayMetrics().density;
            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            int rightMargin = DensityUtil.dip2px(activity, 2);
            // The button is 43 by 46 dp, rounded to pixels, and sits at the top-end corner.
            // Example at density 3.0 on a 2400 px tall screen, if dip2px gives 30 px for 10 dp:
            // width (int)(129.5) = 129, height (int)(138.5) = 138, topMargin 600 - 30 = 570.
            int topMargin = (heightPixels / 4) - DensityUtil.dip2px(activity, 10);
            layoutParams = new FrameLayout.LayoutParams((int) (43 * scale + 0.5f), (int) (46 * scale + 0.5f));

            layoutParams.gravity = Gravity.TOP | Gravity.END;
            layoutParams.topMargin = topMargin;
            layoutParams.rightMargin = rightMargin;
            customImageView.setLayoutParams(layoutParams);

            // getIdentifier returns 0 when the mipmap "ab_ic_customer" does not exist, so the
            // button is then hidden instead of showing an empty image.
            int identifier = getContext().getResources().getIdentifier("ab_ic_customer", "mipmap", getContext().getPackageName());
            if (identifier == 0) {
                customImageView.setVisibility(GONE);
            } else {
                customImageView.setImageResource(identifier);
            }
            String userLang = bundle.getString("userLanguage");
            Log.i(TAG,"userLang -> " + userLang);
            // The language captured at init is passed along so that conversation() picks the page
            // language from it.
            customImageView.setOnClickListener(v -> {
                conversation(activity,bundle,userLang);
            });
            topContainer.addView(customImageView);
        }
    }

    /**
     * Returns without calling onInitCallback when the activity is gone. sdkUrl must be non-null
     * because isEmpty() is called on it, and an empty string keeps the current static
     * FlowGame.SDK_URL, which every caller shares.
     */
    public void setQueryParams(Activity activity, String sdkUrl, String mGameId, String productKey, RootView.OnInitCallback onInitCallback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!sdkUrl.isEmpty()) {
            FlowGame.SDK_URL = sdkUrl;
        }
        FlowGame.queryPackageConfig(activity, mGameId, productKey, onInitCallback);
    }

    public void setQueryParamsWithData(Activity activity, String sdkUrl, String mGameId, RootView.OnInitWithDataCallback onInitWithDataCallback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!sdkUrl.isEmpty()) {
            FlowGame.SDK_URL = sdkUrl;
        }
        // Unlike setQueryParams, this variant passes the bundle's userLanguage to the query.
        FlowGame.queryPackageConfigWithData(activity, mGameId, userLanguage, onInitWithDataCallback);
    }

    public void setQueryParamsPostAsync(Activity activity, String sdkUrl, boolean enableOverride, String mGameId, String productKey, RootView.OnInitCallback onInitCallback) {
        // Overload without a data callback; null is passed for onInitWithDataCallback.
        setQueryParamsPostAsync(activity, sdkUrl, enableOverride, mGameId, productKey, onInitCallback, null);
    }

    public void setDebugQueryParamsPostAsync(Activity activity, DebugGameSession session, String sdkUrl, String mGameId, RootView.OnInitCallback onInitCallback) {
        // On any failed precondition (no activity, a build that is not debuggable, or a missing or
        // invalid session), finish() is still called so the caller's init flow can continue.
        if (activity == null || activity.isFinishing() || !CocosDebugController.isDebuggable(activity) || session == null || !session.isValid()) {
            if (onInitCallback != null) {
                onInitCallback.finish();
            }
            return;
        }
        // Setting debug here makes the later handleEntryConfig use the stored debug session. The
        // query uses the session's base URL and environment instead of the static SDK_URL.
        setDebug();
        FlowGame.queryPackageConfigDebugAsync(
                activity,
                PluginMgr.getInstance().onDeviceCallback.result(),
                mGameId,
                userLanguage,
                session.getEffectiveSdkBaseUrl(),
                session.environment,
                onInitCallback,
                null
        );
    }

    public void setQueryParamsPostAsync(Activity activity, String sdkUrl, boolean enableOverride, String mGameId, String productKey, RootView.OnInitCallback onInitCallback, RootView.OnInitWithDataCallback onInitWithDataCallback) {
        Log.d("RootView", "开始设置多域名并发请求参数, enableUrlOverride=" + enableOverride);

        // The static ENABLE flag is overwritten on every call, so it affects every later user of
        // DomainOverrideUtil, not just this view.
        DomainOverrideUtil.ENABLE = enableOverride;
        
        if (DomainOverrideUtil.ENABLE) {
            ArrayList<String> urls = DomainOverrideUtil.getInstance().getDomainList().getSdkListByCurrentTimeZone();
            Log.d("RootView", "从DomainOverrideUtil获取到的URL列表大小: " + (urls != null ? urls.size() : 0));
            if (urls != null && !urls.isEmpty()) {
                Log.d("RootView", "设置覆盖URL列表到FlowGame");
                // This loop only logs the override URLs; FlowGame receives the whole list in the
                // next statement, even when it is null or empty.
                for (int i = 0; i < urls.size(); i++) {
                    Log.d("RootView", "覆盖URL[" + i + "]: " + urls.get(i));
                }
            } else {
                Log.d("RootView", "没有获取到覆盖URL列表");
            }
            FlowGame.setOverrideSdkUrlList(urls);
        }
        // The default SDK_URL is applied only for a live activity and a non-empty sdkUrl, but the
        // async query below runs in every case.
        if (activity != null && !activity.isFinishing() && !sdkUrl.isEmpty()) {
            Log.d("RootView", "【没用多域名】使用默认SDK_URL: " + sdkUrl); 
            FlowGame.SDK_URL = sdkUrl;
        }
        // Requires PluginMgr's onDeviceCallback to be set; its result is the device id sent with
        // the query.
        String deviceId = PluginMgr.getInstance().onDeviceCallback.result();
        Log.d("RootView", "开始调用FlowGame.queryPackageConfigAsync, gameId=" + mGameId); 
        FlowGame.queryPackageConfigAsync(activity, deviceId, mGameId, productKey, onInitCallback, onInitWithDataCallback); 
    }

    /**
     * RootView listeners go through staticListeners so that one offAll() in destroy() removes
     * them. Core listeners are fields so that off() gets the same instances that were passed to
     * on().
     */
    private void registerEmitter() {
        // 监听事件
        Emitter.Listener error = new Emitter.Listener<NativeRootView.Data_loadError>() {
            @Override
            public void onEvent(String name, final NativeRootView.Data_loadError data, Emitter emitter) {
                // The dialog shows fixed text rather than errMsg; a null or empty message shows
                // nothing at all.
                if (data.errMsg != null && !data.errMsg.isEmpty()) {
                    showErrorDialog(data.activity, data.errMsg);
                }
            }
        };
        staticListeners.on(NativeRootView.Data_loadError.EVENT, error);

        Emitter.Listener error_r = new Emitter.Listener<RootView.Data_initReact>() {
            @Override
            public void onEvent(String name, final RootView.Data_initReact data, Emitter emitter) {
                if (data.err != null && !data.err.isEmpty()) {
                    showErrorDialog(data.activity, data.err);
                }
            }
        };
        staticListeners.on(RootView.Data_initReact.EVENT, error_r);

        Emitter.Listener configData = new Emitter.Listener<RootView.Data_ConfigData>() {
            @Override
            public void onEvent(String name, final RootView.Data_ConfigData data, Emitter emitter) {
                // customerLang is read later by conversation() as the user's language, and the CDN
                // list is cached in app-wide storage.
                customerLang = data.customerLang;
                CdnUrlCacheHelper.saveCdnList(getContext().getApplicationContext(), data.cdnList);
            }
        };
        staticListeners.on(RootView.Data_ConfigData.EVENT, configData);


        // 监听事件
        staticListeners.on(NativeRootView.Data_loadGame.EVENT, new Emitter.Listener<NativeRootView.Data_loadGame>() {
            @Override
            public void onEvent(String name, final NativeRootView.Data_loadGame data, Emitter emitter) {
                Log.i(TAG + "2", "---> onEvent: Data_loadGame");
                // The policy flag is stored first because handleEntryConfig returns early without
                // it. Passing null makes handleEntryConfig reuse the stored querySuccessData, so
                // this path depends on a query result having arrived earlier.
                SPUtil.getInstance(data.activity).putBoolean("isAgreePolicy", true);
                handleEntryConfig(null);
            }
        });
        staticListeners.on(RootView.Data_querySuccess.EVENT, new Emitter.Listener<RootView.Data_querySuccess>() {
            @Override
            public void onEvent(String name, final RootView.Data_querySuccess data, Emitter emitter) {
                // Handled only when a getEntryInfo request is pending and the query succeeded with
                // a non-empty result; otherwise the event is ignored and the result is not stored.
                if (bodyGetEntryInfo != null && TextUtils.isEmpty(data.err) && !TextUtils.isEmpty(data.res)) {
                    handleEntryConfig(data);
                }
            }
        });
        staticListeners.on(RootView.Data_exitGame.EVENT, new Emitter.Listener<RootView.Data_exitGame>() {
            @Override
            public void onEvent(String name, final RootView.Data_exitGame data, Emitter emitter) {
                // Finishes the activity and then ends the whole process.
                runOnUiThread(() -> {
                    data.activity.finish();
                    System.exit(0);
                });
            }
        });
        staticListeners.on(RootView.Data_playVideo.EVENT, new Emitter.Listener<RootView.Data_playVideo>() {
            @Override
            public void onEvent(String name, final RootView.Data_playVideo data, Emitter emitter) {
                runOnUiThread(() -> {
                    initVideo(data.path, data.attachContainer);
                });
            }
        });
        staticListeners.on(RootView.Data_stopVideo.EVENT, new Emitter.Listener<RootView.Data_stopVideo>() {
            @Override
            public void onEvent(String name, final RootView.Data_stopVideo data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(data.attachContainer)) {
                        ViewGroup viewGroup = findViewWithTag(data.attachContainer);
                        if (viewGroup != null) {
                            int count = viewGroup.getChildCount();
                            // Walks backwards so that removing a child does not shift the indices
                            // still to be visited. The first pass reads index count, where
                            // getChildAt returns null, and instanceof rejects that.
                            for (int i = count; i >=0; i--) {
                                View view = viewGroup.getChildAt(i);
                                if (view instanceof VideoView) {
                                    viewGroup.removeView(view);
                                }
                            }
                        }
                    }
                });
            }
        });
        staticListeners.on(RootView.Data_setBgImage.EVENT, new Emitter.Listener<RootView.Data_setBgImage>() {
            @Override
            public void onEvent(String name, final RootView.Data_setBgImage data, Emitter emitter) {
                runOnUiThread(() -> {
                    // Both a container tag and a file path are required; the file path is resolved
                    // against the app context before decoding.
                    if (!TextUtils.isEmpty(data.attachContainer) && !TextUtils.isEmpty(data.path)) {
                        ViewGroup viewGroup = findViewWithTag(data.attachContainer);
                        if (viewGroup != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.resolvePath(Core.getAppContext(), data.path));
                            Drawable drawable = new BitmapDrawable(getContext().getResources(), bitmap);
                            viewGroup.setBackground(drawable);
                        }
                    }
                });
            }
        });
        staticListeners.on(RootView.Data_clearBgImage.EVENT, new Emitter.Listener<RootView.Data_clearBgImage>() {
            @Override
            public void onEvent(String name, final RootView.Data_clearBgImage data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(data.attachContainer)) {
                        ViewGroup viewGroup = findViewWithTag(data.attachContainer);
                        if (viewGroup != null) {
                            viewGroup.setBackground(null);
                        }
                    }
                });
            }
        });
        staticListeners.on(RootView.Data_restart.EVENT, new Emitter.Listener<RootView.Data_restart>() {
            @Override
            public void onEvent(String name, final RootView.Data_restart data, Emitter emitter) {
                // destroy() runs first so this view's listeners are gone before the new task
                // starts. If restartClass is empty or cannot be loaded, the current activity's
                // class is restarted instead.
                runOnUiThread(() -> {
                    destroy();
                    Activity context = data.activity;
                    if (context.getPackageManager() != null) {
                        Class restartClass = data.activity.getClass();
                        if (!TextUtils.isEmpty(data.restartClass)) {
                            try {
                                restartClass = Class.forName(data.restartClass);
                            } catch (Exception | java.lang.Error e) {
                                e.printStackTrace();
                            }
                        }
                        Intent restartIntent = new Intent(context, restartClass);
                        // NEW_TASK with CLEAR_TASK starts the target as the only activity of a
                        // fresh task; the splash is turned off and the game id is carried over
                        // when present.
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        restartIntent.putExtra("showSplash", false);
                        if (!TextUtils.isEmpty(data.gameId)) {
                            restartIntent.putExtra("gameId", data.gameId);
                        }

                        context.startActivity(restartIntent);

                        // A transition of (0, 0) suppresses the animation, and the process is
                        // killed right after the launch request.
                        context.overridePendingTransition(0, 0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
            }
        });
        staticListeners.on(RootView.Data_showLoadingView.EVENT, new Emitter.Listener<RootView.Data_showLoadingView>() {
            @Override
            public void onEvent(String name, final RootView.Data_showLoadingView data, Emitter emitter) {
                runOnUiThread(() -> {
                    // Showing the loading view also shows the customer button again, if one was
                    // created.
                    if (loadView != null) {
                        loadView.setVisibility(VISIBLE);
                    }
                    if (customImageView != null) {
                        customImageView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        staticListeners.on(RootView.Data_hideLoadingView.EVENT, new Emitter.Listener<RootView.Data_hideLoadingView>() {
            @Override
            public void onEvent(String name, final RootView.Data_hideLoadingView data, Emitter emitter) {
                runOnUiThread(() -> {
                    runOnUiThread(() -> {
                        // The Handler is created inside a UI-thread runnable, so it posts to the
                        // main looper. The 800 ms delay keeps the loading view up briefly before
                        // it turns INVISIBLE (it keeps its layout) and the FloatView warning is
                        // detached.
                        new Handler().postDelayed(() -> {
                            if (loadView != null) {
                                loadView.setVisibility(INVISIBLE);
                                FloatView.detachWarning(true);
                            }
                            if (customImageView != null) {
                                customImageView.setVisibility(View.GONE);
                            }
                        },800);
                    });
                });
            }
        });
        staticListeners.on(RootView.Data_updateProgressView.EVENT, new Emitter.Listener<RootView.Data_updateProgressView>() {
            @Override
            public void onEvent(String name, final RootView.Data_updateProgressView data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView != null && data.activity != null && !data.activity.isFinishing()) {
                        // Without tips the event's own description is shown; with tips the last
                        // tip replaces it on every update.
                        if (tips == null || tips.length == 0) {
                            loadView.setProgressAndTip(data.progress, data.desc);
                        } else {
                            loadView.setProgressAndTip(data.progress, tips[tips.length - 1]);
                        }
                        loadView.setBtnFixLabel(data.repair);
                    }
                    if (customImageView != null) {
                        customImageView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        staticListeners.on(RootView.Data_loadImage.EVENT, new Emitter.Listener<RootView.Data_loadImage>() {
            @Override
            public void onEvent(String name, final RootView.Data_loadImage data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView != null && data.activity != null && !data.activity.isFinishing()) {
                        // A resId of 0 means no explicit image, so the best image for the activity
                        // is chosen as the loading background.
                        if (data.resId == 0) {
                            loadView.setLoadingBg(LoadImage.getBestLoadImage(data.activity));
                        } else {
                            loadView.setLoadingBg(data.resId);
                        }
                    }
                    if (customImageView != null) {
                        customImageView.setVisibility(View.GONE);
                    }
                });
            }
        });

        staticListeners.on(RootView.Data_rnToNative.EVENT, new Emitter.Listener<RootView.Data_rnToNative>() {
            @Override
            public void onEvent(String name, final RootView.Data_rnToNative event, Emitter emitter) {
                runOnUiThread(() -> {
                    // Forwards non-empty native messages to the script side on the "N2J" channel;
                    // empty ones are only logged.
                    if (TextUtils.isEmpty(event.message)) {
                        Log.e(TAG,"cocos normal N2J:::xxxx empty error");
                    } else {
                        Log.e(TAG,"cocos normal N2J:::" + event.message);
                        channelCocos.onSend(event.message,new Channel.ExtInfo("N2J"));
                    }
                });
            }
        });

        // 监听事件
        Core.emitter.on(Core.ON_BACK, onBackListener);
        // Each lifecycle listener checks isCurrentActivity, so events from other activities are
        // ignored.
        Core.emitter.on(Core.ON_PAUSE, onPauseListener);
        Core.emitter.on(Core.ON_RESUME, onResumeListener);
        Core.emitter.on(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.on(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);
    }

    private void initCocos(Activity activity) {
        // The channel starts as not ready and is registered with the shared channel manager before
        // its two inbound handlers are added.
        this.channelCocos = new Channel_cocos(activity);
        channelCocos.setJsReady(false);
        JsWrapper.getInstance().channelMgr.register(channelCocos);
        channelCocos.register("J2N",new EasyEmitter.Listener<String>() {
            @Override
            protected void onHandler(String jsonStr) {
                Log.e(TAG,"J2N :::::: ---> " + jsonStr);
                // Readiness is detected by a plain substring match on the raw JSON, so
                // "event":"doJsReady" must appear with exactly this spacing. Every J2N message,
                // ready or not, is then forwarded to BridgeModule.
                if(!TextUtils.isEmpty(jsonStr) && (jsonStr.contains("\"event\":\"doJsReady\""))){
                    channelCocos.setJsReady(true);
                }

                BridgeModule.send("J2N",jsonStr);
            }
        });

        channelCocos.register("BASE.J2N",new EasyEmitter.Listener<String>() {
            @Override
            protected void onHandler(String jsonStr) {
                Log.e(TAG,"Base J2N :::::: ---> " + jsonStr);
                // BASE.J2N messages are handled natively by reflection, unlike J2N messages which
                // go to BridgeModule.
                runningEvents(jsonStr);
            }
        });

    }

    private void initVideo(String path, String attachContainer) {
        // Does nothing for an empty path or when no view carries the given tag.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        final ViewGroup tagContainer = findViewWithTag(attachContainer);
        if (tagContainer != null) {
            // The container is white while the video plays. Both completion and error restore the
            // transparent background and remove the video view, so a failed video does not leave a
            // blank layer.
            tagContainer.setBackgroundColor(getResources().getColor(R.color.plugin_modo_white));
            VideoView videoView = new VideoView(getContext());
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
                    tagContainer.setBackgroundColor(getResources().getColor(R.color.plugin_trans_background));
                    tagContainer.removeView(videoView);
                }
            });
            videoView.start();
            tagContainer.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private void showErrorDialog(Activity activity, String msg) {
        // The activity is checked on the UI thread right before the dialog is built, so an
        // activity that finished after the event was posted is skipped. msg is only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(activity)) {
                    Log.w(TAG, "skip showErrorDialog: activity not valid, msg=" + msg);
                    return;
                }
                BasicAlertDialog alertDialog = new BasicAlertDialog(activity);
                // The dialog cannot be cancelled, so the user must choose between exit, which ends
                // the process, and retry, which restarts the game through NativeEventProcessor.
                alertDialog.builder().setTitle(activity.getString(R.string.ab_error_tip_tiltle))
                        .setMsg(activity.getString(R.string.failed_to_connect)).setCancelable(false)
                        .setNegativeButton(activity.getString(R.string.exit_btn_text), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                System.exit(0);
                            }
                        })
                        .setPositiveButton(activity.getString(R.string.retry_btn_text), new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                NativeEventProcessor.restartGame(activity);
                            }
                        })
                        .show();
            }
        });
    }

    private boolean canShowDialog(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Any Throwable raised by the state checks counts as "cannot show".
        try {
            if (activity.isFinishing()) {
                return false;
            }
            if (activity.isDestroyed()) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Guards destroy(), which can be reached both from the restart event and from the activity's
     * onDestroy.
     */
    private boolean isDestroy;

    private void destroy() {
        if (!isDestroy) {
            isDestroy = true;
            // ON_UPDATE_BUNDLE is emitted before this view's Core listeners are removed;
            // staticListeners.offAll() then drops all RootView listeners together.
            FloatView.detach(topContainer);
            Core.emitter.emit(Core.ON_UPDATE_BUNDLE);
            Core.emitter.off(Core.ON_BACK, onBackListener);
            Core.emitter.off(Core.ON_PAUSE, onPauseListener);
            Core.emitter.off(Core.ON_RESUME, onResumeListener);
            Core.emitter.off(Core.ON_DESTROY, onDestroyListener);
            Core.emitter.off(Core.ON_NEW_INTENT, onNewIntentListener);
            Core.emitter.off(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);
            staticListeners.offAll();
        }
    }

    private boolean isCurrentActivity(Activity activity) {
        // Identity comparison, so the view reacts only to events from the activity that hosts it.
        return getContext() instanceof Activity && ((Activity) getContext()) == activity;
    }

    private void runOnUiThread(Runnable runnable) {
        // The context is cast to Activity, which holds because both constructors pass an Activity
        // to super.
        if (runnable != null) {
            ((Activity) getContext()).runOnUiThread(runnable);
        }
    }

    // Dispatches a BASE.J2N message to the private method named by its event (e.g. getEntryInfo, setProgress)
    private void runningEvents(String bodyStr) {
        // getDeclaredMethod finds only methods declared in this class that take exactly one Body,
        // so getEntryInfo and setProgress match. An unknown event, bad JSON, or a null body from
        // empty input ends up in the catch block and is only printed.
        try {
            if (gson == null) {
                gson = new Gson();
            }
            Body body = gson.fromJson(bodyStr, Body.class);
            if (!TextUtils.isEmpty(body.event)) {
                Method method = getClass().getDeclaredMethod(body.event,Body.class);
                method.invoke(this,body);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private void onResume() {
        // "onShow" is emitted to plugin events only after the channel exists, which onInit
        // guarantees.
        if (channelCocos != null) {
            Events.emitter.emit("onShow");
            Log.d(TAG, "页面回来 onResume!");
        }
    }

    private void onBackPress() {
        if (channelCocos != null) {
            // Emits "btnBack" to plugin events and also sends the script side a "modoOnEvent"
            // message whose data map carries event "btnBack", on "N2J".
            Events.emitter.emit("btnBack");
            if(gson == null){
                gson = new Gson();
            }
            RootView.Data_back data = new RootView.Data_back();
            data.event = "modoOnEvent";
            Map<String, Object> d = new HashMap<>();
            d.put("event","btnBack");
            data.data = d;
            channelCocos.onSend(gson.toJson(data), new Channel.ExtInfo("N2J"));
        }
    }


    private void getEntryInfo(Body body) {
        Log.e("nativexxx getEntryInfo", JsonUtil.stringify(body));
        // The body is kept without replying; the response is sent later by handleEntryConfig, once
        // RELOAD_GAME has led to a query result or a load-game event.
        bodyGetEntryInfo = body;
        Core.emitter.emit(Core.RELOAD_GAME);
    }

    private void setProgress(Body body) {
        try {
            Log.e("nativexxx setProgress", JsonUtil.stringify(body));
            if (gson == null) {
                gson = new Gson();
            }
            ProgressBean progress = ProgressBean.fromBodyData(body.data);
            int index;
            // Phases map to index 2 ("getIndexInfo"), 3 ("fetchRes") or 4 (anything else). Each
            // phase fills 6 points: prgGame = cur/total * 6 + 6 * (index - 2). Example: "fetchRes"
            // at 5 of 10 gives 0.5 * 6 + 6 = 9.
            if ("getIndexInfo".equals(progress.phase)) {
                index = 2;
            } else if ("fetchRes".equals(progress.phase)) {
                index = 3;
            } else {
                index = 4;
            }
            // With totalCount 0 the float division gives NaN (cur 0), which casts to 0, or
            // Infinity (cur greater than 0), which casts to Integer.MAX_VALUE.
            prgGame = (int) ((progress.curCount * 1.0f / progress.totalCount) * 6 + 6 * (index - 2));
            if (tips != null && index < tips.length) {
                prgTip = tips[index];
            }
            setRealProgress();
            // The same body is answered in place with data {"status":1} and type "response" on
            // "BASE.N2J".
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("status", 1);
            body.data = jsonObject;
            body.type = "response";
            channelCocos.onSend(JsonUtil.stringify(body), new Channel.ExtInfo("BASE.N2J"));
        } catch (Exception | java.lang.Error e) {
            e.printStackTrace();
        }
    }

    private void setRealProgress() {
        if (loadView != null) {
            // Progress shown is 11 + prgGame + prgBundle. Example: 11 + 9 + 0 = 20 for the
            // fetchRes case above.
            loadView.setProgressAndTip(11 + prgGame + prgBundle, prgTip);
        }
    }

    public void setDebug() {
        debug = true;
    }

    /**
     * Last query result with a non-null res; the load-game event reuses it by calling
     * handleEntryConfig(null).
     */
    private RootView.Data_querySuccess querySuccessData;

    private void handleEntryConfig(RootView.Data_querySuccess data) {
        // A result without res does not replace the stored one, and the code below reads
        // querySuccessData, so a stored result must already exist.
        if (data != null && data.res != null) {
            this.querySuccessData = data;
        }
        boolean isAgree = SPUtil.getInstance(querySuccessData.activity).getBoolean("isAgreePolicy");
        // Without the stored policy flag nothing is sent, and the pending body is kept for a later
        // load-game event.
        if(!isAgree) return;
        if (gson == null) {
            gson = new Gson();
        }
        // In debug mode a saved session wins: loadMode 1 selects scan, anything else selects
        // server. Without a session, the stored "cocos_game_type" of 1 or 2 chooses; any other
        // value leaves the body's data unchanged.
        if (debug) {
            DebugGameSession session = DebugSessionStore.load(querySuccessData.activity);
            if (session != null) {
                if (session.loadMode == 1) {
                    handleScan(querySuccessData, session.cdnUrl, session.resourcePath, session.clearCache, session.clearCacheData);
                } else {
                    handleServer(querySuccessData, session.clearCache, session.clearCacheData);
                }
            } else {
                int mode = SPUtil.getInstance(querySuccessData.activity).getInt("cocos_game_type", 0);
                boolean clearCache = SPUtil.getInstance(querySuccessData.activity).getBoolean("cocos_game_clearCache");
                boolean clearCacheData = SPUtil.getInstance(querySuccessData.activity).getBoolean("cocos_game_clearCacheData");
                if (mode == 1) handleScan(querySuccessData, clearCache, clearCacheData);
                if (mode == 2) handleServer(querySuccessData, clearCache, clearCacheData);
            }
        } else {
            handleRelease(querySuccessData);
        }
        // The same body object is reused as the reply, so its original event and any ids in it go
        // back to the script side.
        bodyGetEntryInfo.type = "response";
        channelCocos.onSend(JsonUtil.stringify(bodyGetEntryInfo), new Channel.ExtInfo("BASE.N2J"));
    }


    private void handleScan(RootView.Data_querySuccess data, boolean clearCache, boolean clearCacheData) {
        // Reads the scanned CDN list and resource path from SharedPreferences and uses the shared
        // overload.
        String cdnList = SPUtil.getInstance(data.activity).getString("cocos_game_cdnlist");
        String path = SPUtil.getInstance(data.activity).getString("cocos_game_path");
        handleScan(data, cdnList, path, clearCache, clearCacheData);
    }

    private void handleScan(RootView.Data_querySuccess data, String cdnlist, String path, boolean clearCache, boolean clearCacheData) {
        InitConfigExt init = new InitConfigExt();
        // The comma list becomes an array; for example "a,b" gives ["a","b"], and an empty string
        // gives [""].
        init.cdnList = cdnlist.split(",");
        init.path = path;
        init.clearCache = (clearCache ? 1 : 0);
        init.clearCacheData = (clearCacheData ? 1 : 0);
        // Round-tripping the InitConfigExt through Gson turns its fields into a map, so "appInfo"
        // can be added beside them. getAppInfo then parses data.res itself because no bean is
        // passed.
        LinkedTreeMap map = gson.fromJson(gson.toJson(init), LinkedTreeMap.class);
        map.put("appInfo", getAppInfo(data.activity, data.res, null));
        bodyGetEntryInfo.data = JsonUtil.toJson(map);
    }


    private void handleServer(RootView.Data_querySuccess data, boolean clearCache, boolean clearCacheData) {
        QueryPackageBean bean = gson.fromJson(data.res, QueryPackageBean.class);
        // A result without data or entryConfig gets an empty config (no CDNs, empty path) and no
        // appInfo.
        if (bean.getData() == null || bean.getData().getEntryConfig() == null) {
            InitConfig init = new InitConfig();
            init.cdnList = new String[]{};
            init.path = "";
            bodyGetEntryInfo.data = JsonUtil.toJson(init);
        } else if (bean.getData().getEntryConfig() instanceof LinkedTreeMap) {
            LinkedTreeMap map = (LinkedTreeMap) bean.getData().getEntryConfig();
            map.put("clearCache", clearCache ? 1 : 0);
            map.put("clearCacheData", clearCacheData ? 1 : 0);
            map.put("appInfo", getAppInfo(data.activity, data.res, bean));
            bodyGetEntryInfo.data = JsonUtil.toJson(map);
        } else {
            bodyGetEntryInfo.data = JsonUtil.toJson(bean.getData().getEntryConfig());
        }
    }


    private void handleRelease(RootView.Data_querySuccess data) {
        // Release path: same rules as handleServer but without clear-cache flags.
        QueryPackageBean bean = gson.fromJson(data.res, QueryPackageBean.class);
        if (bean.getData() == null || bean.getData().getEntryConfig() == null) {
            InitConfig init = new InitConfig();
            init.cdnList = new String[]{};
            init.path = "";
            bodyGetEntryInfo.data = JsonUtil.toJson(init);
        } else if (bean.getData().getEntryConfig() instanceof LinkedTreeMap) {
            LinkedTreeMap map = (LinkedTreeMap) bean.getData().getEntryConfig();
            map.put("appInfo", getAppInfo(data.activity, data.res, bean));
            bodyGetEntryInfo.data = JsonUtil.toJson(map);
        } else {
            bodyGetEntryInfo.data = JsonUtil.toJson(bean.getData().getEntryConfig());
        }
    }


    private LinkedTreeMap<String, Object> getAppInfo(Activity activity, String res, QueryPackageBean bean) {
        // Collects app, device, locale and timing fields into one ordered map, which the caller
        // nests under "appInfo" in the entry config.
        LinkedTreeMap<String, Object> map = new LinkedTreeMap<>();
        map.put("packageName", activity.getPackageName());
        if (PluginMgr.getInstance().onChannelPackNameCallback != null)
            map.put("channelPackName", PluginMgr.getInstance().onChannelPackNameCallback.result());
        // "channelPackName" is added only when its callback is set. "memoryState" and "ram" both
        // carry the device RAM value.
        map.put("packageVersion", DeviceUtil.getAppVersionName(activity));
        map.put("deviceName", DeviceUtil.getPhoneBrandModel());
        map.put("memoryState", DeviceUtil.getDeviceRam(activity));
        map.put("networkType", DeviceUtil.getDeviceNetworkType(activity));
        map.put("systemLang", DeviceUtil.getSysLanguage(activity));
        map.put("systemVersion", DeviceUtil.getBuildVersion());
        map.put("systemVersionNumber", Build.VERSION.SDK_INT);
        map.put("name", DeviceUtil.getAppName(activity));
        map.put("cpuType", DeviceUtil.getDeviceCpu());
        map.put("screenHeight", DeviceUtil.deviceHeight(activity));
        map.put("screenWidth", DeviceUtil.deviceWidth(activity));
        map.put("sysNavBarHeight", DeviceUtil.getNavigationBarHeight(activity));
        map.put("haveSysNavBar", DeviceUtil.isHaveNavigationBar(activity));
        map.put("deviceId", PluginMgr.getInstance().onDeviceCallback.result());
        map.put("countryCode", PhoneUtil.getCountryCode(activity));
        map.put("isSimulator", PhoneUtil.isSimulator(activity));
        map.put("simCountryCode", PhoneUtil.getSimCountryIso(activity));
        map.put("networkCountryCode", PhoneUtil.getNetworkCountryIso(activity));
        map.put("storeCountryCode", PhoneUtil.getGooglePlayStoreCountry(activity));
        map.put("equipmentModel", Build.MODEL);
        map.put("equipmentBrand", Build.BRAND);
        map.put("os", "android");
        map.put("osVersion", Build.VERSION.RELEASE);
        map.put("ram", DeviceUtil.getDeviceRam(activity));
        map.put("appVersionNum", getVersionNum(activity));
        map.put("appVersionCode", buildCode+"");
        // "language" is added only when the bundle provided a user language.
        if(!TextUtils.isEmpty(userLanguage)){
            map.put("language", userLanguage);
        }
        // Callers that did not parse the query result (the scan path) pass null, so it is parsed
        // here from res.
        if (bean == null) {
            bean = gson.fromJson(res, QueryPackageBean.class);
        }
        // "env" is sent only when the game config has a non-empty value; the three timing fields
        // come from RecordTimes.
        if (bean.getData() != null && bean.getData().getGameConfig() != null && !TextUtils.isEmpty(bean.getData().getGameConfig().env)) {
            map.put("env", bean.getData().getGameConfig().env);
        }
        map.put("bootMs", RecordTimes.bootMs);
        map.put("startMs", RecordTimes.startMs);
        map.put("endMs", RecordTimes.endMs);
        return map;
    }

    public static int getVersionNum(Context context) {
        // Integer.parseInt throws NumberFormatException if the stored version string is not a
        // plain integer.
        return Integer.parseInt(FlowBundle.getVersionNum(context));
    }

    /**
     * Created only when "showConversation" is set; the visibility handlers null-check it.
     */
    private ImageView customImageView;
    private String userLanguage;
    /**
     * Sent to the script side as the string "appVersionCode".
     */
    private int buildCode;
    /**
     * Set by the config-data event and preferred as the user's language in conversation().
     */
    private String customerLang;

    protected void conversation(Activity activity,Bundle bundle, String userLang) {
        // The stored "game_id" wins; -1 means nothing is stored, and then the bundle's "gameId" is
        // used.
        int gameId = SPUtil.getInstance(activity).getInt("game_id", -1);
        String gameIdStr;
        if (gameId == -1) {
            gameIdStr = bundle.getString("gameId");
        } else {
            gameIdStr = (gameId + "");
        }
        String versionName = bundle != null ? bundle.getString("versionName") : "";
        String appName = bundle != null ? bundle.getString("appName") : "";
        ConversationBean conversationBean = new ConversationBean();
        GameUserBean gameUserBean = new GameUserBean();
        gameUserBean.setGameId(gameIdStr);
        // The user language falls back to the device default until a config event supplies
        // customerLang.
        if(TextUtils.isEmpty(customerLang)){
            gameUserBean.setLanguage(DeviceUtil.getDefaultLang(activity));
        }else {
            gameUserBean.setLanguage(customerLang);
        }
        conversationBean.setGameUser(gameUserBean);
        GameUserRoleBean gameUserRoleBean = new GameUserRoleBean();
        gameUserRoleBean.setGameId(gameIdStr);
        gameUserRoleBean.setGameName(appName);
        conversationBean.setGameUserRole(gameUserRoleBean);
        ExtraBean extraBean = new ExtraBean();
        extraBean.setPackageId(activity.getPackageName());
        extraBean.setPackageVersion(versionName);
        extraBean.setDeviceId(DeviceUtil.getDeviceId(activity));
        extraBean.setDeviceName(DeviceUtil.getPhoneBrandModel());
        extraBean.setMemoryState(DeviceUtil.getDeviceRam(activity));
        extraBean.setNetworkType(DeviceUtil.getDeviceNetworkType(activity));
        extraBean.setPhoneSystemLang(DeviceUtil.getSysLanguage2(activity));
        extraBean.setPhoneSystemVersion(DeviceUtil.getBuildVersion());
        conversationBean.setExtra(extraBean);

        conversationBean.setIsH5(0);
        String json = new Gson().toJson(conversationBean);
        Log.i(TAG, "客服 data --> " + json);
        try {
            // The JSON is URL-encoded so it can travel as a single parameter. UTF-8 is a charset
            // every Java platform must support, so the catch is not expected to run.
            json = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("customerLangg", "customerLang --> " + customerLang);
        // The page language comes from the init-time userLang through getCustomerLang, while
        // customerLang only fills the user bean.
        DeviceUtil.openFastConversationUrl(activity, json, getCustomerLang(activity, userLang));
    }

    private String getCustomerLang(Activity activity, String userLang) {
        // A null or empty language falls back to the device default.
        if (TextUtils.isEmpty(userLang)) {
            return DeviceUtil.getDefaultLang(activity);
        }
        return userLang;
    }

    /**
     * APP生命周期 onBackPress 事件处理回调实例
     */
    private Emitter.Listener<Activity> onBackListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String name, Activity activity, Emitter emitter) {
            // Back presses from other activities are ignored.
            if (isCurrentActivity(activity)) {
                onBackPress();
            }
        }
    };
    /**
     * APP生命周期 onPause 事件处理回调实例
     */
    private Emitter.Listener<Activity> onPauseListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String name, Activity activity, Emitter emitter) {
        }
    };
    /**
     * APP生命周期 onResume 事件处理回调实例
     */
    private Emitter.Listener<Activity> onResumeListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String name, Activity activity, Emitter emitter) {
            // Resume events from other activities are ignored.
            if (isCurrentActivity(activity)) {
                onResume();
            }
        }
    };
    /**
     * APP生命周期 onDestroy 事件处理回调实例
     */
    private Emitter.Listener<Activity> onDestroyListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String name, Activity activity, Emitter emitter) {
            // Only the hosting activity's onDestroy tears this view down.
            if (isCurrentActivity(activity)) {
                destroy();
            }
        }
    };
    /**
     * APP生命周期 onNewIntent 事件处理回调实例
     */
    private Emitter.Listener<Core.Data_new_intent> onNewIntentListener = new Emitter.Listener<Core.Data_new_intent>() {
        @Override
        public void onEvent(String name, Core.Data_new_intent data, Emitter emitter) {

        }
    };
    /**
     * APP生命周期 onActivityResult 事件处理回调实例
     */
    private Emitter.Listener<ActivityEvent.Data_onActivityResult> onActivityResultListener = new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
        @Override
        public void onEvent(String name, ActivityEvent.Data_onActivityResult data, Emitter emitter) {

        }
    };

}
