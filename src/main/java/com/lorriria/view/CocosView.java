/*
 * Hosts the loading screen, a React container, a top overlay for floating views and a health
 * image, and keeps them stacked by z value. It also bridges the game engine and the React layer.
 * Engine "J2N" strings are re-emitted on RootView.emitter. "BASE.J2N" messages are parsed into a
 * Body and dispatched by reflection to the private method named by the event, such as getEntryInfo
 * or setProgress. Loading progress is a fixed 11 plus prgBundle (0 to 20, bundle stage) plus
 * prgGame (0 to 18, game stage), so it tops out at 49. Listeners are registered once from onInit
 * and removed in onDetachedFromWindow.
 */
package com.lorriria.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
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
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.nt.ability.communication.Channel;
import com.lorriria.nt.ability.communication.Channel_cocos;
import com.lorriria.nt.ability.plugin.config.InitConfig;
import com.lorriria.nt.ability.plugin.event.Events;
import com.lorriria.nt.ability.plugin.game.FlowBundle;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.FlowHttp;
import com.lorriria.nt.ability.plugin.game.InitConfigExt;
import com.lorriria.nt.ability.plugin.game.LoadImage;
import com.lorriria.nt.ability.plugin.game.ProgressBean;
import com.lorriria.nt.ability.plugin.game.QueryPackageBean;
import com.lorriria.nt.ability.plugin.game.RecordTimes;
import com.lorriria.nt.ability.plugin.game.debug.CocosDebugController;
import com.lorriria.nt.ability.plugin.game.debug.DebugGameSession;
import com.lorriria.nt.ability.plugin.game.debug.DebugSessionStore;
import com.lorriria.util.AppUtil;
import com.lorriria.util.CdnUrlCacheHelper;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.DomainOverrideUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.LangUtils;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.util.bean.ConversationBean;
import com.lorriria.util.bean.ExtraBean;
import com.lorriria.util.bean.GameUserBean;
import com.lorriria.util.bean.GameUserRoleBean;
import com.lorriria.view.RootView.Data_ConfigData;
import com.lorriria.view.RootView.Data_back;
import com.lorriria.view.RootView.Data_exitGame;
import com.lorriria.view.RootView.Data_hideLoadingView;
import com.lorriria.view.RootView.Data_hideLoadingViewProgress;
import com.lorriria.view.RootView.Data_initReact;
import com.lorriria.view.RootView.Data_loadGame;
import com.lorriria.view.RootView.Data_querySuccess;
import com.lorriria.view.RootView.Data_refreshLoadingTips;
import com.lorriria.view.RootView.Data_restart;
import com.lorriria.view.RootView.Data_rnToNative;
import com.lorriria.view.RootView.Data_showLoadingView;
import com.lorriria.view.RootView.Data_showLoadingViewProgress;
import com.lorriria.view.RootView.Data_updateBundleProgress;
import com.lorriria.view.RootView.Data_updateProgressView;
import com.lorriria.view.floatingview.FloatingMagnetView;
import com.lorriria.view.floatingview.FloatingView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The constructors pass an Activity to super, so getContext() is that Activity. runOnUiThread and
 * the ReactView construction rely on this when they cast the context.
 */
public class CocosView extends FrameLayout {

    private static final String TAG = "CocosView";
    /** Listeners this view put on the static RootView.emitter; onDetachedFromWindow removes them. */
    private final Emitter.Subscriptions staticListeners = new Emitter.Subscriptions(RootView.emitter);
    /**
     * Static pool shared by every instance. Here it only runs the replay of engine messages
     * buffered before the React side was ready.
     */
    public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    /**
     * Current loading tip, always taken from tips. refreshLoadingTips finds it by index in the old
     * array so it can be swapped for the same entry in a new language.
     */
    private volatile String prgTip = "";
    /**
     * Bundle share of the progress bar: 0 to 8 while downloading, 9 when the download completes,
     * 10 to 18 in the next stage, 19 when that completes, then 20 once initReact is consumed. It
     * is only ever raised through Math.max, so the bar never moves back.
     */
    private volatile int prgBundle;
    /**
     * Game share of the progress bar, 0 to 18, filled by setProgress in three bands of six. Like
     * prgBundle it only grows through Math.max.
     */
    private volatile int prgGame;
    private Activity activity;
    private LoadingView loadView;
    private ImageView customImageView;
    private ReactView rnContainer;
    private Channel_cocos channelCocos;
    private Bundle bundleParams;
    /**
     * While false, each J2N message is also queued in beforeRnReadyCmd. Data_loadGame sets it to
     * true and destroy clears it again.
     */
    private boolean isRnReady;
    private Gson gson;
    /**
     * The Body of the last getEntryInfo request. Data_querySuccess is ignored until it is set, and
     * handleEntryConfig fills its data and sends it back as the response.
     */
    private Body bodyGetEntryInfo;
    /**
     * Sent to the game as appVersionCode, as a string, in getAppInfo.
     */
    private int buildCode;
    /**
     * Makes destroy run only once until the next initReact event sets it back to false.
     */
    private volatile boolean isDestroy;
    /**
     * When true, handleEntryConfig builds the entry config from a debug session or from
     * SharedPreferences instead of the release path.
     */
    private boolean debug;
    private Handler handler;
    /**
     * Loading tips by stage. Index 0 is download, 1 is the second bundle stage, 3 is shown when
     * initReact is consumed, and 2 to 4 are the game phases chosen in setProgress. At least five
     * entries are therefore needed.
     */
    private String[] tips;
    /**
     * Every access is synchronized on the list itself, because the J2N handler adds to it while
     * the pool thread drains it.
     */
    private ArrayList<String> beforeRnReadyCmd = new ArrayList<>();
    private FrameLayout topContainer;
    /**
     * Language for the customer-service request, set from Data_ConfigData. When it is empty,
     * conversation falls back to the device default language.
     */
    private String customerLang;
    private String humeChannel = "";
    private String userLanguage;

    /**
     * Diagnostic lines collected during loading and uploaded by handleProgressStay. getEntryInfo
     * clears it so each load starts a fresh log.
     */
    private List<String> logList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Uses a right-side magnet and showLoadingUIAction 0.
     */
    public CocosView(Activity activity, SurfaceView glView, ProgressBar progressBar, ViewGroup.LayoutParams layoutParams, Bundle bundle, Channel_cocos channelCocos, int buildCode) {
        super(activity);
        onInit(activity, glView, progressBar, layoutParams, bundle, channelCocos, buildCode, false, 0);
    }

    public CocosView(Activity activity, SurfaceView glView, ProgressBar progressBar, ViewGroup.LayoutParams layoutParams, Bundle bundle, Channel_cocos channelCocos, int buildCode, boolean isLeft, int showLoadingUIAction) {
        super(activity);
        onInit(activity, glView, progressBar, layoutParams, bundle, channelCocos, buildCode, isLeft, showLoadingUIAction);
    }

    /**
     * @param isLeft
     * @param tips   未使用
     */
    public CocosView(Activity activity, SurfaceView glView, ProgressBar progressBar, ViewGroup.LayoutParams layoutParams, Bundle bundle, Channel_cocos channelCocos, int buildCode, boolean isLeft, String[] tips) {
        super(activity);
        onInit(activity, glView, progressBar, layoutParams, bundle, channelCocos, buildCode, isLeft, 0);
    }

    /**
     * Builds the child views before registerEmitter, because the handlers and the float view
     * callbacks use loadView, rnContainer and topContainer.
     */
    private void onInit(Activity activity, SurfaceView glView, ProgressBar progressBar, ViewGroup.LayoutParams layoutParams, Bundle bundle, Channel_cocos channelCocos, int buildCode, boolean isLeft, int showLoadingUIAction) {
        this.activity = activity;
        this.channelCocos = channelCocos;
        this.buildCode = buildCode;
        tips = LangUtils.getTipsArray(activity);
        this.handler = new Handler(activity.getMainLooper());
        this.bundleParams = bundle;

        // Only the background and the z value of glView are set here. It is not added to this
        // layout.
        int color = getResources().getColor(R.color.plugin_trans_background);
        glView.setBackgroundColor(color);

        // A single MATCH_PARENT params object is shared by all four children added below.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        topContainer = new FrameLayout(getContext());
        rnContainer = new ReactView((Activity) getContext(), bundle);

        // The field is set from the bundle here and updated later by the setQueryParams methods.
        userLanguage = bundle.getString("userLanguage");
        humeChannel = bundle.getString("humeChannel");

        // Starts GONE. It is only shown after the splash video, and only when the bundle flag
        // show_healthpage is true.
        ImageView healthPageIv = new ImageView(activity);
        healthPageIv.setScaleType(ImageView.ScaleType.FIT_XY);
        healthPageIv.setVisibility(View.GONE);

        // The click listener only logs. Fixing and retry actions come through other events.
        loadView = new LoadingView(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onClickListenerXXX", "Data_clickFixButton.EVENT");
            }
        }, false, showLoadingUIAction, userLanguage);
        // The bar supplied by the caller, with its layout params, replaces the loading view's own
        // progress bar.
        loadView.setLoadingBg(LoadImage.getBestLoadImage(activity));
        loadView.changeProgressBar(progressBar, layoutParams);
        loadView.changeFont(8, true);
        // Add order would give the drawing order, but the setZ calls below override it. The order
        // ends up as top 90000, React 40000, loading 30000 and game surface 20000, and
        // showHealthImage later raises the health image to 100000.
        addView(loadView, layoutParams1);
        addView(rnContainer, layoutParams1);
        addView(topContainer, layoutParams1);
        addView(healthPageIv, layoutParams1);
        // rn container需要在top container的下面
        topContainer.setTag("top");
        rnContainer.setTag("rn");
        loadView.setTag("loading");

        // 设置z顺序确保正确的渲染顺序
        topContainer.setZ(90000);
        rnContainer.setZ(40000);
        loadView.setZ(30000);
        glView.setZ(20000);
        //detach掉前最后一个视图 topContainer
        FloatView.detach(topContainer);

        // Chooses which screen edge the floating button snaps to.
        if (isLeft) {
            FloatView.setMagnetSide(FloatingMagnetView.MagnetSide.LEFT);
        } else {
            FloatView.setMagnetSide(FloatingMagnetView.MagnetSide.RIGHT);
        }
        // On a float view click, the soft keyboard is hidden if a view has focus and the activity
        // is not finishing, and then Data_clickFloatView is broadcast.
        FloatView.initFloatView(() -> {
            // 防止对 finishing activity 调用软键盘API
            if (!activity.isFinishing() && activity.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            }
            RootView.emitter.emit(RootView.Data_clickFloatView.EVENT);

        });
        // Must follow the view setup above. addCustomerView also needs topContainer to exist,
        // because it adds the icon into it.
        registerEmitter(activity, channelCocos);
        addCustomerView(activity, bundle);

        // The health image is shown after both a finished and a failed splash video, so a playback
        // error does not skip it.
        if (bundle.getBoolean("showSplash")) {
            DkVideoView.show(activity, 2, false, true, new VideoView.OnPlayCallback() {
                @Override
                public void playComplete() {
                    if (bundleParams.getBoolean("show_healthpage")) {
                        showHealthImage(healthPageIv);
                    }
                }

                @Override
                public void playError() {
                    if (bundleParams.getBoolean("show_healthpage")) {
                        showHealthImage(healthPageIv);
                    }
                }
            });
        }
    }

    /**
     * Adds the customer-service icon only when showConversation is set. Otherwise customImageView
     * stays null and every icon update elsewhere is skipped.
     */
    public void addCustomerView(Activity activity, Bundle bundle) {
        if (bundle.getBoolean("showConversation")) {
            customImageView = new ImageView(getContext());
            float d = getResources().getDisplayMetrics().density;
            // Top margin is a quarter of the screen height minus 10 dp. For example, a 2400 px
            // screen at density 3 gives 600 − 30 = 570 px.
            int padding_top = getResources().getDisplayMetrics().heightPixels / 4 - DensityUtil.dip2px(activity, 10);
            int padding_right = DensityUtil.dip2px(activity, 2);

            // 43 × 46 dp, rounded to the nearest pixel. At density 3 this is (int)(129.5) = 129 by
            // (int)(138.5) = 138 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (43 * d + 0.5f),
                    (int) (46 * d + 0.5f));
            params.gravity = Gravity.END | Gravity.TOP;
            params.topMargin = padding_top;
            params.rightMargin = padding_right;
            customImageView.setLayoutParams(params);
            // The lambda reads the userLanguage field when the icon is clicked, so a later
            // setQueryParams call changes the language that is used.
            customImageView.setOnClickListener(v -> {
                CocosView.this.conversation(activity, bundle, userLanguage);
            });
            topContainer.addView(customImageView);
        }
    }

    /**
     * Passed on to the React container when it exists.
     */
    public void updateEquipment() {
        if (rnContainer != null) {
            rnContainer.updateEquipment();
        }
    }


    // ------------------------------------------------- 接收事件 ---------------------------------------------------------//
    public void setDebug() {
        // Switches handleEntryConfig to the debug paths. setDebugQueryParamsPostAsync calls it
        // before its query.
        this.debug = true;
    }

    /**
     * Wires two engine channels and the RootView events to view updates. It also subscribes the
     * Core lifecycle listener fields. Every RootView listener goes through staticListeners so that
     * one offAll removes them all.
     */
    private void registerEmitter(Activity activity, Channel_cocos channelCocos) {
        channelCocos.register("J2N", new EasyEmitter.Listener<String>() {
            @Override
            protected void onHandler(String data) {
                Log.e("cocos normal J2N:::", data);
                // Buffered messages are still emitted at once below. The buffer sends them again
                // after Data_loadGame, so a message that arrives before RN is ready is emitted
                // twice.
                if (!isRnReady) {
                    synchronized (beforeRnReadyCmd) {
                        beforeRnReadyCmd.add(data);
                    }
                }
                // A plain substring test on the raw text. It matches only the compact form
                // "event":"doJsReady", with no spaces around the colon.
                if (!TextUtils.isEmpty(data) && data.contains("\"event\":\"doJsReady\"")) {
                    channelCocos.setJsReady(true);
                }
                RootView.emitter.emit(RootView.Data_cocosToNative.EVENT, data);
            }
        });

        // Base-channel messages are handled on this side by reflection instead of being forwarded.
        channelCocos.register("BASE.J2N", new EasyEmitter.Listener<String>() {
            @Override
            protected void onHandler(String data) {
                Log.i("cocos base J2N:::", data);
                runningEvents(data);
            }
        });

        // Sends React messages to the engine on the N2J channel, on the UI thread. An empty
        // message is logged and dropped.
        staticListeners.on(RootView.Data_rnToNative.EVENT, new Emitter.Listener<Data_rnToNative>() {
            @Override
            public void onEvent(String eventName, Data_rnToNative data, Emitter off) {
                runOnUiThread(() -> {
                    if (TextUtils.isEmpty(data.message)) {
                        Log.e("cocos normal N2J:::xxxx", "empty error");
                        return;
                    }
                    Log.e("cocos normal N2J:::", data.message + "");
                    channelCocos.onSend(data.message, new Channel.ExtInfo("N2J"));
                });
            }
        });

        staticListeners.on(RootView.Data_showFloatView.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String eventName, Object o, Emitter off) {
                runOnUiThread(() -> {
                    FloatView.show(topContainer);
                });
            }
        });


        staticListeners.on(RootView.Data_hideFloatView.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String eventName, Object o, Emitter off) {
                runOnUiThread(FloatView::hide);
            }
        });


        // Rebuilds the React view for a new load. Events carrying another activity are ignored, so
        // a late reply from an earlier game cannot reset this one.
        staticListeners.on(RootView.Data_initReact.EVENT, new Emitter.Listener<RootView.Data_initReact>() {
            @Override
            public void onEvent(String eventName, Data_initReact data, Emitter off) {
                runOnUiThread(() -> {
                    if (rnContainer == null) {
                        return;
                    }
                    if (!isCurrentActivity(data.activity)) {
                        // 忽略旧game 加载反馈
                        return;
                    }
                    Handler handler = new Handler(getContext().getMainLooper());
                    // After 100 ms the bundle share is raised to at least 20. With prgGame at 0
                    // the bar then reads 11 + 20 + 0 = 31, with tip 3.
                    handler.postDelayed(() -> {
                        int oldBundle = prgBundle;
                        prgBundle = Math.max(prgBundle, 20);
                        prgTip = tips[3];
                        Log.i("RN_BOOT_TRACE", "INIT_REACT_CONSUMED prgBundle=" + oldBundle + "->" + prgBundle
                                + " prgGame=" + prgGame + " total=" + (11 + prgBundle + prgGame)
                                + " thread=" + Thread.currentThread().getName());
                        Log.e("测试进度333", "prgBundle=" + prgBundle + ", prgGame=" + prgGame);
                        setRealProgress();
                        // Re-arms destroy so the next restart or activity destroy tears this view
                        // down again.
                        isDestroy = false;
                        rnContainer.removeReactView();
                        rnContainer.resetErrAndRes();
                        rnContainer.addReactView(data.err, data.res, data.fastestDomain, data.sdkApiFastestRspUrl, data.session0);
                    }, 100);
                });
            }
        });

        // Marks RN as ready, stores key_agree, then drains the buffer on the pool thread. The
        // handler does not check which activity the event carries.
        staticListeners.on(RootView.Data_loadGame.EVENT, new Emitter.Listener<RootView.Data_loadGame>() {
            @Override
            public void onEvent(String eventName, Data_loadGame game, Emitter off) {
                isRnReady = true;
                SPUtil.getInstance(game.activity).putBoolean("key_agree", true);
                cachedThreadPool.execute(() -> {
                    // 异步补发 rn 就绪前缓存的消息
                    if (beforeRnReadyCmd == null || beforeRnReadyCmd.size() <= 0) {
                        return;
                    }
                    // The head is read under the lock, emitted outside it, and removed only
                    // afterwards. This keeps the J2N handler from being blocked during the emit.
                    // Each message is followed by a 100 ms sleep, so five buffered messages take
                    // about half a second.
                    while (true) {
                        String cmd;
                        synchronized (beforeRnReadyCmd) {
                            if (beforeRnReadyCmd.size() <= 0) {
                                break;
                            }
                            cmd = beforeRnReadyCmd.get(0);
                        }
                        RootView.emitter.emit(RootView.Data_cocosToNative.EVENT, cmd);
                        synchronized (beforeRnReadyCmd) {
                            beforeRnReadyCmd.remove(0);
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // Acts only after getEntryInfo stored a request, and only for a reply with no error and a
        // non-empty result. Otherwise the engine gets no entry-info response from here.
        staticListeners.on(RootView.Data_querySuccess.EVENT, new Emitter.Listener<Data_querySuccess>() {
            @Override
            public void onEvent(String eventName, Data_querySuccess data, Emitter off) {
                if (bodyGetEntryInfo == null || !TextUtils.isEmpty(data.err) || TextUtils.isEmpty(data.res)) {
                    return;
                }
                handleEntryConfig(data);
                if (loadView != null) {
                    // 进度停滞时收集错误上传
                    loadView.addListenProgress(progress -> {
                        handleProgressStay(data, progress);
                    });
                }
            }
        });

        // Re-localizes the tips and the customer icon when this view's activity asks for it.
        staticListeners.on(RootView.Data_refreshLoadingTips.EVENT, new Emitter.Listener<Data_refreshLoadingTips>() {
            @Override
            public void onEvent(String eventName, Data_refreshLoadingTips data, Emitter off) {
                runOnUiThread(() -> {
                    if (data.activity == null || !isCurrentActivity(data.activity)) {
                        return;
                    }
                    refreshLoadingTips(data.langCode);
                    refreshCustomerIcon(data.langCode);
                });
            }
        });

        // Maps native bundle progress onto the 0 to 19 bundle share. For a download at cur 50 of
        // max 100 the value is (int)(8 × 0.5) = 4. For the other stage at 3 of 4 it is 10 +
        // (int)(8 × 0.75) = 16.
        staticListeners.on(RootView.Data_updateBundleProgress.EVENT, new Emitter.Listener<Data_updateBundleProgress>() {
            @Override
            public void onEvent(String eventName, Data_updateBundleProgress data, Emitter off) {
                runOnUiThread(() -> {
                    if (loadView == null || data.activity == null) {
                        return;
                    }
                    if (data.activity.isFinishing()) {
                        return;
                    }
                    try {
                        int oldBundle = prgBundle;
                        int percent;
                        if ("download".equals(data.progressInfo.type)) {
                            percent = data.progressInfo.complete ? 9 : calculateProgressPart(data.progressInfo.cur, data.progressInfo.max, 8);
                            prgTip = tips[0];
                        } else {
                            percent = data.progressInfo.complete ? 19 : (10 + calculateProgressPart(data.progressInfo.cur, data.progressInfo.max, 8));
                            prgTip = tips[1];
                        }
                        prgBundle = Math.max(prgBundle, percent);
                        Log.i("RN_BOOT_TRACE", "BUNDLE_PROGRESS_CONSUMED type=" + data.progressInfo.type + " cur=" + data.progressInfo.cur + " max=" + data.progressInfo.max + " complete=" + data.progressInfo.complete + " prgBundle=" + oldBundle + "->" + prgBundle + " prgGame=" + prgGame + " total=" + (11 + prgBundle + prgGame) + " thread=" + Thread.currentThread().getName());
                        Log.e("测试进度111", "prgBundle=" + prgBundle + ", prgGame=" + prgGame);

                        if (logList != null) {
                            logList.add("update rn::" + JsonUtil.stringify(data.progressInfo));
                        }
                        setRealProgress();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                });

            }
        });

        // Sets the loading view directly from the event, bypassing prgBundle and prgGame. A later
        // setRealProgress call writes its own total over this value.
        staticListeners.on(RootView.Data_updateProgressView.EVENT, new Emitter.Listener<Data_updateProgressView>() {
            @Override
            public void onEvent(String eventName, Data_updateProgressView data, Emitter off) {
                runOnUiThread(() -> {
                    Log.e("测试进度444", "prgBundle=" + prgBundle + ", prgGame=" + prgGame);
                    if (loadView == null || data.activity == null) {
                        return;
                    }
                    if (data.activity.isFinishing()) {
                        return;
                    }
                    if (data.progress > 50) {
                        loadView.removeListenProgress();
                    }
                    loadView.setProgressAndTip(data.progress, data.desc);
                    loadView.setBtnFixLabel(data.repair);
                });
            }
        });

        // Also shows the customer icon if it exists.
        staticListeners.on(RootView.Data_showLoadingView.EVENT, new Emitter.Listener<Data_showLoadingView>() {
            @Override
            public void onEvent(String eventName, Data_showLoadingView data, Emitter off) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.setVisibility(View.VISIBLE);
                    }
                    if (customImageView != null) {
                        customImageView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // Hides the loading view and resets it. A second listener for the same event, added
        // further down, hides the customer icon.
        staticListeners.on(RootView.Data_hideLoadingView.EVENT, new Emitter.Listener<Data_hideLoadingView>() {
            @Override
            public void onEvent(String eventName, Data_hideLoadingView data, Emitter off) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.setVisibility(View.INVISIBLE);
                        loadView.reset();
                    }
                });
            }
        });

        staticListeners.on(RootView.Data_showReactView.EVENT, new Emitter.Listener() {
            @Override
            public void onEvent(String eventName, Object o, Emitter off) {
                if (rnContainer != null) {
                    runOnUiThread(() -> {
                        rnContainer.setVisibility(View.VISIBLE);
                    });
                }
            }
        });

        staticListeners.on(RootView.Data_hideReactView.EVENT, new Emitter.Listener() {
            @Override
            public void onEvent(String eventName, Object o, Emitter off) {
                if (rnContainer != null) {
                    runOnUiThread(() -> {
                        rnContainer.setVisibility(View.INVISIBLE);
                    });
                }
            }
        });


        // Tears the view down and shows loading again. Then it either asks Core for a network-only
        // reload or restarts the game through logout.
        staticListeners.on(RootView.Data_restart.EVENT, new Emitter.Listener<Data_restart>() {
            @Override
            public void onEvent(String eventName, Data_restart data, Emitter off) {
                runOnUiThread(() -> {
                    CocosView.this.destroy();
                    if (loadView != null) {
                        loadView.setVisibility(View.VISIBLE);
                    }
                    if (data.onlyRestartNet) {
                        Core.emitter.emit(Core.RELOAD_GAME);
                    } else {
                        logout(data.gameId);
                    }
                });
            }
        });

        // Finishes the given activity and ends the process with System.exit(0). data.activity must
        // be non-null here.
        staticListeners.on(RootView.Data_exitGame.EVENT, new Emitter.Listener<Data_exitGame>() {
            @Override
            public void onEvent(String eventName, Data_exitGame data, Emitter off) {
                runOnUiThread(() -> {
                    data.activity.finish();
                    System.exit(0);
                });
            }
        });

        // Shows the progress part of the loading view together with the customer icon. The hide
        // handler below mirrors this.
        staticListeners.on(Data_showLoadingViewProgress.EVENT, new Emitter.Listener<Data_showLoadingViewProgress>() {
            @Override
            public void onEvent(String eventName, Data_showLoadingViewProgress data, Emitter off) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.showProgress();
                    }
                    if (customImageView != null) {
                        customImageView.setVisibility(View.VISIBLE);
                    }

                });
            }
        });

        staticListeners.on(Data_hideLoadingViewProgress.EVENT, new Emitter.Listener<Data_hideLoadingViewProgress>() {
            @Override
            public void onEvent(String eventName, Data_hideLoadingViewProgress data, Emitter off) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.hideProgress();
                    }
                    if (customImageView != null) {
                        customImageView.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Keeps the customer-service language and persists the CDN list through CdnUrlCacheHelper.
        staticListeners.on(Data_ConfigData.EVENT, new Emitter.Listener<Data_ConfigData>() {
            @Override
            public void onEvent(String eventName, Data_ConfigData data, Emitter off) {
                customerLang = data.customerLang;
                CdnUrlCacheHelper.saveCdnList(getContext().getApplicationContext(), data.cdnList);
            }
        });
        // Runs for the same hide event as the listener above, so the loading view and the customer
        // icon are both hidden.
        staticListeners.on(RootView.Data_hideLoadingView.EVENT, new Emitter.Listener<RootView.Data_hideLoadingView>() {
            @Override
            public void onEvent(String eventName, RootView.Data_hideLoadingView data, Emitter off) {
                Log.i(TAG, "ability closeloading");
                if (customImageView != null) {
                    customImageView.setVisibility(GONE);
                }
            }
        });

        // These listeners are fields so that onDetachedFromWindow can remove exactly these
        // instances.
        Core.emitter.on(Core.ON_BACK, onBackListener);
        Core.emitter.on(Core.ON_PAUSE, onPauseListener);
        Core.emitter.on(Core.ON_RESUME, onResumeListener);
        Core.emitter.on(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.on(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);
    }

    /**
     * Uploads the collected log when the loading view reports a stall. It uses the CDN list from
     * gfsdkConfig in the query result and stops quietly when that list is missing or empty, or
     * when the activity is gone.
     */
    private void handleProgressStay(Data_querySuccess data, int progress) {
        Log.e(TAG, "time out::" + progress + ",jsReady=" + channelCocos.getJsReady());
        if (gson == null) {
            gson = new Gson();
        }
        QueryPackageBean queryPackageBean = gson.fromJson(data.res, QueryPackageBean.class);
        if (queryPackageBean.getData() == null || queryPackageBean.getData().getGfsdkConfig() == null) {
            return;
        }
        List<String> cdnList = queryPackageBean.getData().getGfsdkConfig().getCdnList();
        if (cdnList == null || cdnList.size() <= 0 || data.activity == null || data.activity.isFinishing() || logList == null) {
            return;
        }
        Log.e(TAG, "time out logList.size()::" + logList.size());
        logList.add("Current progress:::" + progress);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("clid", bundleParams.getInt("clid"));
            jsonObject.put("packageName", getContext().getPackageName());
            jsonObject.put("appId", queryPackageBean.getData().getGfsdkConfig().getAppId());
            jsonObject.put("gameUrl", queryPackageBean.getUrl());
            jsonObject.put("platform", "Android");
            jsonObject.put("networkType", DeviceUtil.getDeviceNetworkType(getContext()));
            jsonObject.put("packageVersion", DeviceUtil.getAppVersionName(getContext()));
            jsonObject.put("version", DeviceUtil.getAppVersionName(getContext()));
            jsonObject.put("phoneSystemVersion", DeviceUtil.getBuildVersion());
            jsonObject.put("phoneSystemLang", PhoneUtil.getSystemLanguage(getContext()));
            jsonObject.put("deviceName", DeviceUtil.getPhoneBrandModel());
            jsonObject.put("memoryState", DeviceUtil.getDeviceRam(getContext()));
            jsonObject.put("deviceId", PluginMgr.getInstance().onDeviceCallback.result());
            // The list is a synchronizedList, so iteration by Gson must hold the list's own lock
            // to avoid concurrent-modification failures.
            synchronized (logList) {
                jsonObject.put("errorMsg", gson.toJson(logList));
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            // The index is held in a one-element array so the anonymous callback can advance it.
            final int[] index = {0};
            String url = cdnList.get(index[0]) + "/user/report/error/log";
            FlowHttp.RequestCallback callback = new FlowHttp.RequestCallback() {
                @Override
                public void success(String json) {

                }

                // A failed post moves on to the next CDN host. With hosts [A, B]: A fails and B is
                // tried; B fails, the index reaches 2, which equals the size, and the retries
                // stop.
                @Override
                public void fail(String error) {
                    index[0] = index[0] + 1;
                    if (index[0] < 0 || index[0] >= cdnList.size()) {
                        return;
                    }
                    String url = cdnList.get(index[0]) + "/user/report/error/log";
                    // Passes this callback again so the retry chain continues until a host
                    // succeeds or the list runs out.
                    reportLog(data.activity, url, body, this);
                }
            };

            reportLog(data.activity, url, body, callback);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the given callback so that a null callback is allowed.
     */
    private void reportLog(Context context, String url, RequestBody body, FlowHttp.RequestCallback callback) {
        FlowHttp.okhttpRequestPost(context, url, body, new FlowHttp.RequestCallback() {
            @Override
            public void success(String json) {
                if (callback != null) {
                    callback.success(json);
                }
            }

            @Override
            public void fail(String error) {
                if (callback != null) {
                    callback.fail(error);
                }
            }
        });
    }

    /**
     * Fills bodyGetEntryInfo.data and always replies on BASE.N2J. In debug mode with no session,
     * and a stored game type other than 1 or 2, the data is left as the engine sent it.
     */
    private void handleEntryConfig(Data_querySuccess data) {
        if (gson == null) {
            gson = new Gson();
        }
        if (debug) {
            DebugGameSession session = DebugSessionStore.load(data.activity);
            if (session != null) {
                if (session.loadMode == 1) {
                    handleScan(data, session.cdnUrl, session.resourcePath, session.clearCache, session.clearCacheData);
                } else {
                    handleServer(data, session.clearCache, session.clearCacheData);
                }
            } else {
                int gameType = SPUtil.getInstance(data.activity).getInt("cocos_game_type", 0);
                boolean clearCache = SPUtil.getInstance(data.activity).getBoolean("cocos_game_clearCache");
                boolean clearCacheData = SPUtil.getInstance(data.activity).getBoolean("cocos_game_clearCacheData");
                if (gameType == 1) {
                    handleScan(data, clearCache, clearCacheData);
                }
                if (gameType == 2) {
                    handleServer(data, clearCache, clearCacheData);
                }
            }
        } else {
            handleRelease(data);
        }
        // The incoming request Body is reused. Only its type and data change, and the rest is
        // echoed back.
        bodyGetEntryInfo.type = "response";
        channelCocos.onSend(JsonUtil.stringify(bodyGetEntryInfo), new Channel.ExtInfo("BASE.N2J"));
    }

    /**
     * Takes the CDN root list and the resource path from SharedPreferences, then builds the config
     * the same way as the session variant.
     */
    private void handleScan(Data_querySuccess data, boolean clearCache, boolean clearCacheData) {
        String root = SPUtil.getInstance(data.activity).getString("cocos_game_cdnlist");
        String path = SPUtil.getInstance(data.activity).getString("cocos_game_path");
        handleScan(data, root, path, clearCache, clearCacheData);
    }

    /**
     * root is split on commas, so "a,b" becomes ["a","b"]. It must be non-null, or split throws.
     * The clear flags are sent as 1 or 0.
     */
    private void handleScan(Data_querySuccess data, String root, String path, boolean clearCache, boolean clearCacheData) {
        InitConfigExt configScan = new InitConfigExt();
        configScan.cdnList = root.split(",");
        configScan.path = path;
        configScan.clearCache = clearCache ? 1 : 0;
        configScan.clearCacheData = clearCacheData ? 1 : 0;
        // The Gson round trip turns the typed config into a map, so appInfo can be added as an
        // extra key.
        LinkedTreeMap linkedTreeMap = gson.fromJson(gson.toJson(configScan), LinkedTreeMap.class);
        // A null bean makes getAppInfo parse data.res itself.
        LinkedTreeMap<String, Object> appInfo = getAppInfo(data.activity, data.res, null);
        linkedTreeMap.put("appInfo", appInfo);
        bodyGetEntryInfo.data = JsonUtil.toJson(linkedTreeMap);
    }

    /**
     * Without an entry config an empty InitConfig goes out, with no CDNs and an empty path. A
     * LinkedTreeMap, which is what Gson yields for a JSON object read into an untyped field, gets
     * the clear flags and appInfo. Any other shape is sent unchanged, without appInfo.
     */
    private void handleServer(Data_querySuccess data, boolean clearCache, boolean clearCacheData) {
        QueryPackageBean queryPackageBean = gson.fromJson(data.res, QueryPackageBean.class);
        if (queryPackageBean.getData() == null || queryPackageBean.getData().getEntryConfig() == null) {
            InitConfig initConfig = new InitConfig();
            initConfig.cdnList = new String[0];
            initConfig.path = "";
            bodyGetEntryInfo.data = JsonUtil.toJson(initConfig);
            return;
        }
        if (queryPackageBean.getData().getEntryConfig() instanceof LinkedTreeMap) {
            // 自定义添加clearCache参数
            LinkedTreeMap map = (LinkedTreeMap) queryPackageBean.getData().getEntryConfig();
            map.put("clearCache", clearCache ? 1 : 0);
            map.put("clearCacheData", clearCacheData ? 1 : 0);
            LinkedTreeMap<String, Object> appInfo = getAppInfo(data.activity, data.res, queryPackageBean);
            map.put("appInfo", appInfo);
            bodyGetEntryInfo.data = JsonUtil.toJson(map);
        } else {
            bodyGetEntryInfo.data = JsonUtil.toJson(queryPackageBean.getData().getEntryConfig());
        }
    }

    /**
     * Same as handleServer but without the clear-cache flags.
     */
    private void handleRelease(Data_querySuccess data) {
        QueryPackageBean queryPackageBean = gson.fromJson(data.res, QueryPackageBean.class);
        if (queryPackageBean.getData() == null || queryPackageBean.getData().getEntryConfig() == null) {
            InitConfig initConfig = new InitConfig();
            initConfig.cdnList = new String[0];
            initConfig.path = "";
            bodyGetEntryInfo.data = JsonUtil.toJson(initConfig);
            return;
        }
        if (queryPackageBean.getData().getEntryConfig() instanceof LinkedTreeMap) {
            LinkedTreeMap map = (LinkedTreeMap) queryPackageBean.getData().getEntryConfig();
            LinkedTreeMap<String, Object> appInfo = getAppInfo(data.activity, data.res, queryPackageBean);
            map.put("appInfo", appInfo);
            bodyGetEntryInfo.data = JsonUtil.toJson(map);
        } else {
            bodyGetEntryInfo.data = JsonUtil.toJson(queryPackageBean.getData().getEntryConfig());
        }
    }

    /**
     * Collects app, device and locale details for the game. language is added only when
     * userLanguage is non-empty. env and gameId come from gameConfig. servers is added only when
     * switches.distinct is 1, using the initConfig CDN list or falling back to the single
     * FlowGame.SDK_URL.
     */
    private LinkedTreeMap<String, Object> getAppInfo(Activity activity, String config, QueryPackageBean queryPackageBean) {
        LinkedTreeMap<String, Object> map = new LinkedTreeMap<>();
        map.put("packageName", activity.getPackageName());
        if (PluginMgr.getInstance().onChannelPackNameCallback != null) {
            map.put("channelPackName", PluginMgr.getInstance().onChannelPackNameCallback.result());
        }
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
        // Same source as memoryState above, sent under a second key.
        map.put("ram", DeviceUtil.getDeviceRam(activity));
        map.put("appVersionNum", getVersionNum(activity));
        map.put("appVersionCode", buildCode + "");
        if (!TextUtils.isEmpty(userLanguage)) map.put("language", userLanguage);
        if (queryPackageBean == null) {
            queryPackageBean = gson.fromJson(config, QueryPackageBean.class);
        }
        QueryPackageBean.DataDTO dto = queryPackageBean.getData();
        if (dto != null) {
            if (dto.getGameConfig() != null) {
                if (!TextUtils.isEmpty(dto.getGameConfig().env))
                    map.put("env", dto.getGameConfig().env);
                map.put("gameId", dto.getGameConfig().gameId);
            }
            if (dto.getSwitches() != null && dto.getSwitches().getDistinct() == 1) {
                if (dto.getInitConfig() != null && dto.getInitConfig().getCdnList() != null && dto.getInitConfig().getCdnList().size() > 0) {
                    map.put("servers", dto.getInitConfig().getCdnList());
                } else {
                    map.put("servers", new String[]{FlowGame.SDK_URL});
                }
            }
        }
        // Boot timing values held statically in RecordTimes.
        map.put("bootMs", RecordTimes.bootMs);
        map.put("startMs", RecordTimes.startMs);
        map.put("endMs", RecordTimes.endMs);
        return map;
    }

    /**
     * A non-numeric version string makes Integer.parseInt throw NumberFormatException, which
     * reaches getAppInfo's caller.
     */
    public static int getVersionNum(Context context) {
        return Integer.parseInt(FlowBundle.getVersionNum(context));
    }

    public void setQueryParams(
            Activity activity,
            String sdkUrl,
            String userLanguage,
            RootView.OnInitCallback onInitCallback
    ) {
        // The language, tips and icon are updated before the package query starts, so the loading
        // screen switches language at once.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 更新实例变量中的 userLanguage
        this.userLanguage = userLanguage;

        // 立即更新 tip 文案
        refreshLoadingTips(userLanguage);
        // 立即更新客服图标
        refreshCustomerIcon(userLanguage);

        // The query result comes back through onInitCallback.
        FlowGame.queryPackageConfig(
                activity,
                sdkUrl,
                userLanguage,
                onInitCallback
        );
    }

    public void setQueryParamsWithData(
            Activity activity,
            String sdkUrl,
            String userLanguage,
            RootView.OnInitWithDataCallback onInitWithDataCallback
    ) {
        // Same as setQueryParams, but the result comes back through the data-carrying callback.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // 更新实例变量中的 userLanguage
        this.userLanguage = userLanguage;
        // 立即更新 tip 文案
        refreshLoadingTips(userLanguage);
        // 立即更新客服图标
        refreshCustomerIcon(userLanguage);
        FlowGame.queryPackageConfigWithData(
                activity,
                sdkUrl,
                userLanguage,
                onInitWithDataCallback
        );
    }

    /**
     * 设置查询参数并发起异步请求
     *
     * @param activity         当前的Activity
     * @param sdkUrl           SDK的URL
     * @param enableUrlOverride 是否启用 domainList 覆盖列表
     * @param gameId           游戏ID
     * @param onInitCallback   初始化回调
     * @param userLanguage     用户选择的语言（用于动态获取tip文案）
     */
    public void setQueryParamsPostAsync(
            Activity activity,
            String sdkUrl,
            boolean enableUrlOverride,
            String gameId,
            String userLanguage,
            RootView.OnInitCallback onInitCallback
    ) {
        // Passes no data callback.
        setQueryParamsPostAsync(activity, sdkUrl, enableUrlOverride, gameId, userLanguage, onInitCallback, null);
    }

    public void setDebugQueryParamsPostAsync(
            Activity activity,
            DebugGameSession session,
            String gameId,
            String userLanguage,
            RootView.OnInitCallback onInitCallback
    ) {
        // Passes no data callback.
        setDebugQueryParamsPostAsync(activity, session, gameId, userLanguage, onInitCallback, null);
    }

    public void setDebugQueryParamsPostAsync(
            Activity activity,
            DebugGameSession session,
            String gameId,
            String userLanguage,
            RootView.OnInitCallback onInitCallback,
            RootView.OnInitWithDataCallback onInitWithDataCallback
    ) {
        // A non-debuggable build, a null or invalid session, or a missing or finishing activity
        // ends with onInitCallback.finish(). onInitWithDataCallback is not called on this path.
        if (activity == null || activity.isFinishing()
                || !CocosDebugController.isDebuggable(activity)
                || session == null
                || !session.isValid()) {
            if (onInitCallback != null) {
                onInitCallback.finish();
            }
            return;
        }
        // Sets debug so the later Data_querySuccess builds its reply from the debug session.
        // Unlike the other query methods, the tips and the icon are not refreshed here.
        setDebug();
        this.userLanguage = userLanguage;
        String deviceId = PluginMgr.getInstance().onDeviceCallback.result();
        FlowGame.queryPackageConfigDebugAsync(
                activity,
                deviceId,
                gameId,
                userLanguage,
                session.getEffectiveSdkBaseUrl(),
                session.environment,
                onInitCallback,
                onInitWithDataCallback
        );
    }

    public void setQueryParamsPostAsync(
            Activity activity,
            String sdkUrl,
            boolean enableUrlOverride,
            String gameId,
            String userLanguage,
            RootView.OnInitCallback onInitCallback,
            RootView.OnInitWithDataCallback onInitWithDataCallback
    ) {
        // 设置 DomainOverrideUtil 的参数
        android.util.Log.d("RootView", "开始设置多域名并发请求参数, enableUrlOverride=" + enableUrlOverride);
        // DomainOverrideUtil.ENABLE, the FlowGame override list and FlowGame.SDK_URL are static,
        // so this call affects every instance.
        DomainOverrideUtil.ENABLE = enableUrlOverride;
        if (DomainOverrideUtil.ENABLE) {
            // 从 domainList.json 获取按当前时区命中的 SDK URL 列表
            ArrayList<String> domainList = DomainOverrideUtil.getInstance().getDomainList().getSdkListByCurrentTimeZone();
            android.util.Log.d("RootView", "enableUrlOverride=true，从domainList.json获取到SDK URL列表大小: " + (domainList != null ? domainList.size() : 0));
            if (domainList != null && !domainList.isEmpty()) {
                for (int i = 0; i < domainList.size(); i++) {
                    android.util.Log.d("RootView", "domainList url[" + i + "]: " + domainList.get(i));
                }
            } else {
                android.util.Log.w("RootView", "enableUrlOverride=true 但 domainList.json sdk 列表为空，将兜底使用 SDK_URL");
            }
            FlowGame.setOverrideSdkUrlList(domainList);
        } else {
            // enableUrlOverride=false：清除覆盖列表，FlowGame 将兜底使用 SDK_URL
            android.util.Log.d("RootView", "enableUrlOverride=false，不启用domainList覆盖列表，FlowGame 将兜底使用 SDK_URL");
            FlowGame.setOverrideSdkUrlList(null);
        }
        // 设置 FlowGame.SDK_URL（作为兜底）
        if (activity != null && !activity.isFinishing() && !sdkUrl.isEmpty()) {
            android.util.Log.d("RootView", "设置兜底 SDK_URL: " + sdkUrl);
            FlowGame.SDK_URL = sdkUrl;
        }
        // 使用 onDeviceCallback.result() 方法获取 deviceId
        String deviceId = PluginMgr.getInstance().onDeviceCallback.result();
        android.util.Log.d("RootView", "开始调用FlowGame.queryPackageConfigAsync, gameId=" + gameId);
        
        // 更新实例变量中的 userLanguage
        this.userLanguage = userLanguage;
        
        // 立即更新 tip 文案
        refreshLoadingTips(userLanguage);
        // 立即更新客服图标
        refreshCustomerIcon(userLanguage);
        
        FlowGame.queryPackageConfigAsync(
                activity,
                deviceId,
                gameId,
                userLanguage,
                onInitCallback,
                onInitWithDataCallback
        );
    }


    /**
     * Also stores the language. If no icon drawable exists for it, the icon is hidden rather than
     * left in the old language.
     */
    private void refreshCustomerIcon(String userLanguage) {
        if (TextUtils.isEmpty(userLanguage) || customImageView == null) {
            return;
        }
        this.userLanguage = userLanguage;
        Log.i(TAG, "preferLangCode::" + userLanguage);
        // 更换ICON
        Drawable imageDrawable = LangUtils.getImageDrawableByLang(getContext(), activity.getPackageName(), userLanguage, "ab_ic_customer");
        if (imageDrawable != null) {
            customImageView.setImageDrawable(imageDrawable);
        } else {
            customImageView.setVisibility(GONE);
        }
    }

    /**
     * 刷新 loading 界面的提示文案
     */
    private void refreshLoadingTips(String preferLangCode) {
        // For example, if prgTip equals oldTips[1], it becomes the new tips[1] and only the text
        // is updated, not the progress. When no match is found, the old-language tip stays until
        // the next progress step sets one.
        if (TextUtils.isEmpty(preferLangCode)) {
            return;
        }
        String[] oldTips = this.tips;

        this.tips = LangUtils.getTipsArray(getContext(), preferLangCode);
        if (oldTips == null || loadView == null || TextUtils.isEmpty(prgTip)) {
            return;
        }

        // 找到当前文案在旧数组中的索引
        for (int i = 0; i < oldTips.length && i < tips.length; i++) {
            if (prgTip.equals(oldTips[i])) {
                // 找到对应的新文案
                prgTip = tips[i];
                if (loadView != null) {
                    loadView.updateTipOnly(prgTip);
                }
                break;
            }
        }
    }

    /**
     * Detaches the float container, removes the React view and sets isRnReady to false, so J2N
     * messages are buffered again. The buffer itself is not cleared.
     */
    private void destroy() {
        if (!isDestroy) {
            isDestroy = true;
            FloatView.detach(topContainer);
            if (rnContainer != null) {
                rnContainer.removeReactView();
            }
            isRnReady = false;
            Core.emitter.emit(Core.ON_UPDATE_BUNDLE);
        }
    }

    //------------------------------------------------ 监听rn层返回 -----------------------------------------------

    private Emitter.Listener<Activity> onBackListener = new Emitter.Listener<Activity>() {
        // Back goes to the React view while it is visible. Otherwise the engine gets a btnBack
        // event.
        @Override
        public void onEvent(String eventName, Activity data, Emitter off) {
            if (!isCurrentActivity(data)) {
                return;
            }
            if (rnContainer != null && View.VISIBLE == rnContainer.getVisibility()) {
                rnContainer.onBackPressed();
            } else {
                onBackPress();
            }
        }
    };

    private Emitter.Listener<Activity> onPauseListener = new Emitter.Listener<Activity>() {
        // rnContainer is always assigned in onInit, so no null check is made here.
        @Override
        public void onEvent(String eventName, Activity data, Emitter off) {
            if (!isCurrentActivity(data)) {
                return;
            }
            rnContainer.onPause();
        }
    };

    private Emitter.Listener<Activity> onResumeListener = new Emitter.Listener<Activity>() {
        // Forwards resume only for this view's own activity.
        @Override
        public void onEvent(String eventName, Activity data, Emitter off) {
            if (!isCurrentActivity(data)) {
                return;
            }
            rnContainer.onResume();
        }
    };

    private Emitter.Listener<Activity> onDestroyListener = new Emitter.Listener<Activity>() {
        // Tears down only when this view's own activity is destroyed.
        @Override
        public void onEvent(String eventName, Activity data, Emitter off) {
            if (!isCurrentActivity(data)) {
                return;
            }
            destroy();
        }
    };

    private Emitter.Listener<Core.Data_new_intent> onNewIntentListener = new Emitter.Listener<Core.Data_new_intent>() {
        // Passes the new intent to the React container for this view's activity.
        @Override
        public void onEvent(String eventName, Core.Data_new_intent data, Emitter off) {
            if (!isCurrentActivity(data.activity)) {
                return;
            }
            rnContainer.onNewIntent(data.intent);
        }
    };

    private Emitter.Listener<ActivityEvent.Data_onActivityResult> onActivityResultListener = new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
        // Passes activity results to the React container when they belong to this view's activity.
        @Override
        public void onEvent(String eventName, ActivityEvent.Data_onActivityResult data, Emitter off) {
            if (!isCurrentActivity(data.activity)) {
                return;
            }
            rnContainer.onActivityResult(data);
        }
    };

    //-----------------------------------------detach--------------------------------------------------

    @Override
    protected void onDetachedFromWindow() {
        // Removes every listener added in registerEmitter. Re-attaching the view does not register
        // them again, because registerEmitter runs only from onInit.
        super.onDetachedFromWindow();
        Log.e("nativexxx", "onDetachedFromWindow");
        Core.emitter.off(Core.ON_BACK, onBackListener);
        Core.emitter.off(Core.ON_PAUSE, onPauseListener);
        Core.emitter.off(Core.ON_RESUME, onResumeListener);
        Core.emitter.off(Core.ON_DESTROY, onDestroyListener);
        Core.emitter.off(Core.ON_NEW_INTENT, onNewIntentListener);
        Core.emitter.off(ActivityEvent.Data_onActivityResult.EVENT, onActivityResultListener);
        staticListeners.offAll();
    }

    //=====================================cocos===========================================

    // 由 runningEvents 通过反射按事件名调用
    private void getEntryInfo(Body body) {
        // Starts a new load log, keeps the request for the Data_querySuccess handler and asks Core
        // to reload. The reply is sent later by handleEntryConfig.
        Log.e("nativexxx getEntryInfo", JsonUtil.stringify(body));

        if (logList != null) {
            logList.clear();
            logList.add("Cocos getEntryInfo::" + JsonUtil.stringify(body));
        }
        bodyGetEntryInfo = body;
        Core.emitter.emit(Core.RELOAD_GAME);
    }

    // 由 runningEvents 通过反射按事件名调用
    private void setProgress(Body body) {
        // getIndexInfo maps to 0 to 6, fetchRes to 6 to 12 and any other phase to 12 to 18. For
        // example, fetchRes at 3 of 6 gives 6 + (int)(6 × 0.5) = 9, with tip 3. The engine always
        // gets status 1 back.
        try {
            if (logList != null) {
                logList.add("Cocos setProgress::" + JsonUtil.stringify(body));
            }
            if (gson == null) {
                gson = new Gson();
            }
            ProgressBean bean = ProgressBean.fromBodyData(body.data);
            int prgType = 2;
            if ("getIndexInfo".equals(bean.phase)) {
                prgType = 2;
            } else if ("fetchRes".equals(bean.phase)) {
                prgType = 3;
            } else {
                prgType = 4;
            }
            int gamePrg = 6 * (prgType - 2) + calculateProgressPart(bean.curCount, bean.totalCount, 6);
            prgGame = Math.max(prgGame, gamePrg);
            prgTip = tips[prgType];
            setRealProgress();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("status", 1);
            body.data = jsonObject;
            body.type = "response";
            channelCocos.onSend(JsonUtil.stringify(body), new Channel.ExtInfo("BASE.N2J"));
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, bundle 20 and game 9 show 11 + 20 + 9 = 40.
     */
    private void setRealProgress() {
        if (loadView != null) {
            Log.i("RN_BOOT_TRACE", "SET_REAL_PROGRESS prgBundle=" + prgBundle + " prgGame=" + prgGame + " total=" + (11 + prgBundle + prgGame) + " tip=" + prgTip + " thread=" + Thread.currentThread().getName());
            if (11 + prgBundle + prgGame == 42) {
                Log.e("重点关注：测试进度", "prgBundle=" + prgBundle + ", prgGame=" + prgGame);
            }
            loadView.setProgressAndTip(11 + prgBundle + prgGame, prgTip);
        }
    }

    //============================== util ============================================
    private static int calculateProgressPart(long cur, long max, int maxPart) {
        // The ratio is clamped to 0..1 and truncated. cur 7, max 10 and maxPart 8 give (int)5.6 =
        // 5. cur above max gives maxPart, and max ≤ 0 gives 0.
        if (max <= 0 || maxPart <= 0) {
            return 0;
        }
        float p = cur * 1.0f / max;
        p = Math.min(1, p);
        p = Math.max(0, p);
        return (int) (maxPart * p);
    }

    /**
     * Broadcasts btnBack locally and sends the engine a modoOnEvent message whose data map holds
     * event btnBack.
     */
    private void onBackPress() {
        if (channelCocos != null) {
            Events.emitter.emit("btnBack");
            if (gson == null) {
                gson = new Gson();
            }
            Data_back data = new Data_back();
            data.event = "modoOnEvent";
            Map map = new HashMap<>();
            map.put("event", "btnBack");
            data.data = map;
            channelCocos.onSend(gson.toJson(data), new Channel.ExtInfo("N2J"));
        }
    }


    /**
     * Restarts the game through AppUtil with the given gameId, then sends the engine a logout
     * modoOnEvent.
     */
    private void logout(String gameId) {
        if (activity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("gameId", gameId);
            AppUtil.restartGame(activity, map);
        }

        if (channelCocos != null) {
            Events.emitter.emit("logout");
            if (gson == null) {
                gson = new Gson();
            }
            Data_back data = new Data_back();
            data.event = "modoOnEvent";
            Map map = new HashMap<>();
            map.put("event", "logout");
            data.data = map;
            channelCocos.onSend(gson.toJson(data), new Channel.ExtInfo("N2J"));
        }
    }

    /**
     * The left position hides half of a 40 dp button off screen. At density 3 that is −120 / 2 =
     * −60. The right position is the screen width minus 120. The touch listener returns false so
     * dragging still works.
     */
    private int refreshFloatPos(Activity activity, boolean isLeft) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        View floatView = FloatingView.get().getView();
        int xPos = isLeft ? (-PhoneUtil.dip2px(activity, 40) / 2) : (dm.widthPixels - PhoneUtil.dip2px(activity, 40));
        if (floatView != null && floatView.getParent() != null) {
            floatView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        refreshFloatWidth(activity);
                    }
                    return false;
                }
            });
        }
        return xPos;
    }

    /**
     * Waits 100 ms, then gives the float view the real screen width minus 40 dp. Failures are only
     * printed.
     */
    private void refreshFloatWidth(Activity activity) {
        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                    FloatingView.get().getView().setScreenWidth(dm.widthPixels - PhoneUtil.dip2px(activity, 40));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Whenever the float view sits at x ≤ 0 with y > 0, it is animated from x 0 to xPos over 300
     * ms, starting after 400 ms. The timestamp allows this at most once per second.
     */
    private void refreshFloatObserver(int xPos) {
        View floatView = FloatingView.get().getView();
        floatView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            private volatile long time;

            @Override
            public boolean onPreDraw() {
                float x = floatView.getX();
                float y = floatView.getY();
                if (x <= 0 && y > 0 && (System.currentTimeMillis() - time > 1000) && handler != null) {
                    handler.postDelayed(() -> {
                        float[] pos = new float[]{0, xPos};
                        ObjectAnimator moveOut = ObjectAnimator.ofFloat(floatView, "x", pos);
                        moveOut.setDuration(300);
                        moveOut.start();
                    }, 400);
                    time = System.currentTimeMillis();
                }
                return true;
            }
        });

    }

    /**
     * getDeclaredMethod looks up a method named by the event that takes one Body, declared on the
     * runtime class. An unknown event throws NoSuchMethodException, which is caught and printed.
     */
    private void runningEvents(String data) {
        try {
            if (gson == null) {
                gson = new Gson();
            }
            Body body = gson.fromJson(data, Body.class);
            if (!TextUtils.isEmpty(body.event)) {
                Method method = getClass().getDeclaredMethod(body.event, Body.class);
                method.invoke(CocosView.this, body);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity.runOnUiThread runs the task at once on the UI thread, or posts it from any other
     * thread.
     */
    private void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            ((Activity) getContext()).runOnUiThread(runnable);
        }
    }

    /**
     * Compares by reference, so only the exact activity instance this view was built with matches.
     */
    private boolean isCurrentActivity(Activity data) {
        return getContext() instanceof Activity && ((Activity) getContext()) == data;
    }

    /**
     * 客服
     *
     * @param lang 用户选定的语言
     */
    protected void conversation(Activity activity, Bundle bundle, String lang) {
        // The stored game_id takes priority, and -1 means none is stored, so the bundle gameId is
        // used. The bean JSON is URL-encoded as UTF-8 before the page is opened.
        String gameId = "";
        //sp取游戏id
        int gameIdSp = SPUtil.getInstance(activity).getInt("game_id", -1);
        if (gameIdSp == -1) {
            //bundle取游戏id
            gameId = bundle.getString("gameId");
        } else {
            gameId = "" + gameIdSp;
        }
        String version = bundle != null ? bundle.getString("versionName") : ""; // 版本

        String appName = bundle != null ? bundle.getString("appName") : ""; // 应用名称
        // 客服平台
        ConversationBean bean = new ConversationBean();
        GameUserBean gameUserBean = new GameUserBean();
        gameUserBean.setGameId(gameId);
        if (TextUtils.isEmpty(customerLang)) {
            gameUserBean.setLanguage(DeviceUtil.getDefaultLang(activity));
        } else {
            gameUserBean.setLanguage(customerLang);
        }
        bean.setGameUser(gameUserBean);//游戏用户信息
        GameUserRoleBean roleBean = new GameUserRoleBean();
        roleBean.setGameId(gameId);
        roleBean.setGameName(appName);//游戏名
        bean.setGameUserRole(roleBean);//游戏角色信息
        ExtraBean extraBean = new ExtraBean();
        extraBean.setPackageId(activity.getPackageName());// 包id
        extraBean.setPackageVersion(version); // 包版本
        extraBean.setDeviceId(DeviceUtil.getDeviceId(activity));// 设备唯一识别码
        extraBean.setDeviceName(DeviceUtil.getPhoneBrandModel());// 手机型号
        extraBean.setMemoryState(DeviceUtil.getDeviceRam(activity));// 手机内存
        extraBean.setNetworkType(DeviceUtil.getDeviceNetworkType(activity));// 联网属性
        extraBean.setPhoneSystemLang(DeviceUtil.getSysLanguage2(activity));// 手机系统语言
        extraBean.setPhoneSystemVersion(DeviceUtil.getBuildVersion());// 手机系统版本
        bean.setExtra(extraBean);// 额外参数
        bean.setIsH5(0);// 0-sdk，1-H5
        String json = new Gson().toJson(bean);
        Log.i(TAG, "客服 data --> " + json);
        try {
            json = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DeviceUtil.openFastConversationUrl(activity, json, getCustomerLang(activity, lang));
    }

    /**
     * An empty language falls back to the device default.
     */
    private String getCustomerLang(Activity activity, String lang) {
        if (TextUtils.isEmpty(lang)) {
            return DeviceUtil.getDefaultLang(activity);
        }
        return lang;
    }

    // 在显示健康图后隐藏
    private Runnable healthHideRunnable;

    /**
     * Shows the health image above everything for 1.5 s. A repeated call cancels the pending hide,
     * so the timer starts again. A missing plugin_health resource only logs.
     */
    private void showHealthImage(ImageView healthPageIv) {
        if (healthPageIv == null) {
            return;
        }
        String pkg = getContext().getPackageName();
        int resId = getContext().getResources().getIdentifier("plugin_health", "mipmap", pkg);
        if (resId == 0) {
            Log.e(TAG, "找不到插件资源 plugin_health（mipmap/drawable）");
            return;
        }
        healthPageIv.setImageResource(resId);
        healthPageIv.setZ(100000);
        healthPageIv.bringToFront();
        healthPageIv.setVisibility(View.VISIBLE);

        // 取消之前的隐藏任务
        if (handler != null && healthHideRunnable != null) {
            handler.removeCallbacks(healthHideRunnable);
        }

        // 创建新的隐藏任务
        healthHideRunnable = () -> healthPageIv.setVisibility(View.GONE);

        if (handler != null) {
            handler.postDelayed(healthHideRunnable, 1500);
        } else {
            // 降级：如果 handler 未初始化，使用 postDelayed 直接延迟
            healthPageIv.postDelayed(healthHideRunnable, 1500);
        }
    }
}
