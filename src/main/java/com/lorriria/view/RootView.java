/*
 * Builds a full-screen stack of layers: a background layer, a game engine view, a loading screen,
 * a React Native view and a top overlay. It drives these layers from events on a static Emitter
 * that every instance shares. doInit creates and z-orders the layers, sets up the float button and
 * the optional customer-service icon, and registers listeners; almost every listener moves to the
 * owning Activity's UI thread before it touches views. A loadGame event makes initEgret build a
 * fresh EgretView, publish its "J2N" messages and state events on the static emitter, and send
 * "rnToNative" messages back into it through "N2J". Activity lifecycle events come through
 * Core.emitter and pass through isCurrentActivity, so only the view owned by that Activity reacts.
 * destroy removes the listeners this view added; it is reached when the owning Activity is
 * destroyed or a restart event arrives.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Channel_egret;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.LoadImage;
import com.lorriria.other.ProgressInfo;
import com.lorriria.util.AndroidBug5497Workaround;
import com.lorriria.util.CdnUrlCacheHelper;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.DomainOverrideUtil;
import com.lorriria.util.FileUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.LangUtils;
import com.lorriria.util.LogControl;
import com.lorriria.util.SPUtil;
import com.lorriria.util.bean.ConversationBean;
import com.lorriria.util.bean.ExtraBean;
import com.lorriria.util.bean.GameUserBean;
import com.lorriria.util.bean.GameUserRoleBean;
import com.safedk.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Must be built with an Activity context, because runOnUiThread casts getContext() to Activity and
 * isCurrentActivity compares it by identity with each event's activity.
 */
public class RootView extends FrameLayout {

    private static final String TAG = "RootView";

    /**
     * Null until the first loadGame event; initEgret replaces it on every later loadGame. Handlers
     * that may run earlier check it for null, and getEgretNative returns null in that case.
     */
    private EgretView egretView;
    /** Hands JS's messages to the current egretView; registered on the first loadGame only. */
    private Emitter.Listener<Data_rnToNative> rnToEgretListener;
    /** Listeners this view put on the static emitter; destroy() removes them. */
    private final Emitter.Subscriptions staticListeners = new Emitter.Subscriptions(emitter);
    /**
     * Tagged "egret". fillViewport is set in doInit, so the single EgretView child is stretched to
     * fill the viewport; initEgret removes the old child before it adds a new one.
     */
    private ScrollView egretContainer;
    /**
     * Tagged "rn". Its visibility decides two things: onBackListener gives back presses to React
     * Native only while this layer is VISIBLE, and the keyboard workaround applies only while it
     * is not.
     */
    private ReactView rnContainer;
    /**
     * Customer-service icon. It exists only when args carries showConversation; otherwise it stays
     * null, and the show/hide handlers check for that before touching it.
     */
    private ImageView customImageView;
    /**
     * Filled by configData events. conversation uses it for the language inside the user JSON and
     * falls back to the device default while it is empty.
     */
    private String customerLang;
    /**
     * Bottom layer, tagged "background". Like the other tagged layers, it can be the target of the
     * video and background-image events.
     */
    private FrameLayout backgroundContainer;
    /**
     * Highest layer, tagged "top". It holds the float button, the customer icon and, when the age
     * warning is pinned, that warning as well.
     */
    private FrameLayout topContainer;
    /**
     * Loading screen, tagged "loading". Several event handlers update its progress, tip text,
     * background image and visibility.
     */
    private LoadingView loadView;
    /**
     * Created lazily by onBackListener on the first back press that goes to the game, then reused.
     */
    private Gson gson;

    /**
     * Read from args and also pushed into FloatView. When true, the warning is attached to
     * topContainer, and the react-view, loading-view and progress handlers leave it alone instead
     * of attaching or detaching it.
     */
    private boolean r18VietnamAlwaysVisible;

    /**
     * Set after the splash step, so a second doInit call returns at once instead of adding the
     * layers and registering the listeners a second time.
     */
    private boolean isInited = false;
    private boolean isDestroy;
    /**
     * Makes applyKeyboardWorkaround run at most once per view, even when the first call only
     * queued the action.
     */
    private boolean appliedKeyboardWorkaround;

    /**
     * Creates no child views. The caller has to call doInit before this view shows anything or
     * reacts to events, because all layers and listeners are set up there.
     */
    public RootView(Activity context) {
        super(context);
    }

    /**
     * Calls doInit at once. A listener set later through setOnOPVideoPlayListener can still get
     * the splash callbacks, but on the no-splash path doInit reads opListener immediately, and at
     * that point no listener can have been set yet.
     */
    public RootView(Activity context, Bundle args) {
        super(context);
        Log.i(TAG, "--> New RootView");
        doInit(context, args);
    }

    /**
     * args must not be null. The keys read here are loadingPGType (default 100), isMainland
     * (default true), userLanguage, r18VietnamAlwaysVisible, area, isCustomFloatIcon, showSplash
     * and showConversation; conversation later reads gameId, versionName and appName from the same
     * Bundle.
     */
    public void doInit(Activity activity, Bundle args) {
        if (isInited) {
            return;
        }

        LayoutParams full = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.topContainer = new FrameLayout(this.getContext());
        // Receives the same args Bundle, so the React layer is set up from the host's launch
        // options.
        this.rnContainer = new ReactView((Activity) this.getContext(), args);

        int loadingPGType = args.getInt("loadingPGType", 100);
        boolean isMainland = args.getBoolean("isMainland", true);
        String userLanguage = args.getString("userLanguage");

        r18VietnamAlwaysVisible = args.getBoolean("r18VietnamAlwaysVisible", false);
        // FloatView gets the same flag, so FloatView and the handlers below agree on whether the
        // warning is pinned.
        FloatView.setVietnamR18AlwaysVisible(r18VietnamAlwaysVisible);

        // With area 1 the loading view gets no fix-button listener and takes isMainland from the
        // host. Any other area gets a listener that only logs, and isMainland is forced to false.
        if (args.getInt("area", 0) == 1) {
            this.loadView = new LoadingView(this.getContext(), null, isMainland, loadingPGType, userLanguage);
        } else {
            this.loadView = new LoadingView(this.getContext(), (view) -> Log.e("onClickListenerXXX", "Data_clickFixButton.EVENT"), false, loadingPGType, userLanguage);
        }

        // The first loading background is chosen here; loadImage events can replace it later.
        this.loadView.setLoadingBg(LoadImage.getBestLoadImage(activity));

        this.egretContainer = new ScrollView(this.getContext());

        this.backgroundContainer = new FrameLayout(this.getContext());
        // Children are added from the bottom up. The setZ calls below give the same order
        // explicitly: top 90000, rn 40000, loading 30000, egret 20000, background 10000. A higher
        // Z draws above a lower one.
        this.addView(backgroundContainer, full);
        this.addView(egretContainer, full);
        this.addView(loadView, full);
        this.addView(rnContainer, full);
        this.addView(topContainer, full);

        // These tags are the names that event payloads put in attachContainer. findViewWithTag
        // resolves them for the playVideo, stopVideo, setBgImage and clearBgImage events.
        this.topContainer.setTag("top");
        this.rnContainer.setTag("rn");
        this.loadView.setTag("loading");
        this.egretContainer.setTag("egret");
        this.backgroundContainer.setTag("background");
        this.egretContainer.setFillViewport(true);

        this.topContainer.setZ(90000.0f);
        this.rnContainer.setZ(40000.0f);
        this.loadView.setZ(30000.0f);
        this.egretContainer.setZ(20000.0f);
        this.backgroundContainer.setZ(10000.0f);

        // Setting a click listener makes the background layer clickable, so taps that reach the
        // bottom layer are consumed there; the listener itself only logs.
        this.backgroundContainer.setOnClickListener(v -> {
            Log.e("ReactNativeJS", "background");
        });

        // FloatView is driven only through static calls here. It is detached from this
        // topContainer first, and it is attached only when a showFloatView event arrives.
        FloatView.detach(this.topContainer);
        FloatView.initFloatView(() -> {
            // Before a float click is reported, the soft keyboard is hidden if some view in a live
            // Activity has focus. Then clickFloatView is emitted with no payload.
            if (!activity.isFinishing() && activity.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            }

            emitter.emit(Data_clickFloatView.EVENT);
        });
        if (args.getBoolean("isCustomFloatIcon", false)) {
            // getIdentifier returns 0 when the app has no drawable named float_icon, and in that
            // case FloatView keeps its default icon.
            int resId = activity.getResources().getIdentifier("float_icon", "drawable", activity.getPackageName());
            if (resId != 0) {
                FloatView.setIcon(resId);
            }
        }

        // Registration happens once per RootView, because the isInited guard stops repeat calls to
        // doInit.
        this.registerEmitter();

        // 使用 AndroidBug5497Workaround 来处理虚拟键盘遮挡问题
        applyKeyboardWorkaround(activity);

        // With showSplash, DkVideoView plays the splash, and opListener is told when playback
        // completes or fails. Without it, onPlayComplete is called straight away. opListener is
        // read when each callback runs, so if it is null nobody is told.
        if (args.getBoolean("showSplash")) {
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

        // Set before the optional icon is built; the early return above depends only on this flag.
        this.isInited = true;

        if (args.getBoolean("showConversation")) {
            // 初始化一个新的ImageView
            customImageView = new ImageView(getContext());

            int sizeInDP = 50;

            //将 dp 转换为像素
            float scale = getResources().getDisplayMetrics().density;
            // Converts dp to pixels, rounding to the nearest pixel. For example, 50 dp at density
            // 2.75 gives 137.5 + 0.5 = 138.0, so the icon is 138 px square.
            int sizeInPixels = (int) (sizeInDP * scale + 0.5f);

            // Places the icon a sixth of the way down the screen. On a 2400 px tall display that
            // is a 400 px top margin, with the icon pinned to the top-end corner.
            int topMargin = getResources().getDisplayMetrics().heightPixels / 6;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizeInPixels, sizeInPixels);
            params.gravity = Gravity.TOP | Gravity.END;
            params.topMargin = topMargin;
            customImageView.setLayoutParams(params);

            Log.i(TAG, "userLang -> " + userLanguage);

            // Picks the icon image for the host's userLanguage. If no drawable is found, the icon
            // is still added but stays GONE.
            Drawable drawable = LangUtils.getImageDrawableByLang(getContext(), activity.getPackageName(), userLanguage, "ab_ic_customer");

            if (drawable != null) {
                customImageView.setImageDrawable(drawable);
            } else {
                customImageView.setVisibility(View.GONE);
            }

            // 右上角图标点击事件
            customImageView.setOnClickListener(new View.OnClickListener() {
                // Debounce state for this listener. Any click within 800 ms of the last accepted
                // click is ignored. For clicks at 0, 500 and 900 ms after a first accepted one,
                // the 500 ms click is dropped and the 900 ms click goes through, since 900 > 800.
                private long lastClickTime = 0;
                private static final long MIN_CLICK_INTERVAL = 800;

                @Override
                public void onClick(View v) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > MIN_CLICK_INTERVAL) {
                        lastClickTime = currentTime;
                        // Passes the host's userLanguage. conversation uses this to choose the
                        // language of the page it opens, not the one inside the JSON.
                        conversation(activity, args, userLanguage);
                    }
                }

            });

            // Goes into the top layer, above React Native and the game, with the layout params set
            // above.
            topContainer.addView(customImageView);
        }
    }

    private void applyKeyboardWorkaround(Activity activity) {
        // Returns at once if the workaround was already applied or there is no Activity to attach
        // it to.
        if (appliedKeyboardWorkaround || activity == null) return;

        Runnable applyAction = () -> {
            AndroidBug5497Workaround.assistActivity(activity, RootView.this, new AndroidBug5497Workaround.ShouldApplyChecker() {
                @Override
                public boolean shouldApply() {
                    // Checked by the workaround at run time. It applies while the React layer is
                    // missing or hidden, and stops applying while React Native is on screen.
                    return rnContainer == null || rnContainer.getVisibility() != View.VISIBLE;
                }
            });
        };

        // A view that is not attached to a window has no window token. The action is then posted,
        // and the View runs it once the view is attached.
        if (this.getWindowToken() == null) {
            this.post(applyAction);
        } else {
            applyAction.run();
        }

        // Set even when the action was only posted, so a second call cannot queue a second copy.
        appliedKeyboardWorkaround = true;
    }

    /**
     * Receives the result of the splash video that doInit starts when showSplash is set.
     */
    public interface OnOPVideoPlayListener {
        void onPlayComplete();

        void onPlayError();
    }

    private OnOPVideoPlayListener opListener;

    /**
     * Must be called before the splash finishes for the callbacks to reach this listener.
     */
    public void setOnOPVideoPlayListener(OnOPVideoPlayListener opListener) {
        this.opListener = opListener;
    }

    /**
     * Passed through to FlowGame's package-config query, which is responsible for calling finish.
     */
    public interface OnInitCallback {
        void finish();
    }

    public interface OnInitWithDataCallback {
        void finish(String jsServerUrls, String cdnUrls);
    }

    /**
     * Returns without calling the callback when the activity is null or finishing. An empty sdkUrl
     * keeps the FlowGame.SDK_URL already stored in that static field.
     */
    public void setQueryParams(Activity activity, String sdkUrl, String operator, String game, OnInitCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!sdkUrl.isEmpty()) {
            FlowGame.SDK_URL = sdkUrl;
        }

        FlowGame.queryPackageConfig(
                activity,
                operator,
                game,
                callback
        );
    }

    /**
     * 查询包配置（异步版本），支持多域名并发请求
     *
     * @param activity        Activity 上下文
     * @param sdkUrl          SDK URL (兜底地址)
     * @param enableUrlOverride 是否启用多域名覆盖
     * @param game            游戏 ID
     * @param operator        运营商
     * @param callback        回调接口
     */
    public void setQueryParamsPostAsync(Activity activity, String sdkUrl, boolean enableUrlOverride, String game, String operator, OnInitCallback callback) {
        android.util.Log.d("RootView", "开始设置多域名并发请求参数, enableUrlOverride=" + enableUrlOverride);

        // 强制跟随宿主 overRide 开关，避免沿用上一次初始化的状态
        DomainOverrideUtil.ENABLE = enableUrlOverride;

        // 仅在宿主显式开启多域名时，才用 domainList 对应时区的 SDK 列表覆盖；
        // 未开启时清空覆盖列表，让 FlowGame 兜底使用 SDK_URL。
        if (DomainOverrideUtil.ENABLE) {
            // The list is passed to FlowGame even when it is null or empty. The empty case is only
            // logged, and FlowGame then falls back to SDK_URL.
            ArrayList<String> overrideSdkUrlList = DomainOverrideUtil.getInstance().getDomainList().getSdkListByCurrentTimeZone();
            android.util.Log.d("RootView", "enableUrlOverride=true，从domainList.json获取到SDK URL列表大小: " + (overrideSdkUrlList != null ? overrideSdkUrlList.size() : 0));
            if (overrideSdkUrlList != null && !overrideSdkUrlList.isEmpty()) {
                for (int i = 0; i < overrideSdkUrlList.size(); i++) {
                    android.util.Log.d("RootView", "domainList url[" + i + "]: " + overrideSdkUrlList.get(i));
                }
            } else {
                android.util.Log.w("RootView", "enableUrlOverride=true 但 domainList.json sdk 列表为空，将兜底使用 SDK_URL");
            }
            FlowGame.setOverrideSdkUrlList(overrideSdkUrlList);
        } else {
            android.util.Log.d("RootView", "enableUrlOverride=false，不启用domainList覆盖列表，FlowGame 将兜底使用 SDK_URL");
            FlowGame.setOverrideSdkUrlList(null);
        }

        // 兜底 SDK_URL：为空时保持原值
        if (activity != null && !activity.isFinishing() && !sdkUrl.isEmpty()) {
            android.util.Log.d("RootView", "设置兜底 SDK_URL: " + sdkUrl);
            FlowGame.SDK_URL = sdkUrl;
        }

        // 收集设备信息
        String deviceInfo = PluginMgr.getInstance().onDeviceCallback.result();

        android.util.Log.d("RootView", "开始调用FlowGame.queryPackageConfigAsync, gameId=" + game);
        // 使用异步版本进行多域名并发请求
        FlowGame.queryPackageConfigAsync(
                activity,
                deviceInfo,
                game,  // SDK 游戏名
                operator,  // 运营商
                callback
        );
    }

    /**
     * Does nothing when the React layer does not exist; otherwise it delegates to it.
     */
    public void updateEquipment(){
        if(rnContainer!=null){
            rnContainer.updateEquipment();
        }
    }

    /**
     * Sets the same static override state as setQueryParamsPostAsync, then delegates. That state
     * stays set even if the delegate returns early because the activity is finishing.
     */
    public void setQueryParams(Activity activity, String sdkUrl, boolean enableUrlOverride, String operator, String game, OnInitCallback callback) {
        DomainOverrideUtil.ENABLE = enableUrlOverride;

        if (DomainOverrideUtil.ENABLE) {
            ArrayList<String> overrideSdkUrlList = DomainOverrideUtil.getInstance().getDomainList().getSdkListByCurrentTimeZone();
            android.util.Log.d("RootView", "setQueryParams(enableUrlOverride=true) domainList sdk size=" +
                    (overrideSdkUrlList != null ? overrideSdkUrlList.size() : 0));

            FlowGame.setOverrideSdkUrlList(overrideSdkUrlList);
        } else {
            // 不注入覆盖列表，FlowGame 兜底使用 SDK_URL
            android.util.Log.d("RootView", "setQueryParams(enableUrlOverride=false) 不注入domainList覆盖列表，兜底使用 SDK_URL");
            FlowGame.setOverrideSdkUrlList(null);
        }

        setQueryParams(activity, sdkUrl, operator, game, callback);
    }

    private void registerEmitter() {
        // All listeners here go on the static emitter shared by every RootView. destroy() removes
        // them together with the Core.emitter listeners registered at the end of this method.
        staticListeners.on(Data_loadGame.EVENT, new Emitter.Listener<Data_loadGame>() {
            @Override
            public void onEvent(String event, Data_loadGame data, Emitter emitter) {
                runOnUiThread(() -> {
                    SPUtil.getInstance(data.activity).putBoolean("userAgreementResult", true);
                    initEgret(data);
                });
            }
        });

        // System.exit sits in finally, so the process ends even if exitGame or finish throws. The
        // exception is only printed.
        staticListeners.on(Data_exitGame.EVENT, new Emitter.Listener<Data_exitGame>() {
            @Override
            public void onEvent(String event, Data_exitGame data, Emitter emitter) {
                runOnUiThread(() -> {
                    try {
                        if (egretView != null && egretView.nativeAndroid != null) {
                            egretView.nativeAndroid.exitGame();
                        }

                        if (data != null && data.activity != null && !data.activity.isFinishing()) {
                            data.activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        System.exit(0);
                    }
                });
            }
        });

        // Showing React Native detaches the warning unless it is pinned. Because rnContainer
        // becomes VISIBLE, the keyboard workaround's check also turns it off.
        staticListeners.on(Data_showReactView.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                if (RootView.this.rnContainer != null) {
                    runOnUiThread(() -> {
                        if (!r18VietnamAlwaysVisible) {
                            FloatView.detachWarning(false);
                        }

                        RootView.this.rnContainer.setVisibility(View.VISIBLE);
                    });
                }
            }
        });

        // Uses INVISIBLE, so the layer keeps its layout but stops drawing. Unless the warning is
        // pinned, it is attached to the payload's activity.
        staticListeners.on(Data_hideReactView.EVENT, new Emitter.Listener<Data_hideReactView>() {
            @Override
            public void onEvent(String event, Data_hideReactView data, Emitter emitter) {
                if (RootView.this.rnContainer != null) {
                    runOnUiThread(() -> {
                        RootView.this.rnContainer.setVisibility(View.INVISIBLE);
                        if (!r18VietnamAlwaysVisible) {
                            FloatView.attachWarning(data.activity);
                        }
                    });
                }
            }
        });

        staticListeners.on(Data_playVideo.EVENT, new Emitter.Listener<Data_playVideo>() {
            @Override
            public void onEvent(String event, Data_playVideo data, Emitter emitter) {
                // The path and the target tag go to initVideo, which does nothing for an empty
                // path or an unknown tag.
                runOnUiThread(() -> initVideo(data.path, data.attachContainer));
            }
        });

        // Removes every VideoView child from the tagged layer. It walks indices downward, so
        // removing a child never shifts children that have not been checked yet.
        staticListeners.on(Data_stopVideo.EVENT, new Emitter.Listener<Data_stopVideo>() {
            @Override
            public void onEvent(String event, Data_stopVideo data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(data.attachContainer)) {
                        ViewGroup fl = findViewWithTag(data.attachContainer);
                        if (fl != null) {
                            for (int i = fl.getChildCount(); i >= 0; i--) {
                                View child = fl.getChildAt(i);
                                if (child instanceof VideoView) {
                                    fl.removeView(child);
                                }
                            }
                        }
                    }
                });
            }
        });

        // Needs both a container tag and a path. The file path is resolved through FileUtil and
        // decoded into a bitmap that becomes the layer's background.
        staticListeners.on(Data_setBgImage.EVENT, new Emitter.Listener<Data_setBgImage>() {
            @Override
            public void onEvent(String event, Data_setBgImage data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(data.attachContainer) && !TextUtils.isEmpty(data.path)) {
                        ViewGroup fl = findViewWithTag(data.attachContainer);
                        if (fl != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.resolvePath(Core.getAppContext(), data.path));
                            fl.setBackground(new BitmapDrawable(getContext().getResources(), bitmap));
                        }
                    }
                });
            }
        });

        // Clears whatever background the tagged layer has, which includes the white fill initVideo
        // sets while a video plays.
        staticListeners.on(Data_clearBgImage.EVENT, new Emitter.Listener<Data_clearBgImage>() {
            @Override
            public void onEvent(String event, Data_clearBgImage data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(data.attachContainer)) {
                        ViewGroup fl = findViewWithTag(data.attachContainer);
                        if (fl != null) {
                            fl.setBackground(null);
                        }
                    }
                });
            }
        });

        // Calls destroy first, so this view's listeners are gone before the replacement Activity
        // starts.
        staticListeners.on(Data_restart.EVENT, new Emitter.Listener<Data_restart>() {
            @Override
            public void onEvent(String event, Data_restart data, Emitter emitter) {
                runOnUiThread(() -> {
                    destroy();

                    // Finishing the activity and starting the new one both happen only when a
                    // PackageManager is available.
                    PackageManager packageManager = data.activity.getPackageManager();
                    if (packageManager != null) {
                        data.activity.finish(); // 关闭当前Activity
                        Class<?> cls = data.activity.getClass();
                        if (!TextUtils.isEmpty(data.restartClass)) {
                            try {
                                // If the named class cannot be loaded (any Exception or Error),
                                // cls keeps the current activity's class and the same Activity is
                                // relaunched.
                                cls = Class.forName(data.restartClass);
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        }

                        Intent intent = new Intent(data.activity, cls);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除原有任务栈中的Activity
                        intent.putExtra("showSplash", false); // 跳过闪屏页
                        if (!TextUtils.isEmpty(data.gameId)) {
                            intent.putExtra("gameId", data.gameId);
                        }

                        // Start the restart intent, then turn off the transition animation, so the
                        // relaunch shows no animation.
                        safedk_Activity_startActivity(data.activity,intent);
                        data.activity.overridePendingTransition(0, 0);
                    }
                });
            }
        });

        // Only showFloatView attaches the float button. doInit only detaches and initialises it.
        staticListeners.on(Data_showFloatView.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                runOnUiThread(() -> {
                    FloatView.attach(topContainer);
                });
            }
        });

        staticListeners.on(Data_hideFloatView.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                runOnUiThread(() -> {
                    FloatView.detach(topContainer);
                });
            }
        });

        // React content is added only by the RootView whose context is the activity in the
        // payload. Other instances sharing the static emitter ignore the event.
        staticListeners.on(Data_initReact.EVENT, new Emitter.Listener<Data_initReact>() {
            @Override
            public void onEvent(String event, Data_initReact data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (RootView.this.rnContainer != null && isCurrentActivity(data.activity)) {
                        RootView.this.rnContainer.addReactView(data.err, data.res, data.fastestDomain, data.sdkApiFastestRspUrl, data.session0);
                    }
                });
            }
        });

        // Only shows the loading layer; its progress part is controlled separately by
        // showLoadingViewProgress.
        staticListeners.on(Data_showLoadingView.EVENT, new Emitter.Listener<Data_showLoadingView>() {
            @Override
            public void onEvent(String event, Data_showLoadingView data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // Hides the loading layer and, unless the warning is pinned, calls detachWarning(true). A
        // second listener for this same event, registered further down, hides the customer icon.
        staticListeners.on(Data_hideLoadingView.EVENT, new Emitter.Listener<Data_hideLoadingView>() {
            @Override
            public void onEvent(String event, Data_hideLoadingView data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView != null) {
                        loadView.setVisibility(INVISIBLE);
                        if (!r18VietnamAlwaysVisible) {
                            FloatView.detachWarning(true);
                        }
                    }
                });
            }
        });

        staticListeners.on(Data_updateProgressView.EVENT, new Emitter.Listener<Data_updateProgressView>() {
            @Override
            public void onEvent(String event, Data_updateProgressView data, Emitter emitter) {
                runOnUiThread(() -> {
                    // Progress updates are dropped when there is no loading layer or the payload's
                    // activity is gone or finishing.
                    if (loadView == null || data.activity == null || data.activity.isFinishing()) {
                        return;
                    }

                    loadView.setProgressAndTip(data.progress, data.desc);
                    loadView.setBtnFixLabel(data.repair);
                    // Once progress reaches 90 (for example 92), the warning is detached, unless
                    // it is pinned.
                    if (!r18VietnamAlwaysVisible && data.progress >= 90) {
                       FloatView.detachWarning(true);
                    }
                });
            }
        });

        staticListeners.on(Data_loadImage.EVENT, new Emitter.Listener<Data_loadImage>() {
            @Override
            public void onEvent(String event, Data_loadImage data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView == null || data.activity == null || data.activity.isFinishing()) {
                        return;
                    }

                    // resId 0 means the best image is picked again, and the listener stays
                    // registered. Any other resId sets that resource and removes the listener from
                    // the static emitter, so this view ignores later loadImage events.
                    if (data.resId == 0) {
                        loadView.setLoadingBg(LoadImage.getBestLoadImage(data.activity));
                    } else {
                        RootView.emitter.off(Data_loadImage.EVENT, this);
                        loadView.setLoadingBg(data.resId);
                    }
                });
            }
        });

        staticListeners.on(Data_updateBundleProgress.EVENT, new Emitter.Listener<Data_updateBundleProgress>() {
            @Override
            public void onEvent(String event, Data_updateBundleProgress data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (loadView == null || data.activity == null || data.activity.isFinishing()) {
                        return;
                    }

                    // Maps bundle progress onto the loading bar: download covers 10 to 20 and any
                    // other type covers 20 to 30.
                    try {
                        if ("download".equals(data.progressInfo.type)) {
                            if (data.progressInfo.complete) {
                                // A finished download shows 30 - 10 = 20, which is where the other
                                // stage starts.
                                loadView.setProgressAndTip(30 - 10, "");
                            } else {
                                // Worked example: cur 50 of max 100 gives 0.5 * 8 = 4.0, cast to
                                // 4, so the bar shows 10 + 4 + 1 = 15. At cur == max it shows 19,
                                // one below the completed value of 20.
                                loadView.setProgressAndTip(10 + (int) ((data.progressInfo.cur * 1.0f / data.progressInfo.max) * 8.0f) + 1, "");
                            }
                        } else {
                            if (data.progressInfo.complete) {
                                loadView.setProgressAndTip(30, "");
                            } else {
                                // Same scale, moved up by ten. For example, cur 25 of max 100
                                // gives 20 + 2 + 1 = 23, and completion gives 30.
                                loadView.setProgressAndTip(20 + (int) ((data.progressInfo.cur * 1.0f / data.progressInfo.max) * 8.0f) + 1, "");
                            }
                        }
                    } catch (Exception | Error e)  {
                        e.printStackTrace();
                    }

                });
            }
        });

        staticListeners.on(Data_showR18Float.EVENT, new Emitter.Listener<Data_showR18Float>() {
            @Override
            public void onEvent(String event, Data_showR18Float data, Emitter emitter) {
                runOnUiThread(() -> {
                    // A pinned warning goes into topContainer; otherwise it attaches to the
                    // payload's activity. The listener then removes itself, so only the first
                    // showR18Float event has any effect on this view.
                    FloatView.initR18Warning(data.activity, data.res);
                    if (r18VietnamAlwaysVisible) {
                        FloatView.attachWarning(topContainer);
                    } else {
                        FloatView.attachWarning(data.activity);
                    }

                    RootView.emitter.off(Data_showR18Float.EVENT, this);
                });
            }
        });

        // Runs on the emitting thread, because it only stores values: the language for
        // conversation, and the CDN list, which CdnUrlCacheHelper saves with the application
        // context.
        staticListeners.on(Data_ConfigData.EVENT, new Emitter.Listener<Data_ConfigData>() {
            @Override
            public void onEvent(String name, Data_ConfigData data, Emitter emitter) {

                customerLang = data.customerLang;
                CdnUrlCacheHelper.saveCdnList(getContext().getApplicationContext(), data.cdnList);
            }
        });

        // Second listener for hideLoadingView; both listeners run for each event. This one is not
        // moved to the UI thread before it hides the customer icon.
        staticListeners.on(Data_hideLoadingView.EVENT, new Emitter.Listener<Data_hideLoadingView>() {
            @Override
            public void onEvent(String name, Data_hideLoadingView data, Emitter emitter) {
                LogControl.i(LogControl.TAG_PROCESS, "【closeloading】");
                if (customImageView != null) {
                    customImageView.setVisibility(View.GONE);
                }
            }
        });

        // The progress part and the customer icon are shown together. The hide handler below hides
        // both again.
        staticListeners.on(Data_showLoadingViewProgress.EVENT, new Emitter.Listener<Data_showLoadingViewProgress>() {
            @Override
            public void onEvent(String name, Data_showLoadingViewProgress data, Emitter emitter) {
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
            public void onEvent(String name, Data_hideLoadingViewProgress data, Emitter emitter) {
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

        // These go on Core.emitter, not on the static emitter, so staticListeners does not track
        // them. destroy removes each one by reference. Each of them acts only when
        // isCurrentActivity matches.
        Core.emitter.on(Core.ON_BACK, this.onBackListener);
        Core.emitter.on(Core.ON_PAUSE, this.onPauseListener);
        Core.emitter.on(Core.ON_RESUME, this.onResumeListener);
        Core.emitter.on(Core.ON_DESTROY, this.onDestroyListener);
        Core.emitter.on(Core.ON_NEW_INTENT, this.onNewIntentListener);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, this.onActivityResultListener);
    }

    /**
     * Each call builds a new EgretView and puts it in egretContainer in place of the previous one.
     * Bridge listeners are attached before boot, so they are ready when the engine starts.
     */
    private void initEgret(Data_loadGame data) {
        this.egretView = new EgretView(data.activity, data.activity);
        this.egretContainer.removeAllViews();
        this.egretContainer.addView(this.egretView);
        // The game content JSON gives the boot configuration. Its config.isShowGameLog also
        // controls the LOG interface below.
        EgretView.Content content = JsonUtil.fromJson(data.content, EgretView.Content.class);
        this.egretView.addEgretJsBridgeListener("J2N", new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
            @Override
            public void onEvent(String event, EgretView.EventData_ON_EGRET_JS_BRIDGE data, Emitter emitter) {
                if(channelEgret != null && data != null && data.message != null){
                    // A J2N message that contains the quoted word doJsReady marks the channel
                    // JS-ready. This needs channelEgret, which is assigned at the end of
                    // initEgret.
                    if(data.message.contains("\"doJsReady\"")) {
                        LogControl.i(LogControl.TAG_PROCESS,"【doJsReady】");
                        channelEgret.setJsReady(true);
                    }
                }

                // Every J2N message, including doJsReady, is re-emitted on the static emitter with
                // the bridge event payload.
                RootView.emitter.emit(Data_egretToNative.EVENT, data);
            }
        });

        // Registered once per RootView. It reads the egretView field when each message arrives, so
        // after a reload, React messages reach the newest game view. Empty or null messages are
        // dropped.
        if (rnToEgretListener == null) staticListeners.on(Data_rnToNative.EVENT, rnToEgretListener = new Emitter.Listener<Data_rnToNative>() {
            @Override
            public void onEvent(String event, Data_rnToNative data, Emitter emitter) {
                runOnUiThread(() -> {
                    if (TextUtils.isEmpty(data.message)) {
                        return;
                    }

                    egretView.sendToEgretJs("N2J", data.message);
                });
            }
        });

        this.egretView.nativeAndroid.setExternalInterface("LOG", (decodeUrlMessage) -> {
            // Log lines from the game are re-emitted as egretLog only when isShowGameLog is
            // Boolean.TRUE. A missing config or flag mutes them.
            if (content.config != null && content.config.isShowGameLog != null && content.config.isShowGameLog) {
                emitter.emit(Data_egretLog.EVENT, decodeUrlMessage);
            }
        });

        // This listener and the five below it re-emit the EgretView's own events on the static
        // emitter under the same keys, so outside code only needs RootView.emitter. The last two
        // pass no payload.
        this.egretView.emitter.on(EgretView.ON_EGRET_JS_BRIDGE, new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
            @Override
            public void onEvent(String event, EgretView.EventData_ON_EGRET_JS_BRIDGE data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_JS_BRIDGE, data);
            }
        });

        this.egretView.emitter.on(EgretView.ON_EGRET_JS_ERROR, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_JS_ERROR, data);
            }
        });

        this.egretView.emitter.on(EgretView.ON_EGRET_STATE, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_STATE, data);
            }
        });

        this.egretView.emitter.on(EgretView.ON_EGRET_ERROR, new Emitter.Listener<String>() {
            @Override
            public void onEvent(String event, String data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_EGRET_ERROR, data);
            }
        });

        this.egretView.emitter.on(EgretView.ON_OPENGL_ES20_NOT_SUPPORTED, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_OPENGL_ES20_NOT_SUPPORTED);
            }
        });

        this.egretView.emitter.on(EgretView.ON_INITIALIZE_FAILED, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                RootView.emitter.emit(EgretView.ON_INITIALIZE_FAILED);
            }
        });

        // The channel is created after boot and starts as not ready. A later doJsReady message on
        // J2N sets it to ready. Until this line runs, channelEgret still points at the previous
        // channel, or is null on the first load.
        this.egretView.boot(content);
        this.channelEgret = new Channel_egret(this.egretView.nativeAndroid);
        this.channelEgret.setJsReady(false);
        JsWrapper.getInstance().channelMgr.register(channelEgret);
    }

    private void initVideo(String path, String attachContainer) {
        // Nothing happens for an empty path or a tag that matches no view.
        if (!TextUtils.isEmpty(path)) {
            ViewGroup container = findViewWithTag(attachContainer);
            if (container != null) {
                // The container shows white while the video plays, and onPlayFinish sets it back
                // to transparent.
                container.setBackgroundColor(this.getResources().getColor(R.color.plugin_modo_white));

                VideoView videoView = new VideoView(this.getContext());
                // This exact string selects the built-in default video. Any other path is resolved
                // through FileUtil.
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

                    // Playback completion and playback error both lead here: the container gets
                    // its transparent background back and loses this VideoView.
                    private void onPlayFinish() {
                        container.setBackgroundColor(getResources().getColor(R.color.plugin_trans_background));
                        container.removeView(videoView);
                    }
                });

                // Playback is started first, and then the VideoView is added full-size to the
                // container.
                videoView.start();
                container.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Returns null before the first loadGame. After that it returns the native handle of the
     * current game view.
     */
    public EgretNativeAndroid getEgretNative() {
        if (this.egretView != null) {
            return this.egretView.nativeAndroid;
        }

        return null;
    }

    /**
     * Runs at most once per instance because of isDestroy. Listeners on the static emitter are
     * removed last, through staticListeners.
     */
    private void destroy() {
        if (this.isDestroy) {
            return;
        }

        this.isDestroy = true;

        FloatView.detach(this.topContainer);
        FloatView.detachWarning(!r18VietnamAlwaysVisible);

        if (this.rnContainer != null) {
            this.rnContainer.removeReactView();
        }

        if (this.egretView != null) {
            // Clears the game view's own emitter, which cuts off the re-emitting listeners that
            // initEgret set up.
            this.egretView.emitter.offAll();
        }

        // 这些监听注册在 Core.emitter 上，需从 Core.emitter 注销

        Core.emitter.off(Core.ON_BACK, this.onBackListener);
        Core.emitter.off(Core.ON_PAUSE, this.onPauseListener);
        Core.emitter.off(Core.ON_RESUME, this.onResumeListener);
        Core.emitter.off(Core.ON_DESTROY, this.onDestroyListener);
        Core.emitter.off(Core.ON_NEW_INTENT, this.onNewIntentListener);
        Core.emitter.off(ActivityEvent.Data_onActivityResult.EVENT, this.onActivityResultListener);

        this.staticListeners.offAll();
    }

    /**
     * Compares by reference, so a RootView ignores lifecycle and initReact events that carry a
     * different Activity.
     */
    private boolean isCurrentActivity(Activity activity) {
        return this.getContext() instanceof Activity && (Activity) this.getContext() == activity;
    }

    /**
     * Back goes to React Native while its layer is visible. Otherwise it goes to a booted game as
     * JSON on N2J, for example {"event":"modoOnEvent","data":{"status":"1","event":"btnBack"}};
     * key order inside data follows HashMap iteration. If neither case applies, the back press
     * does nothing here.
     */
    private Emitter.Listener<Activity> onBackListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity data, Emitter emitter) {
            if (isCurrentActivity(data)) {
                if (rnContainer != null && rnContainer.getVisibility() == View.VISIBLE) {
                    rnContainer.onBackPressed();
                } else if (egretView != null && egretView.isBooted) {
                    if (gson == null) {
                        gson = new Gson();
                    }

                    Data_back data_back = new Data_back();
                    data_back.event = "modoOnEvent";

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("status","1");
                    map.put("event","btnBack");
                    data_back.data = map;

                    egretView.sendToEgretJs("N2J", gson.toJson(data_back));
                }
            }
        }
    };

    /**
     * Passes the owning Activity's pause on to the React layer.
     */
    private Emitter.Listener<Activity> onPauseListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity data, Emitter emitter) {
            if(isCurrentActivity(data)) {
                RootView.this.rnContainer.onPause();
            }
        }
    };

    /**
     * Passes the owning Activity's resume on to the React layer.
     */
    private Emitter.Listener<Activity> onResumeListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity data, Emitter emitter) {
            if(isCurrentActivity(data)) {
                RootView.this.rnContainer.onResume();
            }
        }
    };

    /**
     * The owning Activity's destroy tears down this view and all its listeners.
     */
    private Emitter.Listener<Activity> onDestroyListener = new Emitter.Listener<Activity>() {
        @Override
        public void onEvent(String event, Activity data, Emitter emitter) {
            if(isCurrentActivity(data)) {
                RootView.this.destroy();
            }
        }
    };

    /**
     * Passes the new intent of the owning Activity to the React layer.
     */
    private Emitter.Listener<Core.Data_new_intent> onNewIntentListener = new Emitter.Listener<Core.Data_new_intent>() {
        @Override
        public void onEvent(String event, Core.Data_new_intent data, Emitter emitter) {
            if(isCurrentActivity(data.activity)) {
                RootView.this.rnContainer.onNewIntent(data.intent);
            }
        }
    };

    /**
     * Passes activity results of the owning Activity to the React layer.
     */
    private Emitter.Listener<ActivityEvent.Data_onActivityResult> onActivityResultListener = new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
        @Override
        public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
            if(isCurrentActivity(data.activity)) {
                RootView.this.rnContainer.onActivityResult(data);
            }
        }
    };

    /**
     * Activity.runOnUiThread runs the task immediately when already on the UI thread; otherwise it
     * posts it. A null task is skipped.
     */
    private void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            ((Activity) this.getContext()).runOnUiThread(runnable);
        }
    }

    /**
     * Registered with JsWrapper's channel manager in initEgret. Its JS-ready flag is set by the
     * J2N listener.
     */
    private Channel_egret channelEgret;

    /**
     * Shared by every RootView and by outside code. The EVENT strings of the nested Data_* classes
     * are its event keys.
     */
    public static Emitter emitter = new Emitter();

    /**
     * The activity fields in these payloads are transient, so Gson leaves them out when a payload
     * is serialized.
     */
    public static class Data_loadGame {

        public static String EVENT = "loadGame";

        public transient Activity activity;

        public String content;

        public Data_loadGame(Activity activity, String content) {
            this.activity = activity;
            this.content = content;
        }
    }

    public static class Data_exitGame {

        public static String EVENT = "exitGame";

        public transient Activity activity;

        public Data_exitGame(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_showReactView {

        public static String EVENT = "showReactView";

        public transient Activity activity;

        public Data_showReactView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_hideReactView {

        public static String EVENT = "hideReactView";

        public transient Activity activity;

        public Data_hideReactView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_showLoadingView {

        public static String EVENT = "showLoadingView";

        public transient Activity activity;

        public Data_showLoadingView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_hideLoadingView {

        public static String EVENT = "hideLoadingView";

        public transient Activity activity;

        public Data_hideLoadingView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_showLoadingViewProgress {

        public static String EVENT = "showLoadingViewProgress";

        public transient Activity activity;

        public Data_showLoadingViewProgress(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_hideLoadingViewProgress {

        public static String EVENT = "hideLoadingViewProgress";

        public transient Activity activity;

        public Data_hideLoadingViewProgress(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_updateProgressView {

        public static String EVENT = "updateProgressView";

        public transient Activity activity;
        public int progress;
        public String desc;
        public String repair;

        public Data_updateProgressView(Activity activity, int progress, String desc,String repair) {
            this.activity = activity;
            this.progress = progress;
            this.desc = desc;
            this.repair = repair;
        }
    }

    /**
     * resId left at 0 asks the handler to pick the best load image again. A non-zero resource ends
     * this view's loadImage handling after it is applied.
     */
    public static class Data_loadImage {

        public static String EVENT = "loadImage";

        public transient Activity activity;
        public int resId = 0;

        public Data_loadImage(Activity activity) {
            this.activity = activity;
        }

        public Data_loadImage(Activity activity, int resId) {
            this.activity = activity;
            this.resId = resId;
        }
    }

    /**
     * progressInfo.type "download" maps to 10–20 on the loading bar; any other type maps to 20–30.
     */
    public static class Data_updateBundleProgress {

        public static String EVENT = "updateBundleProgress";

        public transient Activity activity;
        public ProgressInfo progressInfo;

        public Data_updateBundleProgress(Activity activity, ProgressInfo progressInfo) {
            this.activity = activity;
            this.progressInfo = progressInfo;
        }
    }

    /**
     * attachContainer is one of the layer tags: background, egret, loading, rn or top.
     */
    public static class Data_playVideo {

        public static String EVENT = "playVideo";

        public transient Activity activity;
        public String path;
        public String attachContainer;

        public Data_playVideo(Activity activity, String path, String attachContainer) {
            this.activity = activity;
            this.path = path;
            this.attachContainer = attachContainer;
        }
    }

    public static class Data_stopVideo {

        public static String EVENT = "stopVideo";

        public transient Activity activity;
        public String attachContainer;

        public Data_stopVideo(Activity activity, String attachContainer) {
            this.activity = activity;
            this.attachContainer = attachContainer;
        }
    }

    public static class Data_setBgImage {

        public static String EVENT = "setBgImage";

        public transient Activity activity;
        public String path;
        public String attachContainer;

        public Data_setBgImage(Activity activity, String path, String attachContainer) {
            this.activity = activity;
            this.path = path;
            this.attachContainer = attachContainer;
        }
    }

    public static class Data_clearBgImage {

        public static String EVENT = "clearBgImage";

        public transient Activity activity;
        public String attachContainer;

        public Data_clearBgImage(Activity activity, String attachContainer) {
            this.activity = activity;
            this.attachContainer = attachContainer;
        }
    }

    public static class Data_showFloatView {

        public static String EVENT = "showFloatView";

        public transient Activity activity;

        public Data_showFloatView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_hideFloatView {

        public static String EVENT = "hideFloatView";

        public transient Activity activity;

        public Data_hideFloatView(Activity activity) {
            this.activity = activity;
        }
    }


    /**
     * Only a key. The LOG interface emits the decoded log text as the payload.
     */
    public static class Data_egretLog {

        public static String EVENT = "egretLog";

    }

    /**
     * The J2N listener in initEgret emits under this key with an
     * EgretView.EventData_ON_EGRET_JS_BRIDGE payload.
     */
    public static class Data_egretToNative {

        public static String EVENT = "egretToNative";

        public transient Activity activity;
        public String message;

        public Data_egretToNative(Activity activity, String message) {
            this.activity = activity;
            this.message = message;
        }
    }

    public static class Data_cocosToNative {

        public static String EVENT = "cocosToNative";

        public transient Activity activity;
        public String message;

        public Data_cocosToNative(Activity activity, String message) {
            this.activity = activity;
            this.message = message;
        }
    }

    /**
     * Its message is sent unchanged to the current game view on N2J. Empty messages are ignored.
     */
    public static class Data_rnToNative {

        public static String EVENT = "rnToNative";

        public transient Activity activity;
        public String message;

        public Data_rnToNative(Activity activity, String message) {
            this.activity = activity;
            this.message = message;
        }
    }

    /**
     * The shorter constructors leave fastestDomain and sdkApiFastestRspUrl as empty strings. The
     * handler passes all five fields to addReactView.
     */
    public static class Data_initReact {

        public static String EVENT = "initReact";

        public transient Activity activity;
        public String err;
        public String res;
        public String fastestDomain = "";
        public String sdkApiFastestRspUrl = "";  // SDK API 最快响应的域名
        public String session0;

        public Data_initReact(Activity activity, String err, String res, String session0) {
            this.activity = activity;
            this.err = err;
            this.res = res;
            this.session0 = session0;
        }
        public Data_initReact(Activity activity, String err, String res, String fastestDomain,String session0) {
            this.activity = activity;
            this.err = err;
            this.res = res;
            this.fastestDomain = fastestDomain;
            this.session0 = session0;
        }

        public Data_initReact(Activity activity, String err, String res, String fastestDomain, String sdkApiFastestRspUrl, String session0) {
            this.activity = activity;
            this.err = err;
            this.res = res;
            this.fastestDomain = fastestDomain;
            this.sdkApiFastestRspUrl = sdkApiFastestRspUrl;
            this.session0 = session0;
        }
    }

    public static class Data_clickFixButton {

        public static String EVENT = "clickFixButton";

        public transient Activity activity;

        public Data_clickFixButton(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * The float click in doInit emits this key with no payload object.
     */
    public static class Data_clickFloatView {

        public static String EVENT = "clickFloatView";

        public transient Activity activity;

        public Data_clickFloatView(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_querySdkMaintenance {

        public static String EVENT = "querySdkMaintenance";

        public transient Activity activity;

        public Data_querySdkMaintenance(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_queryError {

        public static String EVENT = "queryError";

        public transient Activity activity;

        public Data_queryError(Activity activity) {
            this.activity = activity;
        }
    }

    public static class Data_querySuccess {
        public static String EVENT = "querySuccess";
        public transient Activity activity;

        public String err;
        public String res;

        public Data_querySuccess(Activity activity, String err, String res) {
            this.activity = activity;
            this.err = err;
            this.res = res;
        }
    }

    public static class Data_refreshLoadingTips {
        public static String EVENT = "refreshLoadingTips";
        public transient Activity activity;

        public String langCode;

        public Data_refreshLoadingTips(Activity activity, String langCode){
            this.activity = activity;
            this.langCode = langCode;
        }
    }

    /**
     * cdnList is saved by CdnUrlCacheHelper and customerLang is kept for conversation.
     */
    public static class Data_ConfigData{

        public static String EVENT = "configData";
        public transient Activity activity;
        public String customerLang;
        public String[] cdnList;

        public Data_ConfigData(Activity activity, String customerLang, String[] cdnList) {
            this.activity = activity;
            this.customerLang = customerLang;
            this.cdnList = cdnList;
        }
    }

    /**
     * restartClass names the Activity to start. If it is empty or cannot be loaded, the current
     * Activity's class is started again.
     */
    public static class Data_restart {

        public static String EVENT = "restart";

        public transient Activity activity;
        public String restartClass;
        public String gameId;
        public boolean onlyRestartNet;

        public Data_restart(Activity activity, String restartClass, String gameId) {
            this.activity = activity;
            this.restartClass = restartClass;
            this.gameId = gameId;
        }

        public Data_restart(Activity activity, String restartClass, String gameId, boolean onlyRestartNet) {
            this.activity = activity;
            this.restartClass = restartClass;
            this.gameId = gameId;
            this.onlyRestartNet = onlyRestartNet;
        }
    }

    public static class Data_back {
        public String event;// modoOnEvent
        public Object data;// {status: "1", event: "btnBack"}
    }

    /**
     * res is passed to FloatView.initR18Warning the first time the event reaches a view.
     */
    public static class Data_showR18Float {

        public static String EVENT = "showR18Float";

        public transient Activity activity;
        public int res;

        public Data_showR18Float(Activity activity, int res) {
            this.activity = activity;
            this.res = res;
        }
    }

    public static class Data_AppAuthWeb {

        public static String EVENT = "appAuthWeb";
        public AutoUrlInfo data;

        public Data_AppAuthWeb(AutoUrlInfo data) {
            this.data = data;
        }

        /**
         * Non-static inner class. Its fields are package-private, and getUrl is the only accessor.
         */
        public class AutoUrlInfo {
            String browserName;
            String url;

            public String getUrl() {
                return url;
            }
        }
    }

    public static class Data_AppAuthWeb_cocos {

        public static String EVENT = "appAuthWebCocos";
        public AutoUrlInfo data;

        public Data_AppAuthWeb_cocos(AutoUrlInfo data) {
            this.data = data;
        }

        public class AutoUrlInfo {
            String browserName;
            String url;

            public String getUrl() {
                return url;
            }
        }
    }

    /**
     * Logs a fixed trace line, then starts the activity. A null intent returns without starting
     * anything.
     */
    static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if(intent==null){
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * 跳转到客服页面
     */
    protected void conversation(Activity activity, Bundle args, String customerLang) {
        String trueGameId;
        // A stored game_id wins, for example 1024 becomes "1024". The default -1 turns into "-1",
        // and only then does the args gameId take its place.
        String gameId = SPUtil.getInstance(activity).getInt("game_id", -1) + "";
        if ("-1".equals(gameId)) {
            gameId = args.getString("gameId");
        }
        trueGameId = gameId;

        String packageVersion = "";
        if (args != null) {
            packageVersion = args.getString("versionName");
        }

        String appName = "";
        if (args != null) {
            appName = args.getString("appName");
        }

        ConversationBean bean = new ConversationBean();
        GameUserBean gameUser = new GameUserBean();
        gameUser.setGameId(trueGameId);
        // Uses the configData language when one has arrived, otherwise the device default.
        if (TextUtils.isEmpty(this.customerLang)) {
            gameUser.setLanguage(DeviceUtil.getDefaultLang(activity));
        } else {
            gameUser.setLanguage(this.customerLang);
        }
        bean.setGameUser(gameUser);
        GameUserRoleBean roleBean = new GameUserRoleBean();
        roleBean.setGameId(trueGameId);
        roleBean.setGameName(appName);
        bean.setGameUserRole(roleBean);
        ExtraBean extraBean = new ExtraBean();
        extraBean.setPackageId(activity.getPackageName());
        extraBean.setPackageVersion(packageVersion);
        extraBean.setDeviceId(DeviceUtil.getDeviceId(activity));
        extraBean.setDeviceName(DeviceUtil.getPhoneBrandModel());
        extraBean.setMemoryState(DeviceUtil.getDeviceRam(activity));
        extraBean.setNetworkType(DeviceUtil.getDeviceNetworkType(activity));
        extraBean.setPhoneSystemLang(DeviceUtil.getSysLanguage2(activity));
        extraBean.setPhoneSystemVersion(DeviceUtil.getBuildVersion());
        bean.setExtra(extraBean);
        bean.setIsH5(0);
        Gson gson = new Gson();
        String userData = gson.toJson(bean);

        Log.i(TAG, "客服 data --> " + userData);

        try {
            // UTF-8 is a charset every Java platform must support, so the encoded JSON always
            // replaces the raw JSON here.
            userData = URLEncoder.encode(userData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "[userLanguage] --> " + customerLang);

        // The page language comes from the parameter (the host's userLanguage), not from the field
        // used inside the JSON.
        DeviceUtil.openFastConversationUrl(activity, userData, getCustomerLang(activity, customerLang));
    }

    private String getCustomerLang(Activity activity, String customerLang) {
        // Empty or null falls back to the device default language.
        if (TextUtils.isEmpty(customerLang)) {
            return DeviceUtil.getDefaultLang(activity);
        }
        return customerLang;
    }
}
