/*
 * Runs the whole game client: it waits for ad-SDK consent and runtime permissions, fetches the
 * package configuration from the server, runs an optional React Native bundle update and login,
 * then starts the Egret native engine from either an unzipped local build or the remote game URL.
 * JConnectN is the bridge to the game's JavaScript, and the callback object installed by
 * setJCNCallback routes each game request (login, pay, share, ads, videos, agreements, push
 * badges) to SDK helpers and answers through JConnectN. Startup passes through init, requestData,
 * queryPackageConfig, handleSuccess, updateRn, loginRN and loginByAppId, and the engine starts in
 * loadGameResFinish once both the app login and the game unzip have finished, meeting through
 * static flags. EventBus messages and two Handlers carry requests such as re-login, restart, cache
 * clearing and billing queries. The appStartTrack map is shared by these steps and is re-sent with
 * a new step label and index as startup advances.
 */
package com.zaltebex.xtlq.gf.android;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.alibaba.fastjson.JSON;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.applinks.AppLinkData;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorriria.view.floatingview.FloatingMagnetView;
import com.lorriria.view.floatingview.FloatingView;
import com.lorriria.view.floatingview.MagnetViewListener;
import com.lorriria.driverlibrary.ExecutorMgr;
import com.lorriria.driverlibrary.JConnectN;
import com.lorriria.driverlibrary.UnZipUtil;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.EvaluateScoreBean;
import com.lorriria.driverlibrary.bean.FirebaseBean;
import com.lorriria.driverlibrary.bean.ModoEnterFanPageBean;
import com.lorriria.driverlibrary.bean.ModoEquipmentInfoBean;
import com.lorriria.driverlibrary.bean.ModoPlayGameVideoBean;
import com.lorriria.driverlibrary.bean.ModoSetAdjustBean;
import com.lorriria.driverlibrary.bean.NativeConfigBean;
import com.lorriria.driverlibrary.bean.PushRedDotBean;
import com.lorriria.driverlibrary.bean.ReloadGameBean;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.bean.newbean.QueryPackageBean;
import com.lorriria.driverlibrary.emitter.Emitter;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.BestCDNUtil;
import com.lorriria.driverlibrary.util.CommonUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.util.DeviceUtil;
import com.lorriria.driverlibrary.util.FileUtil;
import com.lorriria.driverlibrary.util.ImageDownloader;
import com.lorriria.driverlibrary.util.LanguageUtil;
import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.driverlibrary.util.Md5Util;
import com.lorriria.driverlibrary.util.ToastUtil;
import com.lorriria.driverlibrary.view.MainView;
import com.lorriria.driverlibrary.widget.MaterialDialog;
import com.lorriria.sdk.AndroidBug5497Workaround;
import com.lorriria.sdk.activity.ModoAuthActivity;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.activity.ModoReactCacheProtocolActivity;
import com.lorriria.sdk.activity.ModoReactErrorToastActivity;
import com.lorriria.sdk.activity.ModoReactPersonInfoActivity;
import com.lorriria.sdk.activity.ModoReactPolicyActivity;
import com.lorriria.sdk.activity.ModoReactPopupActivity;
import com.lorriria.sdk.activity.ModoReactPushAuthActivity;
import com.lorriria.sdk.activity.ModoReactUpdateActivity;
import com.lorriria.sdk.activity.PolicyActivity;
import com.lorriria.sdk.activity.ScoreActivity;
import com.lorriria.util.bean.ConversationBean;
import com.lorriria.sdk.bean.EvaluateBean;
import com.lorriria.util.bean.ExtraBean;
import com.lorriria.util.bean.GameUserBean;
import com.lorriria.util.bean.GameUserRoleBean;
import com.lorriria.sdk.bean.MaintennaceBaan;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.SaveLoginBean;
import com.lorriria.sdk.bean.TokenCheckModel;
import com.lorriria.sdk.bean.UpdateTaskBean;
import com.lorriria.sdk.birepost.BiReport;
import com.lorriria.sdk.birepost.ReportHelper;
import com.lorriria.sdk.codepush.RnCodePush;
import com.lorriria.sdk.codepush.bean.UpdateBundleBean;
import com.lorriria.sdk.codepush.core.Msg;
import com.lorriria.sdk.codepush.other.ProgressInfo;
import com.lorriria.sdk.contents.EventBusContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.lorriria.sdk.postLog.OtherMessageBean;
import com.lorriria.sdk.postLog.PostLogUtil;
import com.lorriria.sdk.presenter.FbBindPresenter;
import com.lorriria.sdk.push.FCMBadgeUtil;
import com.lorriria.sdk.push.FCMNoticeUtil;
import com.lorriria.sdk.push.FCMPushManager;
import com.lorriria.sdk.util.LoadingUtil;
import com.lorriria.sdk.util.PhoneUtils;
import com.lorriria.util.SPUtil;
import com.lorriria.sdk.util.SaveLoginUtil;
import com.zaltebex.xtlq.gf.android.adjust.AdjustUtil;
import com.zaltebex.xtlq.gf.android.crash.CrashHandler;
import com.zaltebex.xtlq.gf.android.flow.DialogReact;
import com.zaltebex.xtlq.gf.android.flow.FlowMgr;
import com.zaltebex.xtlq.gf.android.flow.ReactCacheProtocol;
import com.zaltebex.xtlq.gf.android.http.BaseHttp;
import com.zaltebex.xtlq.gf.android.http.InitHttp;
import com.zaltebex.xtlq.gf.android.logcat.LogWebsocketService;
import com.zaltebex.xtlq.gf.android.playvideo.FBVideo;
import com.zaltebex.xtlq.gf.android.playvideo.GoogleVideo;
import com.zaltebex.xtlq.gf.android.playvideo.MaxAd;
import com.zaltebex.xtlq.gf.android.utils.BitMapUtil;
import com.zaltebex.xtlq.gf.android.utils.CheckVersionUtil;
import com.zaltebex.xtlq.gf.android.utils.GooglePayUtil;
import com.zaltebex.xtlq.gf.android.utils.NetworkUtil;
import com.zaltebex.xtlq.gf.android.utils.SavePhotoUtil;
import com.zaltebex.xtlq.gf.android.utils.SdkMaintenanceDialog;
import com.zaltebex.xtlq.gf.android.utils.StringToBitMap;
import com.zaltebex.xtlq.gf.android.utils.ViewUtil;
import com.unity3d.ads.metadata.MetaData;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends CheckPermissionsActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity
{
    /**
     * Intent extra keys read by getDeepLinkData together with INTENT_TARGET_URL.
     */
    public static final String INTENT_DEEP_LINK = "deeplink";
    public static final String INTENT_TARGET_URL = "targetUrl";
    /**
     * Limit on distinct engine error messages kept in mEgretErrorList; when the list reaches this
     * size it is cleared, so a message already posted can be posted again afterwards.
     */
    private static final int MAX_ERROR_CACHE_COUNT = 50;
    private final String TAG = "nvshen_MainActivity";
    /**
     * what codes handled by mHandler. onEvenMainThread has its own switch over EventBus messages,
     * where FINISH_APP, DELAY_TIME and MODO_LOGIN mean full exit, restart and immediate re-login
     * rather than the Handler meanings.
     */
    private final int SHOW = 8, DISMISS = 9;//加载动画的开关
    private final int FINISH_APP = 4;
    /**
     * what code for the loading-timeout message: startReportDelay sends it delayed,
     * shopReportDelay removes it, and if it fires first mHandler marks the load as failing.
     */
    private final int REPORT_DELAY_TIME = 40961;
    private final int DELAY_TIME = 6;
    /**
     * Milliseconds that reLogin, onNewIntent and later JavaScript login requests wait before
     * modoLogin runs again through mHandler.
     */
    private final long DELAY_LOGIN_TIME = 200;
    private JConnectN mJConnectN;
    /**
     * mLoginConnnectionBean holds the pending JavaScript login request so reLogin and onNewIntent
     * can replay it, and mLogin clears it; mPayConnectionBean is kept until a billing error is
     * reported; mShareConnnectionBean receives every share result callback.
     */
    private ConnectionBean mLoginConnnectionBean, mPayConnectionBean, mShareConnnectionBean;
    private static final int MODO_LOGIN = 7;
    private EgretNativeAndroid nativeAndroid;
    private Context mContext;
    private Userinfo mUserinfo;
    /**
     * Replaced in init with CommonUtil.getLocale; only logged in the shown code.
     */
    int locale = 1;
    private MainView mMainView;
    private RelativeLayout loading_pb, rl_content;
    /**
     * Starts true and is changed by the permission callbacks in requesPermission; handleSuccess
     * passes it to JConnectN and error diagnostics include it.
     */
    private boolean isHaveWriteExtPermisson = true;
    /**
     * Guard that makes modoLogin a no-op once it has run; reLogin, onNewIntent, the MODO_LOGIN
     * EventBus case and the RN login success and fail callbacks reset it before a replay.
     */
    private boolean mIsLogin = false;
    private final String LOCAL_USER = "local_user";
    private final String QUERY_MESSAGE_SWITCH = "query_message_switch";
    /**
     * Shared tracking payload for the app_start event; each step removes and re-puts _step and
     * _step_index before sending, so the latest step replaces the previous one.
     */
    private Map<String, Object> appStartTrack = new HashMap<>();
    /**
     * Label of the last screen reached, sent as app_end_page by exit; it moves through the RN
     * login, server-select, role-creation and in-game labels as callbacks arrive.
     */
    private String APP_END_PAGE = "初始页";
    /**
     * Static so that whichever of loginByAppId and unZipSuccess finishes second can see that the
     * other already finished and start the engine.
     */
    private static boolean finishLoginByApp;
    private static boolean finishUnZipGame;
    /**
     * Static; onCreate clears them, so each launch waits for its own unzip and login.
     */
    private static NativeConfigBean zipSucNativeConfig;
    private static String zipSucGameUrl, zipSucPreloadPath;

    /**
     * Double-press back flag: set on the first press and cleared by the delayed FINISH_APP message
     * two seconds later.
     */
    private boolean isExit;
    private final String APP_VERSION = "APP_VERSION";
    /**
     * isFirstLogin stays true until the RN login succeeds, so JavaScript login requests run at
     * once before that and via a delayed message after; isCheckPermission gates requestSdk until
     * the permission flow has finished.
     */
    private boolean isFirstLogin = true, isCheckPermission = false;
    /**
     * Set by downloadVideoFile when the video is already in the local preload folder, and passed
     * on to the video player screen.
     */
    private boolean isSdExists = false;
    private AdjustUtil mAdjustUtil;
    /**
     * Created on first use in the onError callback; holds engine error messages already posted.
     */
    private ArrayList<String> mEgretErrorList;
    private ModoUserinfo mModoUserinfo;
    private ScrollView scrollView;
    private String mAccountId, mOpenId, mRoleId, mChannelId, mGameId;
    /**
     * One-shot flag so only the first RN login success copies the user and continues to
     * loginByAppId.
     */
    private boolean reQueryGameInfo = true;
    /**
     * Set when the package config carries a native config; onKeyDown then sends back presses to
     * the game instead of running the double-press exit.
     */
    private boolean isAndroidBtnBack = false;
    private RewardedVideoAd rewardedFBVideoAd;
    private RewardedAd rewardedAd;
    private GooglePayUtil mGooglePayUtil;
    private Drawable mShowGuideDrawble;
    private String userLang;
    private final static String RELOAD_GAME_ID = "modo_reload_game_id";
    /**
     * mIsOnCreate stays true until the first closeLoading so pending push navigation is handled
     * once per launch; isLoadingFail records that the loading timeout fired.
     */
    private boolean mIsOnCreate = false, isLoadingFail = false;
    private QueryPackageBean mQueryPackageBean;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private String mShareContent, mShareTitle, mShareDes;
    private int mContentType;
    private FBVideo mFBVideo;
    private GoogleVideo mGoogleVideo;
    private MaxAd mMaxAd;
    private BiReport biReport;
    /**
     * Filled asynchronously by the Adjust callback in init, so it is still null if pay is called
     * before that callback arrives.
     */
    private String googleId;//Google广告id
    private Vibrator vibrator;
    private String[] mNeedPermissions;
    private ConnectionBean mNoticeConnnectionBean;
    /**
     * Bundle URL from the last code-push download start, kept so the completion report can name
     * it; cleared when that report succeeds.
     */
    private String mLatestUrl = "";
    /**
     * True while no loading-timeout message is pending; prevents repeated runProgress calls from
     * queuing more than one.
     */
    private boolean isStartReported = true;
    private Disposable disposable;

    /**
     * Main-thread Handler for delayed login replays, the exit window, loading spinner toggles and
     * the loading-timeout report.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MODO_LOGIN:
                    // MODO_LOGIN messages always carry the ConnectionBean of the login request to
                    // replay.
                    ConnectionBean obj = (ConnectionBean) msg.obj;
                    modoLogin(obj);
                    break;
                case FINISH_APP:
                    // Ends the two-second double-back window started in onKeyDown, so the next
                    // back press shows the toast again instead of exiting.
                    isExit = false;
                    break;
                case SHOW://显示loading加载页
                    LoadingUtil.showLoading(MainActivity.this);
                    break;
                case DISMISS://隐藏loading加载页
                    LoadingUtil.dismiss(MainActivity.this);
                    break;
                case REPORT_DELAY_TIME:
                    // The timeout fired before closeLoading; closeLoading will report "2.1"
                    // instead of "1" for the third loading stage.
                    isLoadingFail = true;
                    if (mBiReport != null) {
                        Log.e(TAG, "runPrograss开始30s了，SDK还没回调closeLoading");
                        mBiReport.AppThirdLoadingReport(MainActivity.this, "2");
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Created in queryPackageConfig from the new session id; null until then, which is why every
     * use checks it.
     */
    com.zaltebex.xtlq.gf.android.utils.BiReport mBiReport;//自研bi上报

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is started again from the launcher icon while the task already has
        // other activities, finishing here brings the existing task forward instead of stacking a
        // second game instance.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so it is added to the
        // request list only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mNeedPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.POST_NOTIFICATIONS};
        } else {
            mNeedPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        // Fullscreen is set before setContentView so the first layout pass already fills the
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = getLayoutInflater().inflate(R.layout.activity_main, null);
        // Keeps the display awake for as long as the game view is shown.
        view.setKeepScreenOn(true);
        setContentView(view);
        hideNavigationBar();
        vibrator = ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE));
        // Registered before anything can post; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        isFirstLogin = true;
        // Resets the static rendezvous state so a relaunch in the same process does not reuse the
        // previous launch's unzip result or login flag.
        finishLoginByApp = false;
        finishUnZipGame = false;
        zipSucNativeConfig = null;
        zipSucGameUrl = null;
        zipSucPreloadPath = null;
        mContext = MainActivity.this;

        userLang = LanguageUtil.setAppLang(this);
        loadingIv = findViewById(R.id.loading_bg);
        // getExternalFilesDir returns null when shared storage is unavailable; SAVE_LOADPAGE_PATH
        // then keeps its previous value, which is null in a fresh process.
        if (mContext.getExternalFilesDir(null) != null) {
            SAVE_LOADPAGE_PATH = mContext.getExternalFilesDir(null).getAbsolutePath() + "/";
        }
        File loadingFile = new File(SAVE_LOADPAGE_PATH + LOADPAGE_IMAGE_NAME);

        // A downloaded splash image is shown when present; otherwise the bundled one is used and
        // the stored URL is blanked so handleSuccess downloads the configured image again even if
        // the URL has not changed.
        if (SAVE_LOADPAGE_PATH != null && loadingFile.exists()) {
            showLoadingImg(loadingFile);
        } else {
            loadingIv.setImageResource(R.mipmap.loading_bg);
            SPUtil.getInstance(mContext).putString(LOADPAGE_SP_KEY, "");
        }
        //上报埋点 - APP-start
        //start_path 上报内容: APP图标点击打开/推送点击打开
        if (TextUtils.isEmpty(getIntent().getStringExtra("toPageType"))) {
            appStartTrack.put("start_path", "APP图标点击打开");
        } else {
            appStartTrack.put("start_path", "推送点击打开");
        }
        // Reads the no_first flag from the shared preferences helper for the first-start property.
        appStartTrack.put("is_first_start", com.lorriria.util.SPUtil.getInstance(this).getBoolean("no_first"));
        mAdjustUtil = new AdjustUtil();
        findView();

        // Startup continues from here: the AppLovin init callback runs permissionCheckExt, which
        // calls init once permissions are settled; onCreate itself issues no config request.
        initMAXSdk(this);   // Max Init
        // ModoLogin回调设置
        ModoUtil.setSwitchCallback(new ModoMainActivity.ModoLoginCallback() {
            @Override
            public void protocolAgree() {

            }

            @Override
            public void protocolReject() {

            }

            @Override
            public void success(ModoUserinfo userinfo) {

            }

            @Override
            public void initFail() {

            }

            @Override
            public void fail() {

            }

            @Override
            public void loginInitFail() {

            }
        });
        // On notch screens the bars are made translucent and the navigation bar is configured as
        // well; other screens only hide the bars.
        if (ImmersionBar.hasNotchScreen(this)) {
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .statusBarColor(R.color.translucent_background)
                    .navigationBarEnable(true)
                    .navigationBarColor(R.color.translucent_background)
                    .navigationBarWithKitkatEnable(true)
                    .navigationBarWithEMUI3Enable(true)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .hideBar(BarHide.FLAG_HIDE_BAR)
                    .init();
        }
        // Paired with initEgret, which on the same versions puts the engine view inside the
        // ScrollView rather than directly into the content layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AndroidBug5497Workaround.assistActivity(this);
        }
        mIsOnCreate = true;
        mShowGuideDrawble = getResources().getDrawable(R.drawable.floatview);
        // setCompoundDrawables uses the drawable's bounds as given, so the floating-ball icon gets
        // a 35dp square here before the guide banners use it.
        int height = PhoneUtils.dip2px(this, 35);
        mShowGuideDrawble.setBounds(0, 0, height, height);
        Drawable drawable = getBaseContext().getResources().getDrawable(R.mipmap.logo);
        ((ImageView) findViewById(R.id.logo)).setImageDrawable(drawable);

        ((TextView) findViewById(R.id.tv_open_auto)).setText(getBaseContext().getResources().getString(R.string.open_auto));
        ((TextView) findViewById(R.id.btn_clear_cache)).setText(getBaseContext().getResources().getString(R.string.btn_clear_cache));
        // Both run regardless of the permission flow; the remote config fetch is asynchronous.
        initRemoteConfig();
        showSplashVideo();
    }

    /**
     * When the launch intent asks for a splash video, the loading view is hidden on a white
     * background for 100 ms while FlowMgr starts the video, then shown again over the translucent
     * background.
     */
    private void showSplashVideo() {
        if (getIntent().getBooleanExtra("showSplashVideo", false)) {
            View viewById = findViewById(R.id.loading_view);
            viewById.setVisibility(View.INVISIBLE);
            rl_content.setBackgroundColor(getResources().getColor(R.color.modo_white));

            viewById.postDelayed(() -> {
                viewById.setVisibility(View.VISIBLE);
                rl_content.setBackgroundColor(getResources().getColor(R.color.translucent_background));
            }, 100);

            FlowMgr.getInstance().showSplashVideo(this, null);
        }
    }


    /**
     * Applies the bundled defaults, then fetches and activates remote values; only when that
     * succeeds and the prediction_spend_Android flag is true is a predicted-payer event logged to
     * Firebase Analytics.
     */
    private void initRemoteConfig() {
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            Task<Boolean> activate = firebaseRemoteConfig.fetchAndActivate();
            // Passing the activity ties the listener to the activity's lifecycle so it is dropped
            // when the activity stops.
            activate.addOnCompleteListener(this, task -> {
                if (task.isSuccessful() && firebaseRemoteConfig.getBoolean("prediction_spend_Android")) {
                    FirebaseAnalytics.getInstance(this).logEvent("prediction_payer_AND", new Bundle());
                }
            });

        } catch (Exception e) {
            // Any failure setting up Remote Config is only printed and does not stop startup.
            e.printStackTrace();
        }
    }


    /**
     * EventBus delivers every posted Message to both this method and onEvenMainThread, so each
     * what value is acted on by whichever switch has a matching case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Message event) {
        switch (event.what) {
            case EventBusContents.EVENT_RE_LOGIN:
                reLogin(event);
                break;

            case EventBusContents.EVENT_GO_SUCCESS_PUSH:
                successPush(event);
                break;

            case EventBusContents.EVENT_GO_TO_MAIN:
                // Starts MainActivity again; with the existing instance on top this typically
                // arrives through onNewIntent.
                startActivity(new Intent(this, MainActivity.class));
                break;

            case EventBusContents.EVENT_GO_TO_PERSON_INFO:
                // event.obj is the page key passed to the personal-info screen.
                ModoReactPersonInfoActivity.open(this, "com.zaltebex.xtlq.gf.android", "2.9.2", (String) event.obj);
                break;

            case EventBusContents.EVENT_REQUEST_PERMISSION:
                // The cache-protocol screen is shown only when storage write permission is
                // missing; agreeing sends the user to this app's system settings page, and closing
                // clears the game cache and restarts.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ModoReactCacheProtocolActivity.open(this, "", new ModoReactCacheProtocolActivity.ModoRNCacheProtocolListener() {
                        @Override
                        public void callback(Context context, Object activity, String region, boolean isAgree) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                            toSetting(MainActivity.this);
                        }

                        @Override
                        public void finish(Context context, Object object) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                            mJConnectN.doClearGameCache();
                            clearCacheReload();
                        }
                    });
                }
                break;

            case EventBusContents.EVENT_UPDATE_TASK_DATA:
                // event.obj must be an UpdateTaskBean carrying the new unread count.
                updateReadPoint((UpdateTaskBean) event.obj);
                break;

            case EventBusContents.EVENT_MODO_PUSH_RED_DOT:
                requestRedPoint();
                break;
        }
    }

    /**
     * Replays the stored login request after DELAY_LOGIN_TIME with mIsLogin reset; it does nothing
     * when no login request is pending, because mLogin clears the stored bean.
     */
    private void reLogin(Message event) {
        if (mLoginConnnectionBean != null) {
            mIsLogin = false;
            Message message = Message.obtain();
            message.what = MODO_LOGIN;
            message.obj = mLoginConnnectionBean;
            // Marks the replayed login to open the personal center, on the page named by
            // event.obj.
            mLoginConnnectionBean.gotoPersonCenter = true;
            mLoginConnnectionBean.toPageType = (String) event.obj;
            mHandler.sendMessageDelayed(message, DELAY_LOGIN_TIME);
        }
    }

    //请求红点
    private void requestRedPoint() {
        // Answered with EVENT_MODO_PUSH_RED_DOT_OK and the current floating-ball count for whichever
        // subscriber asked.
        Message message = Message.obtain();
        message.what = EventBusContents.EVENT_MODO_PUSH_RED_DOT_OK;
        message.obj = FloatingView.get().getMsgCount();
        EventBus.getDefault().post(message);
    }

    /**
     * 更新红点的数量
     *
     * @param point 点击标记为已读后,RN回传的最新红点数量
     */
    private void updateReadPoint(UpdateTaskBean point) {
        // setMsgCount returns the count that is then shown as the launcher icon badge.
        int count = FloatingView.get().setMsgCount(point.redPoint);
        FCMBadgeUtil.applyBadgeCount(MainActivity.this, count);
    }

    /**
     * Firebase推送成功后返回过来的信息
     *
     * @param event push id
     */
    private void successPush(Message event) {
        // The extra data is the map doJsReady stored in FCMPushManager; before JavaScript is ready
        // there is nothing to update.
        if (mJConnectN != null) {
            Map<String, Object> extraData = FCMPushManager.getIntance().getExtraData();
            if (extraData != null) {
                if (extraData.containsKey("equipmentInfo")) {
                    ModoEquipmentInfoBean equipmentInfo = (ModoEquipmentInfoBean) extraData.get("equipmentInfo");
                    if (equipmentInfo != null) {
                        // event.obj is the push device id; it is written into the equipment bean
                        // inside the map, and the whole map is sent to the game as updateAppInfo.
                        equipmentInfo.setPushDeviceId((String) event.obj);
                        mJConnectN.sdkOnEvent("updateAppInfo", extraData);
                    }
                }
            }
        }
    }

    private void getDeepLinkData() {
        Intent intent = getIntent();
        if (intent == null) return;
        final String targetUrl = intent.getStringExtra(INTENT_TARGET_URL);
        final String deepLink = intent.getStringExtra(INTENT_DEEP_LINK);

        AppLinkData.fetchDeferredAppLinkData(this,
                getString(R.string.facebook_app_id),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        ImageView imageView = new ImageView(MainActivity.this);
                        if (appLinkData != null || TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(deepLink)) {
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * A new intent to the running activity replays the pending login request, if any, and handles
     * the notification that caused it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mLoginConnnectionBean != null) {
            mIsLogin = false;
            Message message = Message.obtain();
            message.what = MODO_LOGIN;
            message.obj = mLoginConnnectionBean;
            mHandler.sendMessageDelayed(message, DELAY_LOGIN_TIME);
        }
        //后台推送上来的回调
        FCMNoticeUtil.handleNotificationOpen(this, intent);
        if (intent != null) {
            String toPageType = intent.getStringExtra("toPageType");
            String taskId = intent.getStringExtra("taskId");
            // A task is queued only when the intent carries both a task id and a page type.
            if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(toPageType)) {
                AddTaskQueue(taskId, toPageType);
            }
        }
    }

    /**
     * Creates the Egret engine, wires it to JConnectN, applies the server's engine settings and
     * attaches the engine view; it returns without attaching anything if OpenGL ES 2.0 is missing
     * or initialization fails.
     */
    private void initEgret(NativeConfigBean nativeConfig, String zipGameUrl, String zipPath) {
        nativeAndroid = new EgretNativeAndroid(this);
        // JConnectN needs the engine's external interface before initialize so game-to-native
        // calls can be routed.
        mJConnectN.setExternalInterface(nativeAndroid);
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.useCutout = true;
        nativeAndroid.config.immersiveMode = true;
        // With no native config only the cutout and immersive settings are applied and the engine
        // keeps its defaults.
        if (null != nativeConfig) {
            nativeAndroid.config.showFPS = nativeConfig.showFPS;
            nativeAndroid.config.fpsLogTime = nativeConfig.fpsLogTime;
            nativeAndroid.config.disableNativeRender = nativeConfig.disableNativeRender;
            nativeAndroid.config.clearCache = nativeConfig.clearCache;
            // The clearcache intent extra, set by clearCacheReload, replaces the server's
            // clearCache value, defaulting to false.
            if (getIntent() != null) {
                nativeAndroid.config.clearCache = getIntent().getBooleanExtra("clearcache", false);
            }
            nativeAndroid.config.loadingTimeout = nativeConfig.loadingTimeout;

            // preloadPath is set only for a non-empty zip path; otherwise the engine keeps its
            // default.
            if (!TextUtils.isEmpty(zipPath)) {
                nativeAndroid.config.preloadPath = zipPath;
            }
        }
        ConsoleLogUtil.logI("加载的地址：" + zipGameUrl, "login", 2);
        // The scheme and host of the game URL; downloadVideoFile and modoLoadGameVideo build video
        // URLs and local folders from it.
        mGameDomain = getDomain(zipGameUrl);
        /**
         * 设置游戏主入口URL或资源bundle信息
         * Set the game entry URL or resource bundle information.
         */
        if (!nativeAndroid.initialize(zipGameUrl)) {
            ConsoleLogUtil.logE("原生引擎加载失败：" + zipGameUrl, "login", 2);
            return;
        }

        nativeAndroid.getRootFrameLayout();
        // On Android 11 and later the engine view goes inside the ScrollView; otherwise it is
        // inserted at index 0 of the content layout, so it is drawn beneath the loading views
        // added after it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            scrollView.addView(nativeAndroid.getRootFrameLayout(), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scrollView.setVisibility(View.VISIBLE);
        } else {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            FrameLayout nativeRenderLayout = nativeAndroid.getRootFrameLayout();
            nativeRenderLayout.setLayoutParams(layoutParam);
            rl_content.addView(nativeRenderLayout, 0);
        }
    }

    /**
     * Runs at most once per reset of mIsLogin; when an update is flagged and the store version
     * differs from the build, the update screen is shown first and its callback performs the
     * login, otherwise the login happens at once.
     */
    private void modoLogin(ConnectionBean obj) {
        if (mIsLogin)
            return;
        boolean isAgreePolicy = SPUtil.getInstance(mContext).getBoolean("isAgreePolicy");
        // Both flags come from ModoUtil; with neither set the store version is not consulted.
        if (ModoUtil.isForceUpdate() || ModoUtil.isWeakUpdate()) {//是否需要更新
            if (isLocalDifferentServer()) {
                obj.isAgree = isAgreePolicy;
                // If the update screen cannot be opened, the login proceeds immediately rather
                // than waiting for a callback that will not come.
                if (!ModoReactUpdateActivity.open(this, obj, () -> mLogin(obj, isAgreePolicy))) {
                    mLogin(obj, isAgreePolicy);
                }
            } else {
                mLogin(obj, isAgreePolicy);
            }
        } else {
            mLogin(obj, isAgreePolicy);
        }
        // Set after the login or update screen has been dispatched, so a second request arriving
        // while the update screen is open is ignored.
        mIsLogin = true;
        appStartTrack.remove("_step");
        appStartTrack.put("_step", "modoLogin");
        appStartTrack.remove("_step_index");
        appStartTrack.put("_step_index", "5000");
        ModoUtil.track(MainActivity.this, appStartTrack, "app_start");
    }

    /**
     * True only when a store version is known and differs from the hard-coded build version: a
     * store version of "2.9.3" gives true, while "2.9.2" or an empty string gives false.
     */
    private boolean isLocalDifferentServer() {
        // 用于判断googleVersion版本是否与本地版本不同
        return !"2.9.2".equals(ModoUtil.getGoogleVersion()) &&
                !TextUtils.isEmpty(ModoUtil.getGoogleVersion());
    }

    /**
     * Reports the login to the game, clears the pending request, creates the billing helper, shows
     * the floating ball and then a guide or welcome banner chosen by the account state.
     */
    private void mLogin(ConnectionBean obj, boolean isAgreePolicy) {
        mJConnectN.loginSuccess(obj, mUserinfo);
        mLoginConnnectionBean = null;
        // A new billing helper is created on each login; its error callback answers the pending
        // pay request only when JavaScript is ready, and clears it so each pay request gets one
        // error at most.
        mGooglePayUtil = new GooglePayUtil(this, new GooglePayUtil.GooglePayCallBack() {
            @Override
            public void onError(int code, String message) {
                if (mJConnectN != null && mJConnectN.mIsJsReady && mPayConnectionBean != null) {
                    mJConnectN.onPayErrorCallback(mPayConnectionBean, code, message);
                    mPayConnectionBean = null;
                }
            }
        });
        showWindow();
        showHideBall();
        // Account state 0 shows the first guide, 1 the set-password guide and 2 a welcome banner
        // with the name in msg; other values show nothing.
        ModoUtil.getAccount(this, (type, msg) -> {
            switch (type) {
                case 0:
                    showGuide();
                    break;
                case 1:
                    showGuideSetPassword();
                    break;
                case 2:
                    showWelcome(msg);
                    break;
                default:
                    break;
            }
        });
    }

    private void showUpdate(ConnectionBean obj) {
        ScoreActivity.rateNow(this);
    }


    /**
     * Picks the game id to query and shows the loading bar before asking for the package config.
     */
    private void requestData() {
        Log.d(TAG, "requestData: 第一步");
        String AREA_CACHE = SPUtil.getInstance(mContext).getString("AREA_CACHE");
        String lastTimeGameId = SPUtil.getInstance(mContext).getString("lastTimeGameId");
        // With no area cached but a last game id of, say, "12", the query uses "12"; loginByAppId
        // blanks AREA_CACHE after a successful login, so later launches fall back to the last game
        // id.
        if (AREA_CACHE.equals("") && !lastTimeGameId.equals("")) {
            AREA_CACHE = lastTimeGameId;
        }

        loading_pb.setVisibility(View.VISIBLE);
        queryPackageConfig(AREA_CACHE);
    }

    //自研bi上报
    public void appFirstLoadingReport(String langId) {
        if (mBiReport != null) {
            mBiReport.AppFirstLoadingReport(this, langId);
        }
    }

    private void queryPackageConfig(String gameIds) {
        // A game id passed by modoReloadGame takes priority over the cached area or last game id.
        final String modoReloadGameId = getIntent().getStringExtra(RELOAD_GAME_ID);
        if (!TextUtils.isEmpty(modoReloadGameId)) {
            queryPackageConfig(modoReloadGameId, true);
        } else {
            queryPackageConfig(gameIds, false);
        }
    }

    /**
     * Starts a new session id and BI reporters for it, then requests the package config; a success
     * continues in handleSuccess, an unusable response in handleFailure, and a network failure
     * switches ModoUtil to its standby base URL.
     */
    private void queryPackageConfig(String gameId, boolean isModoReloadGame) {
        mJConnectN.startLoadingAppInfo();
        // The session is reset before it is read, so each query, including maintenance retries,
        // reports under a new session0.
        ModoUtil.resetSession0();
        Log.d(TAG, "queryPackageConfig: 第二步，是否从modoReloadGame重载？== " + isModoReloadGame);
        appStartTrack.put("_step", "queryPackageConfig");
        appStartTrack.put("_step_index", "1000");
        String session0 = ModoUtil.getSession0();
        biReport = BiReport.getInstance(this, session0);
        mBiReport = com.zaltebex.xtlq.gf.android.utils.BiReport.getInstance(session0);
        // Registers the game-download listeners against the BI reporter created just above.
        setCrossModuleBiReportListener();
        InitHttp.queryPackageConfig(mContext, CommonUtil.getSysLanguage(mContext), getMyDeviceId(), gameId, userLang, session0, new BaseHttp.RequestCallback() {
            @Override
            public void success(String response) {
                Log.i(TAG, "queryPackageConfig == " + response);
                // Progress goes through the UI thread; the rest of this callback runs on whatever
                // thread the HTTP layer uses.
                MainActivity.this.runOnUiThread(() -> {
                    mJConnectN.setLoadingAppInfo(10);
                });
                QueryPackageBean queryPackageBean = new Gson().fromJson(response, QueryPackageBean.class);
                // Only a non-null bean with status "success" and a data block counts as success;
                // anything else, including unparseable JSON that yields null, goes to
                // handleFailure.
                if (queryPackageBean != null && "success".equals(queryPackageBean.getStatus()) && queryPackageBean.getData() != null) {
                    handleSuccess(queryPackageBean, response, gameId, session0);
                } else {
                    handleFailure(queryPackageBean, gameId, response);
                }
            }

            @Override
            public void fail(String error) {
                // The standby base URL is switched on before the failure is reported, so a later
                // retry goes to the alternate host.
                ModoUtil.setUseStandbyBaseUrl();
                mJConnectN.getSdkDataFail("-1");
                ModoUtil.trackError(MainActivity.this, appStartTrack, gameId, error);
            }
        });
    }

    /**
     * Maintenance notice URL from the last maintenance response; it keeps its value across retries
     * when a later response has no maintain config.
     */
    private String textUrl = null;

    /**
     * A response with code "20000" is handled as maintenance and shows the maintenance dialog with
     * a retry loop; any other failure switches to the standby base URL and reports "-1-2".
     */
    private void handleFailure(QueryPackageBean packageBean, String gameId, String response) {
        if (packageBean != null && "20000".equals(packageBean.getCode())) {
            Log.i("EgretNative", "服务器维护中...1分钟后断线重连 -> 重连次数：" + dialogShowTime + ", 第十次时结束");
            if (packageBean.getData() != null && packageBean.getData().getAppConfig() != null && packageBean.getData().getAppConfig().getMaintainConfig() != null) {
                textUrl = packageBean.getData().getAppConfig().getMaintainConfig().getTextUrl();
            }
            if (TextUtils.isEmpty(textUrl)) {
                showMaintenanceDialog(gameId, "", "");
            } else {
                // The notice text is fetched on a plain thread because doGet is a network call;
                // showMaintenanceDialog moves back to the UI thread itself.
                new Thread(() -> {
                    MaintennaceBaan notice = NetworkUtil.doGet(textUrl, MainActivity.this);
                    showMaintenanceDialog(gameId, notice != null ? notice.getTitle() : "", notice != null ? notice.getContent() : "");
                }).start();
            }
        } else {
            ModoUtil.setUseStandbyBaseUrl();
            mJConnectN.getSdkDataFail("-1-2");
            ModoUtil.trackError(MainActivity.this, appStartTrack, gameId, "app_start", "400", response);
        }
    }

    /**
     * Retries the config query every 60 seconds up to ten times: dialogShowTime goes 0, 1 and so
     * on after each wait, and once it reaches 10 the next failure schedules nothing and the dialog
     * stays up.
     */
    private void showMaintenanceDialog(String gameId, String title, String content) {
        if (dialogShowTime < 10) {
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    // The dialog is created once and reused, so only the title and content from
                    // the first maintenance response are shown.
                    if (sdkMaintenanceDialog == null) {
                        sdkMaintenanceDialog = new SdkMaintenanceDialog(this);
                        sdkMaintenanceDialog.show();
                        sdkMaintenanceDialog.setConent(title, content);
                    }
                }
                // Created inside runOnUiThread, so this Handler belongs to the main looper and the
                // delayed retry is posted there before moving the query to the pool.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogShowTime++;
                        ExecutorMgr.getInstance().runWithPool(() -> {
                            queryPackageConfig(gameId);
                        });
                    }
                }, 60000);
            });
        }
    }

    /**
     * Shared by showMaintenanceDialog and handleSuccess, which dismisses it once a retry succeeds.
     */
    SdkMaintenanceDialog sdkMaintenanceDialog;
    /**
     * Number of maintenance retries already scheduled; never reset in the shown code.
     */
    int dialogShowTime = 0;

    /**
     * Stores the package config and applies its sections to the SDK helpers (CDN list, languages,
     * agreement URLs, report switches, game ids), refreshes the splash image, reports startup
     * events, then hands off to updateRn and finally gives the config to JConnectN.
     */
    private void handleSuccess(QueryPackageBean queryPackageBean, String response, String gameId, String session0) {
        if (!isFinishing()) {
            if (sdkMaintenanceDialog != null) {
                if (sdkMaintenanceDialog.isShowing()) {
                    sdkMaintenanceDialog.dismiss();
                }
            }
        }
        // Kept for the error reporter, which reads the app id and load mode from it.
        mQueryPackageBean = queryPackageBean;
        mJConnectN.setActualUrl(queryPackageBean.getUrl());

        QueryPackageBean.DataDTO data = queryPackageBean.getData();
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N && data.getAppConfig() != null) {
            QueryPackageBean.AppConfigBean.NtDebugConfigBean ntDebugConfig = data.getAppConfig().getNtDebugConfig();
            // The expiry time is in seconds and is multiplied by 1000 for comparison with
            // milliseconds, so 1700000000 becomes 1700000000000; the log service starts only while
            // that moment is still in the future.
            if (ntDebugConfig != null && ntDebugConfig.isOpenNtDebug() && (ntDebugConfig.getDebugExpireTime() * 1000L > System.currentTimeMillis())) {
                startChatClientService(ntDebugConfig.getLogDomain(), ntDebugConfig.getDebugKey());
            }
        }

        if (data.getInitConfig() != null) {
            // 将cdnList存入SP, 并且初始化最优CDN
            BestCDNUtil.setExpiredTime(this, data.getInitConfig().getExpireTime());
            BestCDNUtil.setCDNListFromServer(this, data.getInitConfig().getCdnList());
        }

        ModoUtil.setRnLang(data.getRnConfig().getRnLang());
        ModoUtil.setUserAgreementUrl(data.getAgreementConfig().getJsonConfig().getAgreementUrl());
        ModoUtil.setUserInitAgreementUrl(data.getAgreementConfig().getJsonConfig().getAgreementUrl());
        ModoUtil.setSdkLanguage(data.getCustomerConfig().getCustomerLang());
        ModoUtil.setAppConfig(response);
        ModoUtil.setQueryAppBean(new Gson().toJson(data));

        // Tracking is on only when reportSwitch is exactly 1; a null switch or any other value
        // turns it off.
        if (data.getReportSwitchesConfig().getReportSwitch() != null && data.getReportSwitchesConfig().getReportSwitch() == 1) {
            ModoUtil.trackReportSwitch = true;
        } else {
            ModoUtil.trackReportSwitch = false;
        }

        if (data.getAppConfig() != null) {
            com.lorriria.driverlibrary.bean.ModoConfigBean officialConfig = data.getGfsdkConfig().getOfficialConfig();
            ModoUtil.initGameConfig(officialConfig);
        }

        if (data.getGameConfig().getClid() != null) {
            ModoUtil.setSdkclId(data.getGameConfig().getClid());
        }
        if (data.getGameConfig().getGameId() != null) {
            ModoUtil.setGameId(data.getGameConfig().getGameId());
        }

        //上报开关  1：禁止上报    0:允许上报
        if (data.getReportSwitchesConfig().getNativeReportForbidden() == 1) {
            biReport.setCanReport(false);
            Log.e("report", "上报未开启");
        } else {
            biReport.setCanReport(true);
            Log.e("report", "上报开启");
        }
        biReport.commonReport(this);

        // The splash image is downloaded only when the configured URL is non-empty and differs
        // from the one stored after the last successful download.
        if (data.getAppConfig() != null) {
            //上报埋点 - APP-start
            ModoUtil.track(MainActivity.this, appStartTrack, "app_start");
            String appLoadPageUrl = data.getAppConfig().getAppLoadPageUrl();
            String loadPageSp = SPUtil.getInstance(mContext).getString(LOADPAGE_SP_KEY);
            if (null != appLoadPageUrl && !appLoadPageUrl.isEmpty() && !appLoadPageUrl.equals(loadPageSp)) {
                downLoadingPage(appLoadPageUrl);
            }
        } else {
            mJConnectN.getSdkDataFail("-3");
            ModoUtil.trackError(MainActivity.this, appStartTrack, "app_start", "400", response);
        }

        //get第一次启动APP标识
        alreadyFirst = SPUtil.getInstance(mContext).getBoolean("already_first_start");
        //第一次启动埋点
        if (alreadyFirst) {
            reportEventBoolean("privacy_app_start", session0,false,"isAppFirst");
        } else {
            reportEventBoolean("privacy_app_start", session0,true,"isAppFirst");
        }
        LogUtil.e("trackReportSwitch", ModoUtil.trackReportSwitch + "");
        ModoUtil.track(MainActivity.this, appStartTrack, gameId, "app_start");
        //自研方bi上报
        appFirstLoadingReport("25");
        //同步到服务器崩溃日志
        CrashHandler.getInstance().upLoadMessage();

        //rn热更
        updateRn(data);

        //记录当前选服状态，热更新RN使用
        SPUtil.getInstance(mContext).putString("lastTimeGameId", String.valueOf(data.getGameConfig().getGameId()));

        if (data.getNativeConfig() != null) {
            isAndroidBtnBack = true;
        }
        // JConnectN receives the config last, after all SDK helpers have been set up from it.
        ModoUtil.setGameVersion(data.getGameConfig().getGameVersion());
        mJConnectN.setHaveWriteExtPermisson(isHaveWriteExtPermisson);
        mJConnectN.getSdkDataSuc(mQueryPackageBean);
    }

    /**
     * Second EventBus subscriber for Message events; see onEventMainThread for how the two share
     * messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenMainThread(Message event) {
        switch (event.what) {
            case 4096:
                String flag = "0";
                // arg1 of 1 marks the error as the kind that offers the repair action and is
                // passed as flag "1".
                if (event.arg1 == 1) {
                    flag = "1";
                }
                ModoReactErrorToastActivity.open(this, (String) event.obj, flag, new ModoReactErrorToastActivity.ReactErrorToastCallback() {
                    @Override
                    public void reloadApp() {
                        DialogReact.dismiss();
                        finish();
                        restartApp(MainActivity.this);
                    }

                    @Override
                    public void repair() {
                        mJConnectN.doClearGameCache();
                        clearCacheReload();
                    }
                });
                break;
            // Restarts the activity after refreshing the floating ball.
            case DELAY_TIME:
                showHideBall();
                finish();
                restartApp(this);
                break;
            case MODO_LOGIN:
                // Re-runs the login immediately with the stored request; with no stored request
                // modoLogin receives null.
                mIsLogin = false;
                modoLogin(mLoginConnnectionBean);
                break;

            case FINISH_APP:
                // Unlike the mHandler FINISH_APP case, this one ends the process.
                finish();
                System.exit(0);
                break;

            case EventBusContents.EVENT_UPDATE:
                showUpdate((ConnectionBean) event.obj);
                break;

            case EventBusContents.EVENT_SHOW_BALL:
                showHideBall();
                break;

            case EventBusContents.EVENT_CONSUME_BILL:
                if (null != mGooglePayUtil) {
                    mGooglePayUtil.consumeAllAsync(this, true);
                }
                break;
            case EventBusContents.EVENT_INQUIRE_BILL:
                if (null != mGooglePayUtil) {
                    mGooglePayUtil.queryAllPurchases();
                }
                break;
            // Resumes the engine if it has been created.
            case 8:
                if (nativeAndroid != null) {
                    nativeAndroid.resume();
                }
                break;
        }
    }

    private void showErrorDialog(String msg) {
        new MaterialDialog(this).builder()
                .setTitle(getResources().getString(R.string.tips_title))
                .setMsg(msg)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.tips_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        System.exit(0);
                    }
                })
                .setPositiveButton(getResources().getString(R.string.service), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCustmer();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Builds a customer-service conversation payload from the stored user, the last game id and
     * device details, serializes it with Gson and URL-encodes it; if encoding fails the raw JSON
     * is passed on.
     */
    private void showCustmer() {
        String userinfo = SPUtil.getInstance(this).getString(LOCAL_USER);
        ModoUserinfo modoUserinfo = null;
        if (!TextUtils.isEmpty(userinfo)) {
            modoUserinfo = JSON.parseObject(userinfo, ModoUserinfo.class);
        }
        String gameId = SPUtil.getInstance(this).getString("lastTimeGameId");
        ConversationBean conversationBean = new ConversationBean();
        GameUserBean gameUserBean = new GameUserBean();
        gameUserBean.setGameId(gameId);
        gameUserBean.setLanguage(ModoUtil.getSdkLanguage());
        if(modoUserinfo != null){
            gameUserBean.setSdkOpenId(modoUserinfo.getOpenId());
        }
        conversationBean.setGameUser(gameUserBean);
        GameUserRoleBean gameUserRoleBean = new GameUserRoleBean();
        gameUserRoleBean.setGameId(gameId);
        conversationBean.setGameUserRole(gameUserRoleBean);
        ExtraBean extra = new ExtraBean();
        extra.setPackageId("com.zaltebex.xtlq.gf.android");
        extra.setPackageVersion("v2.9.2");
        extra.setDeviceId(ModoMainActivity.getDeviceId(this));
        extra.setDeviceName(DeviceUtil.getPhoneBrandModel());
        extra.setMemoryState(DeviceUtil.getDeviceRam(this));
        extra.setNetworkType(DeviceUtil.getDeviceNetworkType(this));
        extra.setPhoneSystemLang(CommonUtil.getSysLanguage(this));
        extra.setPhoneSystemVersion(DeviceUtil.getBuildVersion());
        conversationBean.setExtra(extra);
        conversationBean.setIsH5(0);
        String uri = new Gson().toJson(conversationBean);
        try {
            uri = URLEncoder.encode(uri, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ModoUtil.showConversation(this, uri);
    }

    private ImageView loadingIv;

    /**
     * Binds the layout views, creates the MainView wrapper and JConnectN, installs the game
     * callback and wires the repair button.
     */
    private void findView() {
        boolean hasNotchInScreen = CommonUtil.hasNotchScreen(this);
        scrollView = findViewById(R.id.scrollView);
        rl_content = findViewById(R.id.content);
        mMainView = new MainView(this);
        loading_pb = findViewById(R.id.loading_pb);
        ProgressBar progress_pb = findViewById(R.id.progress_pb);
        TextView progress_tv = findViewById(R.id.progress_tv);

        TextView tips_tv = findViewById(R.id.tips_tv);
        TextView tv_memory = findViewById(R.id.tv_memory);
        Button console_btn = findViewById(R.id.console_btn);
        final Button clearCache = findViewById(R.id.btn_clear_cache);
        RelativeLayout loadingView = findViewById(R.id.loading_view);
        mMainView.setLoadingView(progress_pb, progress_tv, tips_tv);
        mMainView.setDebugView(tv_memory, console_btn, "2.9.2");
        mMainView.setLogoView(loading_pb, null, hasNotchInScreen);
        // JConnectN is created here, and its callback is set right away so no game call can arrive
        // without a handler.
        mJConnectN = new JConnectN(this, mMainView);
        setJCNCallback();
        mJConnectN.setLoadingView(loadingView);
        clearCache.setClickable(true);
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "点击修复按钮");
                // The button stays disabled while the popup is open so a second tap cannot open
                // another; both popup outcomes enable it again.
                clearCache.setClickable(false);
                ModoReactPopupActivity.PopupCallBack popupCallBack = new ModoReactPopupActivity.PopupCallBack() {
                    @Override
                    public void reload() {
                        clearCache.setClickable(true);
                        mJConnectN.doClearGameCache();
                        clearCacheReload();
                    }

                    @Override
                    public void close() {
                        clearCache.setClickable(true);
                    }
                };
                ModoReactPopupActivity.open(MainActivity.this, "cache", popupCallBack);
            }
        });
    }

    /**
     * Finishes this instance and starts a fresh one with CLEAR_TOP and the clearcache extra, which
     * initEgret reads to force the engine to clear its cache; it returns after finishing if no
     * PackageManager is available.
     */
    private void clearCacheReload() {
        showHideBall();
        finish();

        if (getPackageManager() == null) {
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("clearcache", true);
        startActivity(intent);
    }

    /**
     * Continues startup once the permission flow is settled: reads ad ids in the background,
     * requests the package config, logs the signing key hash and creates the MAX rewarded-ad
     * helper.
     */
    private void init() {
        mJConnectN.setInit(true);
        locale = CommonUtil.getLocale(this);
        ConsoleLogUtil.logI("系统语言：" + locale, "login", 10000);
        LogUtil.e(TAG, "系统语言：" + locale);
        // The Adjust callback fills googleId, which pay later sends with each order.
        Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if (googleAdId != null) {
                    LogUtil.e("googleId", googleAdId);
                    googleId = googleAdId;
                }
            }
        });
        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on a pool
        // thread; a non-empty id is stored with ModoUtil.MODO_FLAG prepended.
        Executors.newCachedThreadPool().execute(() -> {
            AdvertisingIdClient.Info info;
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(this);

                String adId = info.getId();
                if (!TextUtils.isEmpty(adId)) {
                    ModoUtil.setGoogleAd(ModoUtil.MODO_FLAG + adId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        // Starts the server config request that drives the rest of startup.
        requestData();
        logFbKey();
        mMaxAd = new MaxAd(this);
    }

    /**
     * True while a rewarded-ad load is in flight; the loadVideo callback ignores new requests
     * until it is reset.
     */
    private boolean mIsLoadVideo;

    private void adInit(int adType) {
        switch (adType) {
            case 2:
                adInitFB();
                break;
            case 1:
                adInitGoogle();
                break;
            default:
                adInitGoogle();
                adInitFB();
                break;
        }
    }

    private void adInitFB() {
    }

    private void adInitGoogle() {
    }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate of this package, the key hash
     * format the Facebook SDK uses; lookup failures are ignored.
     */
    private void logFbKey() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(
                    "com.zaltebex.xtlq.gf.android",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Opening and closing the asset stream is the existence test: true when the asset opens, false
     * on any IOException.
     */
    private boolean isAssetsFileExists(String assetsPath) {
        try {
            getAssets().open(assetsPath).close();
            return true; // 如果文件存在，则返回true
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns scheme and host joined by "://", dropping port, path and query; a malformed or
     * null-free but unparseable URL gives "".
     */
    public static String getDomain(String url) {
        try {
            URL netUrl = new URL(url);
            String protocol = netUrl.getProtocol(); // 获取协议
            String host = netUrl.getHost();   // 获取主机地址
            return protocol + "://" + host;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * beanPath, isResExists and isNetworkExists are set by modoLoadGameVideo and its helpers and
     * read later by modoPlayGameVideo, so a play request reuses the results of the last load.
     */
    private String beanPath = "";
    private boolean isResExists = true;
    private boolean isNetworkExists = true;
    /**
     * A single OkHttpClient shared by every existence check, so connection pools and threads are
     * reused.
     */
    private static final OkHttpClient VIDEO_CHECK_CLIENT = new OkHttpClient();

    /**
     * Receives message 1 from the existence-check thread and starts downloadVideoFile from the
     * main thread for the path in beanPath.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                ConnectionBean connectionBean = (ConnectionBean) msg.obj;
                if (isNetworkExists) {
                    Log.d("TAG", "isLocalExists4=" + isNetworkExists);
                    downloadVideoFile(connectionBean, beanPath);
                }

            }
            return false;
        }
    });

    /**
     * When the video is not bundled in assets, a background GET checks the URL: HTTP 200 hands
     * over to the download step, any other result or exception reports "0". A bundled video
     * reports "1" at once.
     */
    private void isNetworkFileExists(ConnectionBean connectionBean, String fileUrl) {
        if (!isResExists) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OkHttpClient client = VIDEO_CHECK_CLIENT;

                    try {
                        Request request = new Request.Builder().url(fileUrl).get().build();
                        okhttp3.Response response = client.newCall(request).execute();
                        // Only an exact 200 counts as present; redirects that OkHttp follows end
                        // in their final status.
                        isNetworkExists = response.code() == HttpURLConnection.HTTP_OK;
                        response.close();
                        if (isNetworkExists) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = connectionBean;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isNetworkExists = false;
                    }
                    if (!isNetworkExists && mJConnectN != null) {
                        mJConnectN.modoLoadGameVideoCallback(connectionBean, "0");
                    }
                    Log.d("TAG", "isLocalExists3=" + isNetworkExists);
                }
            }).start();
        } else {
            if (mJConnectN != null) {
                mJConnectN.modoLoadGameVideoCallback(connectionBean, "1");
            }
        }
    }


    /**
     * Maps the video path under the game domain to a file under the preload folder; an existing
     * file is used as is, otherwise it is downloaded in the background to a .tmp file and renamed
     * into place. The load result is reported at once from isNetworkExists, before any download
     * finishes.
     */
    private void downloadVideoFile(ConnectionBean connectionBean, String relativePath) {
        String networkPath = mGameDomain + relativePath;
        // The scheme and host become two folder levels, so a domain with scheme https and host h
        // maps to the folder https/h under the preload path.
        String domainFolder = mGameDomain.replace("://", "/");
        String combinedLocalPath = PreloadUtil.preloadPath + domainFolder + relativePath;
        String fileName = getFileName(combinedLocalPath);
        String localPath = combinedLocalPath.replace(fileName, "");
        File cacheFile = new File(combinedLocalPath);
        // A relative path with parent references that would resolve outside the domain folder is
        // refused and reported as "0".
        if (!isInsideFolder(PreloadUtil.preloadPath + domainFolder, cacheFile)) {
            isSdExists = false;
            if (mJConnectN != null) {
                mJConnectN.modoLoadGameVideoCallback(connectionBean, "0");
            }
            return;
        }
        String tempCacheFilePath = cacheFile.getPath() + ".tmp";
        if (cacheFile.exists()) {
            isSdExists = true;
        } else {
            isSdExists = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long downloadedSize = 0;
                    HttpURLConnection urlConnection = null;
                    InputStream input = null;
                    FileOutputStream fileOutputStream = null;
                    boolean isRenameSuc = false;
                    try {
                        // The temporary file is recreated empty and any previous final file
                        // removed, so a half-written earlier attempt cannot be mistaken for a
                        // finished one.
                        File file = FileUtil.recreateFile(tempCacheFilePath);
                        FileUtil.deleteFileIfExists(cacheFile.getPath());

                        URL url = new URL(networkPath);
                        urlConnection = (HttpURLConnection) url.openConnection();

                        int totalSize = urlConnection.getContentLength();
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            input = urlConnection.getInputStream(); // 获取文件数据流
                            // Opened in append mode on the freshly recreated file, so the stream
                            // writes from the start.
                            fileOutputStream = new FileOutputStream(file, true);
                            byte[] data = new byte[4096]; // 缓存大小为4KB
                            int readSize = 0;
                            while ((readSize = input.read(data)) != -1) {
                                downloadedSize += readSize;
                                final long progress = (100 * downloadedSize / totalSize);
                                fileOutputStream.write(data, 0, readSize);
                            }

                            // 重命名
                            long fileSize = cacheFile.length();
                            // The final name appears only after the whole body has been written,
                            // so the existence check in later calls never sees a partial file.
                            isRenameSuc = file.renameTo(cacheFile);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            if (input != null) {
                                input.close();
                            }
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                    if (isRenameSuc) {
                        LogUtil.e(TAG, "下载完成");
                        FileUtil.copyFile(combinedLocalPath + ".tmp", combinedLocalPath);
                        FileUtil.deleteFileIfExists(combinedLocalPath + ".tmp");
                    }

                }
            }).start();
        }

        if (mJConnectN != null) {
            mJConnectN.modoLoadGameVideoCallback(connectionBean, isNetworkExists ? "1" : "0");
        }
    }

    /**
     * Compares canonical paths with a trailing separator: a base of /data/p and a file
     * /data/p/a/b.mp4 is inside, while /data/p2/b.mp4 is not, even though the raw strings share a
     * prefix.
     */
    private boolean isInsideFolder(String base, File file) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the text after the last "/": "a/b/c.mp4" gives "c.mp4", and a path with no slash is
     * returned whole because lastIndexOf gives -1 and the substring starts at 0.
     */
    private String getFileName(String path) {
        int slashIndex = path.lastIndexOf("/");
        return path.substring(slashIndex + 1);
    }

    private BitMapUtil bitMapUtil;

    /**
     * Creates the Facebook callback manager and share dialog once; later calls reuse them, and
     * their callbacks report to whichever share request is current in mShareConnnectionBean.
     */
    private void registerFb() {
        //注册FB回调
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if (mShareConnnectionBean != null && mJConnectN != null) {
                        mJConnectN.shareCallback(mShareConnnectionBean, "success", "", "");
                    }
                }

                @Override
                public void onCancel() {
                    if (mShareConnnectionBean != null && mJConnectN != null) {
                        mJConnectN.shareCallback(mShareConnnectionBean, "cancel", "", "");
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (mShareConnnectionBean != null && mJConnectN != null) {
                        String errorMsg = "";
                        String errorCode = "";
                        // Error codes: with the Facebook app installed, the known
                        // unsupported-content message maps to "1000" and any other message to
                        // "1100"; without the app the code is "1003".
                        boolean installed = PhoneUtils.checkApkExist(MainActivity.this, "com.facebook.katana");
                        if (installed) {
                            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                                errorMsg = error.getMessage();
                                if (errorMsg.contains("Unable to show the provided content via the web or the installed version of the Facebook app. Some dialogs are only supported starting API 14.")) {
                                    errorCode = "1000";
                                } else {
                                    errorCode = "1100";
                                }
                            } else {
                                errorMsg = "unkonwn";
                                errorCode = "1100";
                            }
                        } else {
                            errorCode = "1003";
                            errorMsg = "Facebook is not installed on the current device";
                        }
                        mJConnectN.shareCallback(mShareConnnectionBean, "fail", errorCode, errorMsg);
                        ModoLoginHttp.getInstance().recordFbBind(MainActivity.this, "", "", error.toString(), 2, FbBindPresenter.fbcallback);
                    }
                }
            });
        }
    }

    private void loadVideo(ConnectionBean connectionBean, int adType) {
        if (adType == 2) {
            mFBVideo = new FBVideo(this, mJConnectN);
            mFBVideo.adLoadFBVideo(this, connectionBean, false);
        } else {
            mGoogleVideo = new GoogleVideo(this, mJConnectN);
            mGoogleVideo.adLoadGoogleVideo(this, connectionBean, false);
        }


    }

    /**
     * Listener for the cache-protocol screen: the region string chosen in permissionCheckExt
     * decides which AppLovin privacy setting the user's choice is written to, and both outcomes
     * close the screen and continue to the permission request.
     */
    private ModoReactCacheProtocolActivity.ModoRNCacheProtocolListener modoRNCacheProtocolListener = new ModoReactCacheProtocolActivity.ModoRNCacheProtocolListener() {
        @Override
        public void callback(Context context, Object activity, String region, boolean isAgree) {
            // Region "EU" stores the answer as user consent, region "California" as the
            // do-not-sell setting; an empty region changes neither.
            if (region.contains("EU")) {
                AppLovinPrivacySettings.setHasUserConsent(isAgree, context);
            }
            if (region.contains("California")) {
                AppLovinPrivacySettings.setDoNotSell(isAgree, context);
            }
            if (activity instanceof ReactCacheProtocol) {
                ((ReactCacheProtocol) activity).finish();
            } else {
                ((Activity) context).finish();
            }
            requesPermission();
        }

        @Override
        public void finish(Context context, Object activity) {
            if (activity instanceof ReactCacheProtocol) {
                ((ReactCacheProtocol) activity).finish();
                requesPermission();
            } else if (context instanceof Activity) {
                ((Activity) context).finish();
                requesPermission();
            }
        }
    };

    /**
     * Left-pads a version part to three digits: "9" becomes "009", "12" becomes "012", and three
     * or more digits are returned unchanged.
     */
    private String getVersionNum(String num) {
        // 不足三位时前面补0
        switch (num.length()) {
            case 1:
                num = "00" + num;
                break;
            case 2:
                num = "0" + num;
                break;
            default:
                break;
        }
        return num;
    }

    /**
     * Schedules the loading-timeout report 60 seconds ahead on the first call; further calls do
     * nothing until shopReportDelay resets the flag.
     */
    public void startReportDelay() {
        if (isStartReported) {
            isStartReported = false;
            mHandler.sendEmptyMessageDelayed(REPORT_DELAY_TIME, 60000);
        }
    }

    /**
     * Cancels a pending timeout report and allows the next startReportDelay to schedule a new one.
     */
    public void shopReportDelay() {
        mHandler.removeMessages(REPORT_DELAY_TIME);
        isStartReported = true;
    }

    /**
     * Installs the handler for every request the game makes through JConnectN; most handlers
     * perform the work and answer through a matching JConnectN callback method with a status
     * string.
     */
    private void setJCNCallback() {
        mJConnectN.setJCNCallback(new JConnectN.JConnectNCallback() {
            @Override
            public void init(ConnectionBean obj) {
                // Answers the game's init call with the URL that the package config set as the
                // actual URL.
                mJConnectN.initCallback(obj, mJConnectN.getActualUrl());
            }

            @Override
            public void accountLogin() {


            }

            @Override
            public void initEngine(NativeConfigBean nativeConfig, String zipGameUrl, String zipPath) {

            }

            @Override
            public void playVideoErr(ConnectionBean connectionBean, Integer type, String message) {

            }

            @Override
            public void onError(String message) {
                // Errors are dropped until a package config with a non-empty app id is loaded, and
                // empty messages are always dropped.
                if (mQueryPackageBean == null || mQueryPackageBean.getData() == null ||
                        TextUtils.isEmpty(mQueryPackageBean.getData().getGfsdkConfig().getAppId()) ||
                        TextUtils.isEmpty(message)) {
                    return;
                }

                if (mEgretErrorList == null) {
                    mEgretErrorList = new ArrayList<>();
                }

                // Each distinct message is posted once per list lifetime, with the app id, URL,
                // device details, diagnostics and device id.
                if (!mEgretErrorList.contains(message)) {
                    mEgretErrorList.add(message);
                    PostLogUtil.postLog(MainActivity.this, mQueryPackageBean.getData().getGfsdkConfig().getAppId(),
                            mJConnectN.getActualUrl(),
                            "Android",
                            DeviceUtil.getDeviceNetworkType(MainActivity.this),
                            "v2.9.2",
                            DeviceUtil.getBuildVersion(),
                            CommonUtil.getSysLanguage(MainActivity.this),
                            DeviceUtil.getPhoneBrandModel(),
                            DeviceUtil.getDeviceRam(MainActivity.this),
                            getOtherMessage(),
                            getMyDeviceId(),
                            message);
                }

                if (mEgretErrorList.size() >= MAX_ERROR_CACHE_COUNT) {
                    mEgretErrorList.clear();
                }
            }

            // Collects load diagnostics (permission, preload path, load mode, zip and unzip
            // status, run model, close-loading state, file lists) as JSON; any exception while
            // collecting yields an empty string.
            private String getOtherMessage() {
                try {
                    OtherMessageBean otherMessageBean = new OtherMessageBean(isHaveWriteExtPermisson, getPreloadPath(),
                            mQueryPackageBean.getData().getAppConfig().getLoadModeIs(), mJConnectN.getLoadZip(),
                            mJConnectN.getUnzip(), mJConnectN.getRunModels(), mJConnectN.getCloseLoading(),
                            getPreLoadFiles(), getFilesInZip());
                    return new Gson().toJson(otherMessageBean);

                } catch (Exception e) {
                    return "";
                }

            }

            // Null unless the game runs from the unzipped build and the engine has a non-empty
            // preload path.
            private String getPreloadPath() {
                if (!"zip".equals(mJConnectN.getRunModels())) {
                    return null;
                }

                if (nativeAndroid == null || nativeAndroid.config == null || TextUtils.isEmpty(nativeAndroid.config.preloadPath)) {
                    return null;
                }

                return nativeAndroid.config.preloadPath;
            }

            // In zip mode lists the .png files under the resource folder of the preload path; an
            // exception adds its message to the list instead of failing.
            private List<String> getPreLoadFiles() {
                List<String> files = new ArrayList<>();

                try {
                    if (!"zip".equals(mJConnectN.getRunModels())) {
                        return files;
                    }

                    if (nativeAndroid == null || nativeAndroid.config == null || TextUtils.isEmpty(nativeAndroid.config.preloadPath)) {
                        return files;
                    }

                    files.addAll(FileUtil.loopDir(nativeAndroid.config.preloadPath, "resource", ".png"));

                } catch (Exception e) {
                    e.printStackTrace();
                    files.add(e.getMessage());
                }

                return files;
            }

            // Null outside zip mode; otherwise the unzipped file list stored by UnZipUtil, parsed
            // from JSON, with an exception message added on failure.
            private List<String> getFilesInZip() {
                if (!"zip".equals(mJConnectN.getRunModels())) {
                    return null;
                }

                List<String> files = new ArrayList<>();

                try {

                    String unzipFilesJson = UnZipUtil.getUnZipFiles(MainActivity.this);
                    if (!TextUtils.isEmpty(unzipFilesJson)) {
                        Gson gson = new Gson();
                        List<String> paths = gson.fromJson(unzipFilesJson, new TypeToken<List<String>>() {
                        }.getType());
                        if (paths != null && paths.size() > 0) {
                            files.addAll(paths);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    files.add(e.getMessage());
                }

                return files;
            }

            @Override
            public void onJSError(String message) {
                // 忽略这几条已知的receivedPluginInfo报错
                if (TextUtils.equals("106TypeError: r.receivedPluginInfo is not a function\n" +
                        "    at Object.r.invokeCallback (egret://native/WebGame.js:1:102339)\n", message) ||
                        TextUtils.equals("106TypeError: e.receivedPluginInfo is not a function\n" +
                                "egret://native/WebGame.js:1:105022\n" +
                                "    at e.invokeCallback (egret://native/WebGame.js:1:105022)\n", message) ||
                        TextUtils.equals("106TypeError: s.receivedPluginInfo is not a function\n" +
                                "egret://native/WebGame.js:1:84690\n" +
                                "    at s.mode.s.invokeCallback (egret://native/WebGame.js:1:84690)\n", message)) {
                    return;
                }

                // Messages starting with "106" show a localized text with flag "1", which offers
                // the repair action; "107" shows a different localized text with flag "0"; any
                // other message is shown as it is.
                String flag = "0";
                String showMessage = message;
                if (message.startsWith("106")) {
                    showMessage = getResources().getString(R.string.stopRunning_error_106);
                    flag = "1";
                } else if (message.startsWith("107")) {
                    showMessage = getResources().getString(R.string.stopRunning_error_107);
                }
                ModoReactErrorToastActivity.open(MainActivity.this, showMessage, flag, new ModoReactErrorToastActivity.ReactErrorToastCallback() {
                    @Override
                    public void reloadApp() {
                        finish();
                        restartApp(MainActivity.this);
                    }

                    @Override
                    public void repair() {
                        mJConnectN.doClearGameCache();
                        clearCacheReload();
                    }
                });
                mAccountId = SPUtil.getInstance(MainActivity.this).getString("mAccountId");
                mOpenId = SPUtil.getInstance(MainActivity.this).getString("mOpenId");
                mRoleId = SPUtil.getInstance(MainActivity.this).getString("mRoleId");
                mChannelId = SPUtil.getInstance(MainActivity.this).getString("mChannelId");
                mGameId = SPUtil.getInstance(MainActivity.this).getString("mGameId");

                // Every shown error is also passed to onError for remote logging.
                onError(message);
            }

            @Override
            public void login(ConnectionBean obj) {
                mLoginConnnectionBean = obj;
                if (isFirstLogin) {
                    modoLogin(obj);
                } else {
                    Message message = Message.obtain();
                    message.what = MODO_LOGIN;
                    message.obj = obj;
                    mHandler.sendMessageDelayed(message, DELAY_LOGIN_TIME);
                }
            }

            @Override
            public void loginSuc() {
                LogUtil.i(TAG, "调用loginSuc");
                appStartTrack.remove("_step");
                appStartTrack.put("_step", "modoLoginSuccess");
                appStartTrack.remove("_step_index");
                appStartTrack.put("_step_index", "6000");
                ModoUtil.track(MainActivity.this, appStartTrack, "app_start");
                if (alreadyFirst == false) {
                    SPUtil.getInstance(mContext).putBoolean("already_first_start", true);
                }
            }

            @Override
            public void loginFail(String message) {
                LogUtil.i(TAG, "mainactivity 登录失败:" + message);
            }

            @Override
            public void pay(final ConnectionBean obj, String productName, String productId, String roleId, String orderMoney, String currency, String orderDesc, final String ip, String ext2, String gameorderid, String token) {
                LogUtil.i(TAG, "游戏调用支付");
                mPayConnectionBean = obj;

                ModoUtil.pay(MainActivity.this, MainActivity.this, token, roleId,
                        productId, productName, currency, orderDesc, gameorderid, ip, orderMoney, ext2,
                        ModoUtil.getToken(), "2.9.2", ModoUtil.getmArea(),
                        "Android", (long) ModoUtil.getClid(), ModoUtil.getDeviceId(MainActivity.this),
                        CommonUtil.getDeviceId(MainActivity.this), googleId,
                        CommonUtil.getIPAddress(MainActivity.this), CommonUtil.getSystemVersion(),
                        CommonUtil.getPhoneModel(), new ModoUtil.OrderInitCallback() {
                            @Override
                            public void success(String sku, String orderid, String orderToken) {
                                if (mGooglePayUtil != null) {
                                    mGooglePayUtil.querySkuDetailsAndPurchaseAsync(sku, orderid, orderToken);
                                }

                            }

                            @Override
                            public void failed(String errmsg) {
                                ToastUtil.showMsg(MainActivity.this, errmsg);
                            }
                        });
                if (mAdjustUtil != null) {
                    mAdjustUtil.pay(Double.valueOf(currency), productName, orderDesc);
                }
                //查询全部购买记录
                String modoEquipmentId = ModoUtil.getDeviceId(MainActivity.this);
                long timestamp = System.currentTimeMillis();
                String modoAppId = "com.zaltebex.xtlq.gf.android";
                // The signature is MD5 of package id, device id and millisecond timestamp
                // concatenated, upper-cased, then hashed with MD5 again; the timestamp is sent as
                // a string so the server can rebuild it.
                String toBeSignStr = modoAppId + modoEquipmentId + timestamp;
                String modoMD5Str = Md5Util.encrypt(toBeSignStr).toUpperCase(Locale.ROOT);
                String toBeSignStr2 = Md5Util.encrypt(modoMD5Str);
                mGooglePayUtil.queryAllPurchaseList(modoAppId, toBeSignStr2, modoEquipmentId, timestamp + "");

            }

            @Override
            public void doJsReady(ConnectionBean obj) {
                LogUtil.i(TAG, "调用doJsReady");
                mJConnectN.setLoadingAppInfo(90);
                // "2.9.2" splits to "2", "9", "2" and becomes "2" + "009" + "002" = "2009002",
                // parsed to 2009002.
                String[] versions = "2.9.2".split("\\.");
                String versionCode = versions[0] + getVersionNum(versions[1]) + getVersionNum(versions[2]);

                // Used only if the parse fails.
                int clientVerion = 1001001;//默认版本号
                try {
                    clientVerion = Integer.parseInt(versionCode);
                } catch (Exception e) {
                }
                //获取系统语言id
                String sysLanguage = CommonUtil.getSysLanguage(MainActivity.this);
                String cacheLang = SPUtil.getInstance(MainActivity.this).getString("LANGUAGE_CACHE");
                // Feature names the game may call on this build; the game receives this list in
                // the ready response.
                final List<String> list = Arrays.asList(
                        "share",
                        "evaluate",
                        "custService",
                        "bindPhone",
                        "androidBtnBack",
                        "invite",
                        "screenShot",
                        "bindAccount",
                        "loadVideo",
                        "playVideo",
                        "appAgreement",
                        "saveImageToLocal",
                        "enterFanPage",
                        "gameVideo",
                        "setLang",
                        "setGameArea",
                        "clearResCache",
                        "setVolume",
                        "sdkOnEvent",
                        "notifyAuth",
                        "canModoPayCall"
                );
                ModoEquipmentInfoBean modoEquipmentInfoBean = new ModoEquipmentInfoBean();
                modoEquipmentInfoBean.setEquipmentModel(DeviceUtil.getPhoneModel());
                modoEquipmentInfoBean.setEquipmentBrand(DeviceUtil.getPhoneBrand());
                modoEquipmentInfoBean.setDeviceId(getMyDeviceId());
                modoEquipmentInfoBean.setOs("android");
                modoEquipmentInfoBean.setOsVersion(DeviceUtil.getBuildVersion());
                modoEquipmentInfoBean.setCpuType(DeviceUtil.getDeviceCpu());
                modoEquipmentInfoBean.setRam(DeviceUtil.getDeviceRam(MainActivity.this));
                modoEquipmentInfoBean.setScreenHeight(String.valueOf(DeviceUtil.deviceHeight(MainActivity.this)));
                modoEquipmentInfoBean.setScreenWidth(String.valueOf(DeviceUtil.deviceWidth(MainActivity.this)));
                modoEquipmentInfoBean.setNetWorkType(DeviceUtil.getDeviceNetworkType(MainActivity.this));

                String simCountryIso = PhoneUtils.getSimCountryIso(MainActivity.this);
                String networkCountryIso = PhoneUtils.getNetworkCountryIso(MainActivity.this);
                String language = PhoneUtils.getGooglePlayStoreCountry(mContext);
                Map<String, Object> map = mJConnectN.doJsReadyCallback(obj, "2.9.2", 165, clientVerion,
                        sysLanguage, cacheLang, "20191205.01", list, modoEquipmentInfoBean, simCountryIso, networkCountryIso, language);

                // successPush later reads the equipmentInfo entry of this map to attach the push
                // device id.
                FCMPushManager.getIntance().setExtraData(map);

                appStartTrack.remove("_step");
                appStartTrack.put("_step", "doJsReady");
                appStartTrack.remove("_step_index");
                appStartTrack.put("_step_index", "4000");
                ModoUtil.track(MainActivity.this, appStartTrack, "app_start");
            }

            @Override
            public void runProgress(int loaded, int total, String prefix, String prefixStr) {
                LogUtil.i(TAG, "调用runProgress");
                startReportDelay();
            }

            @Override
            public void closeLoading() {
                mJConnectN.setLoadingAppInfo(99);
                LogUtil.i(TAG, "调用closeLoading");
                APP_END_PAGE = "选服页";
                appStartTrack.remove("_step");
                appStartTrack.put("_step", "closeLoading");
                appStartTrack.remove("_step_index");
                appStartTrack.put("_step_index", "7000");
                ModoUtil.track(MainActivity.this, appStartTrack, "app_start");
                // Notification data saved in preferences takes priority; otherwise the launch
                // intent is used. Either way it is handled only on the first closeLoading after
                // onCreate.
                if (mIsOnCreate) {
                    mIsOnCreate = false;

                    String toPageType = SPUtil.getInstance(MainActivity.this).getString("toPageType");
                    if (toPageType != null && !TextUtils.isEmpty(toPageType)) {
                        String url = SPUtil.getInstance(MainActivity.this).getString("url");
                        FCMNoticeUtil.handleNotificationOpen(mContext, toPageType, url);
                        String taskId = SPUtil.getInstance(MainActivity.this).getString("taskId");
                        AddTaskQueue(taskId, toPageType);
                        //删除数据
                        SPUtil.getInstance(MainActivity.this).putString("taskId", null);
                        SPUtil.getInstance(MainActivity.this).putString("toPageType", null);
                        SPUtil.getInstance(MainActivity.this).putString("url", null);
                    } else {
                        FCMNoticeUtil.handleNotificationOpen(mContext, getIntent());
                        AddTaskQueue(getIntent().getStringExtra("taskId"), getIntent().getStringExtra("toPageType"));
                    }
                }
                shopReportDelay();
                //自研方bi上报
                if (mBiReport != null) {
                    // "2.1" when the timeout fired before loading closed, "1" otherwise.
                    mBiReport.AppThirdLoadingReport(MainActivity.this, isLoadingFail ? "2.1" : "1");
                }
                queryMessageSwitch();
            }

            @Override
            public void reloadGame() {
                showHideBall();
                finish();
                restartApp(MainActivity.this);
            }

            @Override
            public void exitGame() {
                LogUtil.i(TAG, "调用exitGame");
                exit();
            }

            @Override
            public void modoExitApp() {
                LogUtil.i(TAG, "调用modoExitApp");
                exit();
            }

            @Override
            public void requestSdk() {
                if (isCheckPermission) {
                    requestData();
                }
            }

            @Override
            public void showConversation(String json) {
                String uri;
                try {
                    ConversationBean conversationBean = new Gson().fromJson(json, ConversationBean.class);
                    ExtraBean extra = new ExtraBean();
                    extra.setPackageId("com.zaltebex.xtlq.gf.android");
                    extra.setPackageVersion("v2.9.2");
                    extra.setDeviceId(ModoMainActivity.getDeviceId(MainActivity.this));
                    extra.setDeviceName(DeviceUtil.getPhoneBrandModel());
                    extra.setMemoryState(DeviceUtil.getDeviceRam(MainActivity.this));
                    extra.setNetworkType(DeviceUtil.getDeviceNetworkType(MainActivity.this));
                    extra.setPhoneSystemLang(CommonUtil.getSysLanguage(MainActivity.this));
                    extra.setPhoneSystemVersion(DeviceUtil.getBuildVersion());
                    conversationBean.setExtra(extra);
                    uri = URLEncoder.encode(new Gson().toJson(conversationBean), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    uri = "";
                }
                ModoUtil.showConversation(MainActivity.this, uri);
            }

            @Override
            public void accountCreate(String accountId) {
                LogUtil.i(TAG, "调用accountCreate");
                SPUtil.getInstance(MainActivity.this).putString("mAccountId", accountId);
                if (mAdjustUtil != null) {
                    mAdjustUtil.register();
                }
            }

            @Override
            public void roleCreate(Long roleID, String roleName, String serverName, Long serverID) {
                LogUtil.i(TAG, "调用roleCreate");
                if (mAdjustUtil != null) {
                    mAdjustUtil.createRole();
                }
                APP_END_PAGE = "创角页面";
            }

            @Override
            public void roleLogin(Long roleId, String roleName, String roleServer, Long roleLevel, String createTime, Long serverId, String gameId, String channelId, String openId, String serverIndex, String roleQuo) {
                SPUtil.getInstance(MainActivity.this).putString("mOpenId", openId);
                SPUtil.getInstance(MainActivity.this).putString("mRoleId", String.valueOf(roleId));
                SPUtil.getInstance(MainActivity.this).putString("mChannelId", channelId);
                SPUtil.getInstance(MainActivity.this).putString("mGameId",gameId);


                // Produces a string such as "&roleId=5&roleName=A&...&vipLevel=3", with each field
                // prefixed by "&" including the first.
                StringBuilder mGameInfoBuilder = new StringBuilder();
                mGameInfoBuilder.append("&roleId=" + roleId);
                mGameInfoBuilder.append("&roleName=" + roleName);
                mGameInfoBuilder.append("&roleServer=" + roleServer);
                mGameInfoBuilder.append("&roleLevel=" + roleLevel);
                mGameInfoBuilder.append("&createTime=" + createTime);
                mGameInfoBuilder.append("&serverId=" + serverId);
                mGameInfoBuilder.append("&sdkGameId=" + gameId);
                mGameInfoBuilder.append("&channelId=" + channelId);
                mGameInfoBuilder.append("&sdkOpenId=" + openId);
                mGameInfoBuilder.append("&serverIndex=" + serverIndex);
                mGameInfoBuilder.append("&vipLevel=" + roleQuo);
                ModoUtil.setmGameInfo(mGameInfoBuilder.toString());


                //游戏角色登录，添加该角色
                ModoUtil.addRole(roleId + "", createTime);
                if (mAdjustUtil != null) {
                    mAdjustUtil.roleLogin();
                }
                // The saved login list is searched for the matching user name; if no entry
                // matches, the login type stays null and no role login is posted.
                if (mModoUserinfo.getLoginType() == null) {

                    List<SaveLoginBean> list = SaveLoginUtil.getUserData(MainActivity.this);
                    for (SaveLoginBean saveLoginBean : list) {
                        if (saveLoginBean.getUsername().equals(mModoUserinfo.getUserName())) {
                            mModoUserinfo.setLoginType(saveLoginBean.getLoginType());
                            break;
                        }

                    }
                    if (mModoUserinfo.getLoginType() != null) {
                        ModoUtil.addRoleLogin(MainActivity.this, getMyDeviceId(), mModoUserinfo.getUserId(), roleName, mModoUserinfo.unionId, roleServer, mModoUserinfo.getLoginType(),
                                "com.zaltebex.xtlq.gf.android", mModoUserinfo.getAreaCode(), mModoUserinfo.getPhoneNum());
                    }

                } else {
                    ModoUtil.addRoleLogin(MainActivity.this, getMyDeviceId(), mModoUserinfo.getUserId(), roleName, mModoUserinfo.unionId, roleServer, mModoUserinfo.getLoginType(),
                            "com.zaltebex.xtlq.gf.android", mModoUserinfo.getAreaCode(), mModoUserinfo.getPhoneNum());
                }

                APP_END_PAGE = "游戏页面";

            }

            @Override
            public void roleLevelUp(String roleName, String serverName, Long roleLevel) {
                LogUtil.i(TAG, "调用roleLevelUp");
            }

            @Override
            public void certification(final ConnectionBean obj) {
                ModoUtil.authen(MainActivity.this, mModoUserinfo, "", new ModoAuthActivity.ModoAuthCallback() {
                    @Override
                    public void authSuc() {
                        mJConnectN.certificationResult(obj, true);
                    }

                    @Override
                    public void authFail() {
                        mJConnectN.certificationResult(obj, false);
                    }
                });
            }

            @Override
            public void loadVideo(ConnectionBean connectionBean, int adType) {
                if (mIsLoadVideo) {
                    return;
                }

                mIsLoadVideo = true;

                try {
                    mMaxAd.loadRewardedAd(new MaxAd.LoadRewardAdListener() {
                        @Override
                        public void onSuccess() {
                            mIsLoadVideo = false;
                            mJConnectN.playVideoCallback(connectionBean, "1", null, null);
                        }

                        @Override
                        public void onFail(MaxError maxError) {
                            mIsLoadVideo = false;
                            int errorCode = 1003;
                            // MAX error 204 maps to 1002, errors -1009, -1001 and -1000 map to
                            // 1001, and everything else stays 1003; the raw code and message are
                            // passed along as well.
                            switch (maxError.getCode()) {
                                case 204:
                                    errorCode = 1002;
                                    break;

                                case -1009:
                                case -1001:
                                case -1000:
                                    errorCode = 1001;
                                    break;
                            }

                            mJConnectN.playVideoCallback(connectionBean, "0", String.valueOf(errorCode), maxError.getCode() + ":" + maxError.getMessage());
                        }
                    });
                } catch (Exception e) {
                    mIsLoadVideo = false;
                    mJConnectN.playVideoCallback(connectionBean, "0", String.valueOf(1003), 1003 + ":" + e.getMessage());
                }
            }

            @Override
            public void playVideo(ConnectionBean connectionBean, int adType) {
                Log.d("Egret_playVideo", "playVideo=" + adType);
                try {
                    mMaxAd.playRewardedAd(new MaxAd.PlayRewardAdListener() {
                        @Override
                        public void onSuccess(boolean isSuc) {
                            mJConnectN.playVideoCallback(connectionBean, isSuc ? "1" : "-1", null, null);
                        }

                        @Override
                        public void onFail(MaxError maxError) {
                            int errorCode = 1003;
                            switch (maxError.getCode()) {
                                case 204:
                                    errorCode = 1002;
                                    break;

                                case -1009:
                                case -1001:
                                case -1000:
                                    errorCode = 1001;
                                    break;
                            }

                            mJConnectN.playVideoCallback(connectionBean, "0", String.valueOf(errorCode), maxError.getCode() + ":" + maxError.getMessage());
                        }
                    });
                } catch (Exception e) {
                    mJConnectN.playVideoCallback(connectionBean, "0", String.valueOf(1003), 1003 + ":" + e.getMessage());
                }
            }

            @Override
            public void moreShare(ConnectionBean connectionBean, List list, int contentType, String title, String mTitle, String describ, String imagePath) {
                mShareConnnectionBean = connectionBean;
                mShareContent = title;
                mContentType = contentType;
                mShareTitle = mTitle;
                mShareDes = describ;
            }

            @Override
            public void oneShare(final ConnectionBean connectionBean, final String type, final int contentType, String title, String mTitle, String describ, String imagePath) {
                try {
                    biReport.shareClick(MainActivity.this, title);
                    registerFb();
                    mShareConnnectionBean = connectionBean;
                    if (contentType == 1) {//图片
                        // The spinner shows while the image downloads and is hidden on both
                        // download outcomes.
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(SHOW);
                        }
                        bitMapUtil = new BitMapUtil();
                        bitMapUtil.returnBitMap(title, new BitMapUtil.BitmapCallBack() {
                            @Override
                            public void success(Bitmap bitmap) {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(DISMISS);
                                }
                                SharePhoto sharePhoto;

                                if (type.equals("SYSTEM")) {
                                    // The bitmap is inserted into the media store to get a content
                                    // URI for the share intent; success is reported as soon as the
                                    // chooser opens, not when a target finishes.
                                    Uri uri = Uri.parse(
                                            MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                                    Intent share_intent = new Intent();
                                    share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                                    share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    share_intent.setType("image/*");//设置分享内容的类型
                                    share_intent = Intent.createChooser(share_intent, "");
                                    startActivity(share_intent);
                                    if (mShareConnnectionBean != null && mJConnectN != null) {
                                        mJConnectN.shareCallback(mShareConnnectionBean, "success", "", "");
                                    }
                                } else {
                                    SharePhotoContent sharePhotoContent;
                                    sharePhoto = new SharePhoto.Builder()
                                            .setBitmap(bitmap)
                                            .build();
                                    sharePhotoContent = new SharePhotoContent.Builder()
                                            .addPhoto(sharePhoto)
                                            .build();
                                    if (type.equals("FACEBOOK")) {
                                        try {
                                            // The Facebook result arrives later through the
                                            // callbacks in registerFb; only an exception while
                                            // opening reports failure here.
                                            shareDialog.show(sharePhotoContent);
                                        } catch (Exception e) {
                                            mJConnectN.shareCallback(mShareConnnectionBean, "fail", "1100", "exception1:" + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    } else {
                                        ModoLoginHttp.getInstance().recordFbBind(MainActivity.this, "", "", getResources().getString(R.string.share_tip), 2, FbBindPresenter.fbcallback);
                                        ToastUtil.show(MainActivity.this.mContext, getResources().getString(R.string.share_tip));
                                        if (mShareConnnectionBean != null && mJConnectN != null) {
                                            mJConnectN.shareCallback(mShareConnnectionBean, "fail", "1002", "shareType is not FACEBOOK");
                                        }
                                    }
                                }

                            }

                            @Override
                            public void fail(String errmsg) {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(DISMISS);
                                }
                                if (mShareConnnectionBean != null && mJConnectN != null) {
                                    mJConnectN.shareCallback(mShareConnnectionBean, "fail", "1001", "share pic download failure:" + errmsg);
                                }
                            }
                        });
                    } else if (contentType == 2) {//文字
                        // For the system sheet title is sent as plain text; for Facebook it is
                        // parsed as the link URL.
                        if (type.equals("SYSTEM")) {
                            Intent share_intent = new Intent();
                            share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
                            share_intent.setType("text/plain");//设置分享内容的类型
                            share_intent.putExtra(Intent.EXTRA_TEXT, title);//添加分享内容
                            share_intent = Intent.createChooser(share_intent, mTitle);
                            startActivity(share_intent);
                            if (mShareConnnectionBean != null && mJConnectN != null) {
                                mJConnectN.shareCallback(mShareConnnectionBean, "success", "", "");
                            }
                        } else {
                            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(title))
                                    .build();
                            if (type.equals("FACEBOOK")) {
                                try {
                                    shareDialog.show(shareLinkContent);
                                } catch (Exception e) {
                                    mJConnectN.shareCallback(mShareConnnectionBean, "fail", "1100", "exception2:" + e.getMessage());
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtil.showMsg(MainActivity.this.mContext, getResources().getString(R.string.share_tip));
                                mJConnectN.shareCallback(mShareConnnectionBean, "fail", "1002", "shareType is not FACEBOOK");
                            }
                        }
                    }
                    // share_click is tracked for every call that reaches this point, whatever the
                    // content type.
                    Map<String, Object> track = new HashMap<>();
                    ModoUtil.track(MainActivity.this, track, "share_click");

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showMsg(MainActivity.this, e.getMessage());
                }

            }

            @Override
            public void modoScore(ConnectionBean connectionBean) {
                EvaluateBean mEvaluateBean = new EvaluateBean();
                EvaluateScoreBean evaluateScoreBean = (EvaluateScoreBean) connectionBean.data;
                int type = evaluateScoreBean.getEvaluateType();
                if (type == 1 || type == 2 || type == 0) {
                    mEvaluateBean.setEvaluateType(type);
                    if (type == 2) {
                        EvaluateBean.BtnConfig btnConfig = new EvaluateBean.BtnConfig();
                        btnConfig.setBtnColor(evaluateScoreBean.getBtnConfig().getBtnColor());
                        btnConfig.setBtnText(evaluateScoreBean.getBtnConfig().getBtnText());
                        mEvaluateBean.setBtnConfig(btnConfig);
                        mEvaluateBean.setCopywriting(evaluateScoreBean.getCopywriting());
                        mEvaluateBean.setImgUrl(evaluateScoreBean.getImgUrl());
                    }
                    ModoUtil.rateNow(mContext, mEvaluateBean, getResources().getString(R.string.app_name));
                    if (mJConnectN != null) {
                        mJConnectN.modoScoreCallback(connectionBean, "1");
                    }
                } else {
                    if (mJConnectN != null) {
                        mJConnectN.modoScoreCallback(connectionBean, "0");
                    }
                }


            }

            @Override
            public void showLoadingMsg(String flag, String msg) {
                ToastUtil.showMsg(MainActivity.this, msg);
            }

            @Override
            public void modoVibrateLong(ConnectionBean connectionBean) {
                // In a vibration pattern the first value is a delay, so this waits 500 ms,
                // vibrates for 3000 ms and does not repeat.
                vibrator.vibrate(new long[]{500, 3000}, -1);

                if (mJConnectN != null) {
                    mJConnectN.vibratorCallback(connectionBean, "1");
                }
            }

            @Override
            public void modoVibrateShort(ConnectionBean connectionBean) {
                // Waits 100 ms, vibrates for 500 ms, no repeat.
                vibrator.vibrate(new long[]{100, 500}, -1);
                if (mJConnectN != null) {
                    mJConnectN.vibratorCallback(connectionBean, "1");
                }
            }

            @Override
            public void modoBind(final ConnectionBean connectionBean) {
                ModoReactPersonInfoActivity.open(MainActivity.this, "com.zaltebex.xtlq.gf.android", "2.9.2", "userAccountCenter",
                        () -> {
                            if (mJConnectN != null) {
                                mJConnectN.bindCallback(connectionBean, "1");
                            }
                        });
            }

            /**
             * 查询账号是否绑定了Fb，结果缓存在SP中
             * @param connectionBean
             */
            @Override
            public void modoQueryBound(final ConnectionBean connectionBean) {

                // An empty cache triggers the server query and stores "1" or "0"; later calls
                // answer from the cache without querying. The cache is written only when JConnectN
                // exists.
                String isFBBind = SPUtil.getInstance(mContext).getString("isFBBind");
                if(TextUtils.isEmpty(isFBBind)){
                    ModoUtil.queryBindRN(mContext, bind -> {
                        if(bind){
                            if (mJConnectN != null) {
                                mJConnectN.queryBindCallback(connectionBean, "1");
                                SPUtil.getInstance(mContext).putString("isFBBind","1");
                            }
                        }else{
                            if (mJConnectN != null) {
                                mJConnectN.queryBindCallback(connectionBean, "0");
                                SPUtil.getInstance(mContext).putString("isFBBind","0");
                            }
                        }
                    });
                }else {
                    if (mJConnectN != null) {
                        mJConnectN.queryBindCallback(connectionBean, isFBBind);
                    }
                }

            }

            @Override
            public void modoQueryAppAgreement(ConnectionBean connectionBean) {
                if (SPUtil.getInstance(mContext).getBoolean("isAgreePolicy") && mJConnectN != null) {
                    mJConnectN.modoQueryCallback(connectionBean, "1", getBaseContext().getResources().getString(R.string.agree_text));
                } else {
                    if (mJConnectN != null) {
                        mJConnectN.modoQueryCallback(connectionBean, "-1", getBaseContext().getResources().getString(R.string.agree_text));
                    }
                }
            }

            @Override
            public void modoShowAppAgreement(final ConnectionBean connectionBean) {
                ModoReactPolicyActivity.open(MainActivity.this, new PolicyActivity.PolicyCallBack() {
                    @Override
                    public void comfirm(boolean isChecked) {
                        if (mJConnectN != null) {
                            mJConnectN.modoShowCallback(connectionBean, "1");
                        }
                    }

                    @Override
                    public void look(boolean isLook) {
                        if (mJConnectN != null) {
                            mJConnectN.modoShowCallback(connectionBean, "0");
                        }
                    }

                    @Override
                    public void cancel(boolean isChecked) {
                        if (mJConnectN != null) {
                            mJConnectN.modoShowCallback(connectionBean, "-1");
                        }
                    }
                });
            }

            @Override
            public void modoAgreeAppAgreement(ConnectionBean connectionBean, Integer type) {
                if (type == 1) {
                    SPUtil.getInstance(mContext).putBoolean("isAgreePolicy", true);
                } else if (type == 0) {
                    SPUtil.getInstance(mContext).putBoolean("isAgreePolicy", false);
                }
                if (mJConnectN != null) {
                    mJConnectN.modoAgreeCallback(connectionBean, "1");
                }
            }

            @Override
            public void modoSaveImgToLocal(final ConnectionBean connectionBean, String imageBase64) {
                biReport.clickSavePicture(MainActivity.this);
                StringToBitMap stringToBitMap = new StringToBitMap();
                stringToBitMap.stringtoBitmap(imageBase64, new StringToBitMap.StringToBitmapCallbace() {
                    @Override
                    public void success(Bitmap bitmap) {
                        SavePhotoUtil savePhotoUtil = new SavePhotoUtil();
                        savePhotoUtil.saveToSystemGallery(mContext, bitmap, new SavePhotoUtil.SaveToSystemCallback() {
                            @Override
                            public void success() {
                                if (mJConnectN != null) {
                                    mJConnectN.savePhotoCallback(connectionBean, "1");
                                }
                            }

                            @Override
                            public void fail() {
                                if (mJConnectN != null) {
                                    mJConnectN.savePhotoCallback(connectionBean, "0");
                                }
                            }
                        });
                    }

                    @Override
                    public void fail() {
                        if (mJConnectN != null) {
                            mJConnectN.savePhotoCallback(connectionBean, "0");
                        }
                    }
                });
            }

            @Override
            public void sdk2Firebase(ConnectionBean connectionBean, FirebaseBean firebaseBean) {
                if (!TextUtils.isEmpty(firebaseBean.evenCode)) {
                    if ("Android".equals(firebaseBean.platform)) {

                        if (firebaseBean.param instanceof LinkedTreeMap) {
                            Bundle bundle = new Bundle();
                            for (Object key : ((LinkedTreeMap) firebaseBean.param).keySet()) {
                                if (key instanceof String) {
                                    Object value = ((LinkedTreeMap) firebaseBean.param).get(key);
                                    if (value instanceof String) {
                                        bundle.putString((String) key, (String) value);
                                    } else if (value instanceof Integer) {
                                        bundle.putInt((String) key, (Integer) value);
                                    } else if (value instanceof Double) {
                                        bundle.putDouble((String) key, (Double) value);
                                    } else if (value instanceof Boolean) {
                                        bundle.putBoolean((String) key, (Boolean) value);
                                    }
                                }
                            }
                            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(firebaseBean.evenCode, bundle);

                        } else {
                            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(firebaseBean.evenCode, null);
                        }
                    }
                }
            }

            @Override
            public void modoEnterFanPage(ConnectionBean connectionBean, ModoEnterFanPageBean modoEnterFanPageBean) {

                // Opens the URL with ACTION_VIEW, so any installed app that handles it is used,
                // and the game is told "1".
                launchFacebookApp(modoEnterFanPageBean.getUrl());

                if (mJConnectN != null) {
                    mJConnectN.enterFanPageCallback(connectionBean, "1");
                }
            }

            @Override
            public void modoLoadGameVideo(ConnectionBean connectionBean, ModoPlayGameVideoBean modoPlayGameVideoBean) {
                mPlayGameVideoConnectionBean = connectionBean;
                beanPath = modoPlayGameVideoBean.path;

                isResExists = isAssetsFileExists("game" + beanPath);
                Log.d("TAG", mGameDomain + beanPath);
                isNetworkFileExists(connectionBean, mGameDomain + beanPath);
            }

            @Override
            public void modoPlayGameVideo(ConnectionBean connectionBean, ModoPlayGameVideoBean modoPlayGameVideoBean) {
                mPlayGameVideoConnectionBean = connectionBean;
                beanPath = modoPlayGameVideoBean.path;

                // Opens the player with the flags from the last load; the result comes back in
                // onActivityResult under the player's request code.
                PlayGameVideoActivity.open(MainActivity.this, isResExists, isNetworkExists, isSdExists, beanPath);
            }

            @Override
            public void sdk2Adjust(String json) {
                if (mAdjustUtil != null) {
                    ConsoleLogUtil.logI("测试调用Adjust的方法：" + json);
                    mAdjustUtil.sdk2Adjust(json);
                }
            }

            @Override
            public void sdkOnEventInit(ConnectionBean connectionBean) {
                // Initializes push handling with a fixed channel key.
                FCMPushManager.getIntance().init(mContext, "modo_xtlq");
            }

            @Override
            public void modoPushRedDot(ConnectionBean connectionBean, PushRedDotBean pushRedDotBean) {
                SPUtil.getInstance(MainActivity.this).putString("modoPushRedDot", new Gson().toJson(pushRedDotBean));
                int count = FloatingView.get().setMsgCount(pushRedDotBean.redPoint);
                FCMBadgeUtil.applyBadgeCount(MainActivity.this, count);

                if (mJConnectN != null) {
                    mJConnectN.pushRedDotCallback(connectionBean, "1");
                }
            }

            @Override
            public void clearCache(ConnectionBean connectionBean) {
                ModoReactPopupActivity.PopupCallBack popupCallBack = new ModoReactPopupActivity.PopupCallBack() {
                    @Override
                    public void reload() {
                        // The cache is cleared and the restart started before the game is
                        // answered, because clearCacheReload has already finished this activity.
                        mJConnectN.doClearGameCache();
                        clearCacheReload();
                        mJConnectN.popupCallback(connectionBean, 1);
                    }

                    @Override
                    public void close() {
                        mJConnectN.popupCallback(connectionBean, 0);
                    }
                };
                ModoReactPopupActivity.open(MainActivity.this, "cache", popupCallBack);
            }

            @Override
            public void modoQueryAuthStatus(ConnectionBean connectionBean) {
                // Answers "1" when notifications are allowed and "0" otherwise.
                if (mJConnectN != null) {
                    mJConnectN.modoQueryAuthStatusCallback(connectionBean, FCMNoticeUtil.isPermissionOpen(mContext) ? "1" : "0");
                }
            }

            @Override
            public void zipDownloadSuccess() {
                Log.i(TAG, " = zipDownloadSuccess =");
                if (mBiReport != null) {
                    mBiReport.AppSecLoadingReport(MainActivity.this, "下载游戏");
                }
            }

            @Override
            public void modoShowNotifyAuth(ConnectionBean connectionBean) {
                mNoticeConnnectionBean = connectionBean;
                if (mJConnectN != null) {
                    ModoReactPushAuthActivity.open(MainActivity.this, new ModoReactPushAuthActivity.PushAuthListener() {
                        @Override
                        public void onCallback(String val) {
                            mJConnectN.modoShowNotifyAuthCallback(mNoticeConnnectionBean, val);
                            mNoticeConnnectionBean = null;
                        }
                    });
                }
            }

            @Override
            public void modoSetAdjustParam(ConnectionBean connectionBean, ModoSetAdjustBean modoSetAdjustBean) {

                String mo_role_id = modoSetAdjustBean.getMoRoleId();
                String mo_user_id = modoSetAdjustBean.getMoUserId();
                String ta_account_id = modoSetAdjustBean.getTaAccountId();
                if (mo_role_id != null && !mo_role_id.isEmpty()) {
                    Adjust.addSessionCallbackParameter("mo_role_id", mo_role_id);
                }
                if (mo_user_id != null && !mo_user_id.isEmpty()) {
                    Adjust.addSessionCallbackParameter("mo_user_id", mo_user_id);
                }
                if (ta_account_id != null && !ta_account_id.isEmpty()) {
                    Adjust.addSessionCallbackParameter("ta_account_id", ta_account_id);
                }

                mJConnectN.modoStatusCallback(connectionBean, "1");
            }

            @Override
            public void modoReloadGame(ConnectionBean connectionBean, ReloadGameBean modoReloadGameBean) {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (modoReloadGameBean.getGameId() != null) {
                    intent.putExtra(RELOAD_GAME_ID, modoReloadGameBean.getGameId());
                }
                startActivity(intent);
            }

            @Override
            public void unZipSuccess(NativeConfigBean nativeConfig, String url, String zipPath) {
                if (mBiReport != null) {
                    mBiReport.AppSecLoadingReport(MainActivity.this, "解压游戏");
                }

                Log.i(TAG, "--> unZipSuccess");

                finishUnZipGame = true;
                if (finishLoginByApp) {
                    loadGameResFinish(nativeConfig, url, zipPath);
                } else {
                    zipSucNativeConfig = nativeConfig;
                    zipSucGameUrl = url;
                    zipSucPreloadPath = zipPath;
                }
            }

            private void playFB(ConnectionBean connectionBean) {
            }

            private void playGoogle(ConnectionBean connectionBean) {
            }

        });

    }

    /*************************************游戏视频操作*************************************/
    private ConnectionBean mPlayGameVideoConnectionBean;

    /**
     * Scheme and host of the current game URL, set by initEgret; empty until the engine has been
     * initialized.
     */
    public static String mGameDomain = "";
    /**
     * Last result code returned by the video player.
     */
    private int playGameVideoStatus = 0;


    private void launchFacebookApp(String profileUrl) {
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(profileUrl));
        startActivity(facebookIntent);
    }

    /**
     * Fetches the store's listed version in the background; a non-empty result becomes the store
     * version that isLocalDifferentServer compares with the build.
     */
    private void getAppVersionFromGooglePlay() {
        new CheckVersionUtil(this, new CheckVersionUtil.OnVersionCallBack() {
            @Override
            public void getVersionSuccess(String version) {
                if (!TextUtils.isEmpty(version)) {
                    ModoUtil.setGoogleVersion(version);
                }
            }

            @Override
            public void getVersionFailure() {
                Log.d(TAG, "get version error");
            }
        }).execute();
    }

    /**
     * The floating ball is attached only when isSwitchAccount is exactly "0"; any other value,
     * including a missing one, detaches it.
     */
    private void showHideBall() {
        //      0 展示  其他 隐藏
        String isSwitchAccount = SPUtil.getInstance(MainActivity.this).getString("isSwitchAccount");
        if ("0".equals(isSwitchAccount)) {
            FloatingView.get().attach(this);
        } else {
            FloatingView.get().detach(this);
        }

    }

    /**
     * 显示新手引导
     */
    private void showGuide() {

        View layout = getLayoutInflater().inflate(R.layout.view_guide, null);


        CardView card = layout.findViewById(R.id.cardView);
        TextView tv_guide = layout.findViewById(R.id.tv_guide);
        tv_guide.setCompoundDrawables(mShowGuideDrawble, null, null, null);

        String message = getResources().getString(R.string.guide);
        //去掉#@标记
        SpannableString spanned = new SpannableString(message.replaceAll("#@", ""));
        // For "Tap #@Account#@ now", account1 is 4 and account2 is 13; after the markers are
        // removed the word sits at 4 to 11, which is why the end is account2 - 2. The second link
        // ends up 4 and 6 characters earlier because two and three markers precede its ends.
        int account1 = message.indexOf("#@");//第一个"#@"
        int account2 = message.indexOf("#@", account1 + 1);//第二个"#@"
        int reportPage1 = message.indexOf("#@", account2 + 1);
        int reportPage2 = message.indexOf("#@", reportPage1 + 1);
        if (account1 > -1) {
            spanned.setSpan(getClickableSpan(), account1, (account2 - 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanned.setSpan(getClickableSpan(), reportPage1 - 4, (reportPage2 - 6), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_guide.setMovementMethod(LinkMovementMethod.getInstance());
            tv_guide.setHighlightColor(getResources().getColor(R.color.list_transparent));
        }
        tv_guide.setText(spanned);

        animCardView(card, 5000);
    }

    /**
     * Same banner as showGuide with one tappable link, using the set-password text.
     */
    private void showGuideSetPassword() {

        View layout = getLayoutInflater().inflate(R.layout.view_guide, null);

        CardView card = layout.findViewById(R.id.cardView);
        TextView tv_guide = layout.findViewById(R.id.tv_guide);
        tv_guide.setCompoundDrawables(mShowGuideDrawble, null, null, null);

        String message = getResources().getString(R.string.guide_1);
        SpannableString spanned = new SpannableString(message.replaceAll("#@", ""));
        int account1 = message.indexOf("#@");
        int account2 = message.indexOf("#@", account1 + 1);
        if (account1 > -1) {
            spanned.setSpan(getClickableSpan(), account1, (account2 - 2), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_guide.setMovementMethod(LinkMovementMethod.getInstance());
            tv_guide.setHighlightColor(getResources().getColor(R.color.list_transparent));
        }
        tv_guide.setText(spanned);
        animCardView(card, 5000);
    }

    /**
     * Shows a welcome banner with the user name highlighted between the first marker pair, for 3
     * seconds instead of 5.
     */
    private void showWelcome(String userName) {

        View layout = getLayoutInflater().inflate(R.layout.view_guide, null);
        CardView card = layout.findViewById(R.id.cardView);
        TextView tv_guide = layout.findViewById(R.id.tv_guide);
        tv_guide.setCompoundDrawables(mShowGuideDrawble, null, null, null);

        if (TextUtils.isEmpty(userName)) {
            userName = "";
        } else if (userName.length() > 20) {
            userName = userName.substring(0, 19) + "...";
        }

        String message = String.format(getResources().getString(R.string.guide_2), userName);
        //去掉#@标记
        SpannableString sp = new SpannableString(message.replaceAll("#@", ""));
        int account1 = message.indexOf("#@");
        int account2 = message.indexOf("#@", account1 + 1);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.guide_color)), account1, account2 - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_guide.setText(sp);

        animCardView(card, 3000);
    }

    /**
     * 点击打开个人中心
     */
    @NonNull
    private ClickableSpan getClickableSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                ModoReactPersonInfoActivity.open(MainActivity.this, "com.zaltebex.xtlq.gf.android", "2.9.2");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.guide_color));
                ds.setUnderlineText(false);
            }
        };
    }


    /**
     * Attaches the banner only when none is attached, slides it in, and after the given time
     * slides it out and detaches it; the detach is posted so it runs after the animation callback
     * returns.
     */
    private void animCardView(View view, int time) {

        if (!ViewUtil.isHasAttach(MainActivity.this, R.id.cardView)) {
            ViewUtil.attach(this, view);
            try {
                view.clearAnimation();
                view.setAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_down_in));
                view.postDelayed(() -> {
                    view.clearAnimation();
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_up_out);
                    animation.setAnimationListener(
                            new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation arg0) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation arg0) {
                                }

                                @Override
                                public void onAnimationEnd(Animation arg0) {
                                    new Handler().post(() ->
                                            ViewUtil.detach(MainActivity.this, view)
                                    );
                                }
                            });
                    view.setAnimation(animation);

                }, time);
            } catch (Exception e) {
                new Handler().post(() ->
                        ViewUtil.detach(MainActivity.this, view)
                );
                e.printStackTrace();
            }
        }
    }

    /**
     * Tears down the FlowMgr React host for an activity context, then starts MainActivity with
     * CLEAR_TOP; callers finish the current instance first.
     */
    public static void restartApp(Context context) {
        if (context.getPackageManager() == null) {
            return;
        }

        if (context instanceof Activity) {
            FlowMgr.getInstance().onHostDestroy((Activity) context);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * 跳转账号中心页
     */
    private void showWindow() {
        FloatingView.get().add();
        FloatingView.get().listener(new MagnetViewListener() {
            @Override
            public void onRemove(FloatingMagnetView magnetView) {
            }

            @Override
            public void onClick(FloatingMagnetView magnetView) {
                ModoReactPersonInfoActivity.open(MainActivity.this, "com.zaltebex.xtlq.gf.android", "2.9.2");
                Map<String, Object> properties = new HashMap<>();
                properties.put("modo_account_type", mModoUserinfo.getAccountType());
                properties.put("usercenter_entrance", "悬浮球点击");
                biReport.accountCenterClick(MainActivity.this);
                ModoUtil.track(MainActivity.this, properties, "usercenter_view");
            }
        });

    }

    /**
     * The engine is paused with the activity and resumed in both onStart and onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any vibration started by the game so it does not continue while the activity is
        // not visible.
        vibrator.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }

        // The return from the system settings page, flagged by the parent class, closes its dialog
        // and re-runs init.
        if (isGotoSetting) {
            isGotoSetting = false;
            dissmissSettingDialog();
            init();
        }

        // Answers a pending notification-permission request with the current state, covering the
        // case where the user went to the system settings and came back.
        if (mJConnectN != null && mNoticeConnnectionBean != null) {
            mJConnectN.modoShowNotifyAuthCallback(mNoticeConnnectionBean, FCMNoticeUtil.isPermissionOpen(mContext) ? "1" : "0");
            mNoticeConnnectionBean = null;
        }
    }

    /**
     * Sets Unity privacy metadata once per install, initializes AppLovin MAX on a background
     * thread, and then runs permissionCheckExt on the UI thread with the SDK configuration, or
     * with null if setup threw.
     */
    private void initMAXSdk(Context appContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The unityprivacy flag makes the metadata write happen only once per install.
                    if (!SPUtil.getInstance(MainActivity.this).getBoolean("unityprivacy")) {
                        setUnityMeta("privacy.mode", "mixed");
                        setUnityMeta("user.nonbehavioral", true);
                        SPUtil.getInstance(MainActivity.this).putBoolean("unityprivacy", true);
                    }
                    AppLovinSdk.getInstance(MainActivity.this).setMediationProvider("max");
                    AppLovinSdk.initializeSdk(MainActivity.this, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    permissionCheckExt(MainActivity.this, configuration);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            permissionCheckExt(MainActivity.this, null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Writes one Unity Ads metadata key and commits it; exceptions are only logged.
     */
    private void setUnityMeta(String Key, Object Val) {
        try {
            MetaData metaData = new MetaData(this);
            metaData.set(Key, Val);
            metaData.commit();
        } catch (Exception e) {
            Log.e("TAG", "MetaData mode Exception: " + e);
        }
    }

    /**
     * Decides how startup continues: granted permissions go straight to init; on the first launch
     * without them the cache-protocol screen is shown with a region from the AppLovin consent
     * state; on later launches the permission request runs directly.
     */
    private void permissionCheckExt(Activity activity, AppLovinSdkConfiguration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission(mNeedPermissions)) {
                isCheckPermission = true;
                init();
            } else {
                if (!SPUtil.getInstance(this).getBoolean("firstPermission")) {
                    if (configuration == null) {
                        FlowMgr.getInstance().showCacheProtocol(activity, "", modoRNCacheProtocolListener);
                    } else if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                        FlowMgr.getInstance().showCacheProtocol(activity, "EU", modoRNCacheProtocolListener);
                    } else if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                        if (TextUtils.equals(AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode().toUpperCase(), "US")) {
                            FlowMgr.getInstance().showCacheProtocol(activity, "California", modoRNCacheProtocolListener);
                        } else {
                            FlowMgr.getInstance().showCacheProtocol(activity, "", modoRNCacheProtocolListener);
                        }
                    } else {
                        FlowMgr.getInstance().showCacheProtocol(activity, "", modoRNCacheProtocolListener);
                    }
                    // Stored right after the protocol screen is shown, so it is offered once per
                    // install.
                    SPUtil.getInstance(this).putBoolean("firstPermission", true);
                } else {
                    isCheckPermission = true;
                    requesPermission();
                }
            }
        } else {
            // Below Android 6 permissions are granted at install, so init runs directly.
            isCheckPermission = true;
            init();
        }
    }

    /**
     * Requests the needed permissions through the parent class; granted or permanently failed
     * permissions both continue to init with the storage flag set accordingly, and a denial
     * restarts the activity so the flow begins again.
     */
    private void requesPermission() {
        ConsoleLogUtil.logI("验证授权：checkPermission");
        setPremissionsCallback(new CheckPermissionsActivity.PremissionsCallback() {
            @Override
            public void premissionSuccess(String permission) {
                isCheckPermission = true;
                ConsoleLogUtil.logI("授权成功：" + permission + ",needPermissionsLength:" + mNeedPermissions.length);
                Log.e("requesPermission", "requesPermission= " + permission);
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ||
                        Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    isHaveWriteExtPermisson = true;
                }
                init();
            }

            @Override
            public void premissionDeny(String permission) {
                Log.e("dd", "restart");
                finish();
                restartApp(MainActivity.this);

            }

            @Override
            public void premissionFailed(String permission) {
                isCheckPermission = true;
                ConsoleLogUtil.logI("授权失败：" + permission + ",,needPermissionsLength:" + mNeedPermissions.length);
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ||
                        Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    isHaveWriteExtPermisson = false;
                }
                init();
            }
        });

        String msg = getResources().getString(R.string.permissions);
        requestPermissions(msg, mNeedPermissions);
    }

    /**
     * callbackManager exists only after registerFb has run, so the call sits in a try block that
     * keeps a failure there from skipping the video and FlowMgr handling below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 游戏视频播放页返回
        if (requestCode == PlayGameVideoActivity.REQUEST_CODE) {
            playGameVideoStatus = resultCode;
            if (mPlayGameVideoConnectionBean != null && mJConnectN != null) {
                mJConnectN.modoPlayGameVideoCallback(mPlayGameVideoConnectionBean, String.valueOf(resultCode));
            }
        }
        FlowMgr.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Handles only the first back-key event, not auto-repeats: FlowMgr consumes it first if it
     * can, then the game gets it when a native config is loaded, and otherwise two presses within
     * two seconds exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (FlowMgr.getInstance().onBackPressed()) {
                return true;
            }
            if (isAndroidBtnBack && mJConnectN != null) {
                // Before JavaScript is ready the press is consumed and ignored.
                if (mJConnectN.mIsJsReady) {
                    mJConnectN.modoOnEvent();
                }
                return true;
            }
            if (!isExit) {
                isExit = true;
                ToastUtil.showMsg(getApplicationContext(), getResources().getString(R.string.tips_exit));
                mHandler.sendEmptyMessageDelayed(FINISH_APP, 2000);
            } else {
                exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Stops the engine, cancels the double-back timer, tracks the last page reached, then finishes
     * and ends the process.
     */
    private void exit() {
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        mHandler.removeMessages(FINISH_APP);
        Map<String, Object> properties = new HashMap<>();
        properties.put("app_end_page", APP_END_PAGE);
        ModoUtil.track(MainActivity.this, properties, "app_end");
        finish();
        System.exit(0);
    }

    /**
     * Opens this app's system settings page; it always returns true.
     */
    protected boolean toSetting(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
        return true;
    }

    /**
     * React asks for the default back behaviour; the request is posted as an EventBus message for
     * whichever subscriber handles EVENT_BACK_PRESS_FINISH.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        Message message = Message.obtain();
        message.what = EventBusContents.EVENT_BACK_PRESS_FINISH;
        EventBus.getDefault().post(message);
    }

    private PermissionListener mReactPermissionListener;

    /**
     * Keeps one React permission listener at a time; a new request replaces any listener still
     * waiting.
     */
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mReactPermissionListener = listener;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * The stored React listener receives the next permission result once and is then cleared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mReactPermissionListener != null) {
            mReactPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mReactPermissionListener = null;
        }
    }

    /**
     * Unregisters from EventBus, releases billing and any Facebook rewarded ad, drops all pending
     * mHandler messages and recycles the shared bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != mGooglePayUtil) {
            mGooglePayUtil.destroy();
        }

        if (rewardedFBVideoAd != null) {
            rewardedFBVideoAd.destroy();
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (bitMapUtil != null) {
            bitMapUtil.recycleBitmap();
        }
    }

    /**
     * Picks the run model and starts the engine; synchronized because loginByAppId and
     * unZipSuccess may both reach it. The unzipped build is used only when both the download and
     * unzip statuses start with "success" and the zip path is non-empty, otherwise the game loads
     * as html.
     */
    private synchronized void loadGameResFinish(NativeConfigBean nativeConfig, String url, String zipPath) {
        if (mJConnectN != null) {
            String loadZip = mJConnectN.getLoadZip() == null ? "" : mJConnectN.getLoadZip();
            String unzip = mJConnectN.getUnzip() == null ? "" : mJConnectN.getUnzip();

            if (loadZip.startsWith("success") && unzip.startsWith("success") && !TextUtils.isEmpty(zipPath)) {
                mJConnectN.setRunModels("zip");
            } else {
                mJConnectN.setRunModels("html");
            }
            Log.d(TAG, "egret 加载模式: " + mJConnectN.getRunModels());

            appStartTrack.remove("_step");
            appStartTrack.put("_step", "loadZip");
            appStartTrack.remove("_step_index");
            appStartTrack.put("_step_index", "3000");
            ModoUtil.track(MainActivity.this, appStartTrack, "app_start");
        }
        // 60 marks the point between app-id login (40) and JavaScript ready (90) in the loading
        // progress.
        mJConnectN.setLoadingAppInfo(60);
        initEgret(nativeConfig, url, zipPath);
    }

    /**
     * Prepares an empty React host, reports the RN start, shows the RN login screen and tracks an
     * install or update; a successful login continues to loginByAppId with the app id from the
     * package config.
     */
    private void loginRN(String appId) {
        mJConnectN.setLoadingAppInfo(19);
        String session0 = ModoUtil.getSession0();
        Log.d(TAG, "loginRN: 第三步");
        APP_END_PAGE = "rn登录页";
        FlowMgr.getInstance().initReactEmpty(MainActivity.this);
        if (biReport != null) {
            biReport.rnStartRequest(this, new ReportHelper.BiInterface() {
                @Override
                public void success() {
                    Log.d(TAG, "rnStartRequest success");
                }

                @Override
                public void fail() {
                    Log.d(TAG, "rnStartRequest fail");
                }

                @Override
                public void UUidTimeOut() {
                }
            });
        }
        FlowMgr.getInstance().showReactLogin(MainActivity.this, new ModoMainActivity.ModoLoginCallback() {
            @Override
            public void protocolAgree() {
                // Reports the first start's agreement choice once and records the first start, so
                // later launches skip the report.
                if (!alreadyFirst) {
                    //第一次同意协议
                    reportEventBoolean("privacy_click", session0, true, "isPrivacyAgree");
                    SPUtil.getInstance(mContext).putBoolean("already_first_start", true);
                }
            }

            @Override
            public void protocolReject() {
                if (!alreadyFirst) {
                    //第一次不同意协议
                    reportEventBoolean("privacy_click", session0, false, "isPrivacyAgree");
                    SPUtil.getInstance(mContext).putBoolean("already_first_start", true);
                }
            }

            @Override
            public void success(ModoUserinfo user) {
                Log.d(TAG, "success: 第三步 成功");
                mJConnectN.setLoadingAppInfo(20);
                // Only the first success is handled; it marks later JavaScript logins as delayed,
                // resets the login guard and copies the RN user into the Userinfo sent to the
                // game.
                if (reQueryGameInfo) {
                    reQueryGameInfo = false;
                    isFirstLogin = false;
                    mModoUserinfo = user;
                    mIsLogin = false;
                    mUserinfo = new Userinfo();
                    mUserinfo.setUserId(user.getUserId());
                    mUserinfo.setUserDeviceId(getMyDeviceId());
                    mUserinfo.setUserName(user.getUserName());
                    mUserinfo.setBirthday(user.getBirthday());
                    mUserinfo.setCountry(user.getCountry());
                    mUserinfo.setGender(user.getGender());
                    mUserinfo.setRegisterTime(user.getRegisterTime());
                    mUserinfo.setNickName(user.getNickName());
                    mUserinfo.setHeadImage(user.getHeadImage());
                    mUserinfo.setUpdateTime(user.getUpdateTime());
                    if (user.getUserBind() != null) {
                        mUserinfo.setUserBind(user.getUserBind().toString());
                    }
                    if (user.getAppIdList() != null) {
                        mUserinfo.setAppIdList(user.getAppIdList().toString());
                    }
                    mUserinfo.setUserValue(user.getUserValue());
                    // The RN-level role login is posted only when user id, union id and login type
                    // are all non-empty.
                    if (!TextUtils.isEmpty(mModoUserinfo.getUserId()) && !TextUtils.isEmpty(mModoUserinfo.getUnionId()) && !TextUtils.isEmpty(mModoUserinfo.getLoginType())) {
                        ModoUtil.addRoleLogin(MainActivity.this, getMyDeviceId(), mModoUserinfo.getUserId(), null, mModoUserinfo.unionId, null, mModoUserinfo.getLoginType(),
                                "com.zaltebex.xtlq.gf.android", mModoUserinfo.getAreaCode(), mModoUserinfo.getPhoneNum());
                    }

                    appFirstLoadingReport("50");
                    loginByAppId(user, appId);

                }
            }

            @Override
            public void initFail() {
                Log.d(TAG, "success: 第三步 初始化失败");
                ToastUtil.showMsg(mContext, getResources().getString(R.string.modo_sdk_fail) + ":101-2");
            }

            @Override
            public void fail() {
                Log.d(TAG, "success: 第三步 失败");
                // Resets the guard so a later login request can run again.
                mIsLogin = false;
            }

            @Override
            public void loginInitFail() {
                Log.d(TAG, "success: 第三步 RN登录初始化失败");
                String msg = getResources().getString(R.string.rn_init_fail);
                ModoReactErrorToastActivity.open(MainActivity.this, msg, "0",
                        new ModoReactErrorToastActivity.ReactErrorToastCallback() {
                            @Override
                            public void reloadApp() {
                                finish();
                                restartApp(MainActivity.this);
                            }

                            @Override
                            public void repair() {
                                mJConnectN.doClearGameCache();
                                clearCacheReload();
                            }
                        });
            }
        });
        // Runs once the RN login screen has been requested, whatever the login outcome.
        TrackInstall(this);
    }

    /**
     * Verifies the RN token for this app id; on status 0 it fills the rest of Userinfo,
     * initializes ModoUtil, activates and registers the device and blanks the cached area, and in
     * any case with a response it marks the login finished and starts the engine if the unzip is
     * already done.
     */
    private void loginByAppId(ModoUserinfo modoUserinfo, String appId) {
        mJConnectN.setLoadingAppInfo(39);
        ModoUtil.loginByAppId(MainActivity.this, appId, modoUserinfo.getPlatform(),
                ModoUtil.getClid(), "v2.9.2",
                getMyDeviceId(),
                modoUserinfo.getToken(), 1,
                new Callback<TokenCheckModel>() {
                    @Override
                    public void onResponse(Call<TokenCheckModel> call, Response<TokenCheckModel> response) {
                        // A null response returns without setting finishLoginByApp, so no engine
                        // start follows from this call.
                        if (null == response) {
                            return;
                        }

                        runOnUiThread(() -> {
                            TokenCheckModel body = response.body();
                            mJConnectN.setLoadingAppInfo(40);
                            appFirstLoadingReport("100");
                            // Only status 0 with a body counts as success; otherwise the game is
                            // told "-4" but loading still continues below.
                            if (null != body && body.getStatus() == 0) {
                                ModoUserinfo data = body.getData();
                                mUserinfo.setUnionId(data.unionId);
                                mUserinfo.setHeadImgUrl(data.getHeadImgUrl());
                                mUserinfo.setSignature(data.getSignature());
                                mUserinfo.setOpenId(data.getOpenId());
                                mUserinfo.setIsNameAuth(data.getIsNameAuth());
                                mUserinfo.setTimestamp(data.getTimestamp());
                                mUserinfo.setToken(data.getToken());
                                mUserinfo.setPlatform(data.getPlatform());
                                mUserinfo.setContent(data.getContent());
                                mUserinfo.setApiVersion(data.getApiVersion());
                                if (appId != null) {
                                    ModoUtil.init(getApplicationContext(), appId, 2,
                                            new ModoUtil.ModoInitCallback() {
                                                @Override
                                                public void success(String msg) {
                                                    LogUtil.i("TAG", msg);
                                                }

                                                @Override
                                                public void failed(String msg) {
                                                    LogUtil.e("TAG", msg);
                                                }
                                            });

                                    //激活设备
                                    ModoUtil.postDeviceActive(getMyDeviceId());

                                }
                                mUserinfo.setAppId(ModoUtil.getAppid());
                                String deviceToken = ModoUtil.getDevice_token(MainActivity.this);
                                String deviceId = ModoMainActivity.getDeviceId(MainActivity.this);
                                postDevice(ModoUtil.getAppid(), data.getToken(), ModoUtil.getClid(), deviceId, deviceToken);
                                // Blanking the cached area makes requestData fall back to the last
                                // game id on the next launch.
                                SPUtil.getInstance(mContext).putString("AREA_CACHE", "");
                            } else {
                                mJConnectN.getSdkDataFail("-4");
                            }
                            Log.i(TAG, "--> loginByAppId");
                            // Whichever of this and unZipSuccess runs second starts the engine
                            // with the parked unzip result.
                            finishLoginByApp = true;
                            if (finishUnZipGame) {
                                loadGameResFinish(zipSucNativeConfig, zipSucGameUrl, zipSucPreloadPath);
                            }
                        });

                    }

                    @Override
                    public void onFailure(Call<TokenCheckModel> call, Throwable t) {
                        mJConnectN.getSdkDataFail("-4");
                    }
                });
    }

    /**
     * 上传设备信息
     */

    public void postDevice(String appid, String token, int clid, String deviceid, String deviceToken) {
        ModoLoginHttp.getInstance().postDeviceRN(mContext, appid, token, clid, deviceid, deviceToken, new retrofit2.Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                if (null != t) {
                    t.printStackTrace();
                }
            }
        });

    }

    /**
     * 查询推送开关，只提示一次
     */
    public void queryMessageSwitch() {
        if (!FCMNoticeUtil.isPermissionOpen(this)) {
        } else {
            return;
        }
        //只提示一次
        boolean isQueryMessageSwitch = SPUtil.getInstance(this).getBoolean(QUERY_MESSAGE_SWITCH);
        if (isQueryMessageSwitch) {
            return;
        }
        ModoLoginHttp.getInstance().queryMessageSwitch(mContext, "v2.9.2", new retrofit2.Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
                ModoBaseJson modoBaseJson = response.body();
                if (null == modoBaseJson) {
                    return;
                }
                String httpMsg = modoBaseJson.getMsg();
                if (TextUtils.equals(httpMsg, "open")) {
                    ModoReactPushAuthActivity.open(MainActivity.this, new ModoReactPushAuthActivity.PushAuthListener() {
                        @Override
                        public void onCallback(String value) {

                        }
                    });
                }
                SPUtil.getInstance(MainActivity.this).putBoolean(QUERY_MESSAGE_SWITCH, true);
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
            }
        });

    }

    /**
     * Tracks app_install when the stored version differs from the build: no stored version counts
     * as a new install with before-version "unknown", a different one as an update. The build
     * version is stored on every call.
     */
    private void TrackInstall(Context context) {
        String version = SPUtil.getInstance(context).getString(APP_VERSION);
        if (!"2.9.2".equals(version)) {
            Map<String, Object> properties = new HashMap<>();
            if (version.equals("")) {
                properties.put("is_update", false);
                version = "unknown";
            } else {
                properties.put("is_update", true);
            }
            properties.put("app_version_before", version);
            properties.put("app_version_after", "2.9.2");
            ModoUtil.track(MainActivity.this, properties, "app_install");
        }
        SPUtil.getInstance(context).putString(APP_VERSION, "2.9.2");
    }

    /**
     * Last task id sent; since it starts at 0, a task id of "0" is not sent until a different id
     * has been seen.
     */
    private int lastTask = 0;

    private boolean alreadyFirst = false;

    //添加推送的事件队列。
    private void AddTaskQueue(String taskId, String toPageType) {
        if (toPageType != null && !TextUtils.isEmpty(toPageType)) {
            if (mModoUserinfo != null) {
                Map<String, Object> properties = new HashMap<>();
                properties.put("modo_account_type", mModoUserinfo.getAccountType());
                properties.put("usercenter_entrance", "推送点击");
                ModoUtil.track(MainActivity.this, properties, "usercenter_view");
            }
        }

        if (taskId != null && !TextUtils.isEmpty(taskId)) {
            try {
                int task = Integer.parseInt(taskId);
                if (lastTask != task) {
                    InitHttp.taskQueueAdd(this, task);
                }
                lastTask = task;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored id, else the platform device id, else a generated UUID, and always writes
     * the result back so the same id is returned afterwards.
     */
    private String getMyDeviceId() {
        String deviceId = SPUtil.getInstance(this).getString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtil.getDeviceId(this);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = CommonUtil.getMyUUID();
            }
        }
        SPUtil.getInstance(this).putString("deviceId", deviceId);
        return deviceId;
    }

    /**
     * The stored URL of the last downloaded splash image; empty means the next config will
     * download it again.
     */
    private static final String LOADPAGE_SP_KEY = "load_page_sp";
    private static final String LOADPAGE_IMAGE_NAME = "XTLQ_GOOGLE.jpg";

    /**
     * Static, set in onCreate from the app's external files folder; null when that folder was
     * unavailable.
     */
    private static String SAVE_LOADPAGE_PATH;

    /**
     * Glide's memory and disk caches are both skipped so a replaced file with the same name is
     * shown as it is now, not a cached copy.
     */
    private void showLoadingImg(File file) {
        Glide.with(mContext)
                .load(file)
                .apply(new RequestOptions()
                        .dontAnimate() //去除图片渐变显示
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))//不缓存
                .into(loadingIv);
    }

    /**
     * Deletes the old splash file and downloads a new one from the configured URL with
     * "en_640x1386.jpg" appended; the URL is stored only on success, so a failed download is
     * retried at the next launch.
     */
    private void downLoadingPage(String url) {
        if (SAVE_LOADPAGE_PATH == null) {
            return;
        }
        File file = new File(SAVE_LOADPAGE_PATH + LOADPAGE_IMAGE_NAME);
        if (file.exists()) {
            file.delete();
        }
        ImageDownloader.downloadImage(new StringBuilder(url).append("en_").append("640x1386.jpg").toString(), SAVE_LOADPAGE_PATH + LOADPAGE_IMAGE_NAME, new ImageDownloader.DownloadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "加载页下载成功");
                SPUtil.getInstance(mContext).putString(LOADPAGE_SP_KEY, url);
            }

            @Override
            public void onFailed(String error) {
                Log.e(TAG, "加载页下载失败：" + error);
                SPUtil.getInstance(mContext).putString(LOADPAGE_SP_KEY, "");
            }
        });
    }

    /**
     * Posts a boolean event for the session and only logs the outcome.
     */
    private void reportEventBoolean(String eventCode, String session0, boolean value, String item) {
        InitHttp.reportEventBoolean(mContext, eventCode, session0, value, item, new BaseHttp.RequestCallback() {
            @Override
            public void success(String response) {
                Log.i("reportEventBoolean", "success: " + response);
            }

            @Override
            public void fail(String error) {
                Log.i("reportEventBoolean", "fail: " + error);
            }
        });
    }

    /**
     * When a bundle config is present, downloads the React Native bundle with the server's CDN
     * list and then starts loginRN on the UI thread; without one, loginRN starts at once.
     * IS_CODEPUSH records which path was taken.
     */
    private void updateRn(QueryPackageBean.DataDTO queryAppBean) {
        if (queryAppBean.getBundleConfig() != null) {
            SPUtil.getInstance(mContext).putBoolean("IS_CODEPUSH", true);

            QueryPackageBean.BundleConfigBean bundleConfig = queryAppBean.getBundleConfig();

            UpdateBundleBean updataBean = new UpdateBundleBean();
            updataBean.cdnList = bundleConfig.getCdnList();
            updataBean.path = bundleConfig.getPath();
            // A try count of 0 or less falls back to 2 attempts; the connect timeout is fixed at
            // 10000 ms.
            updataBean.tryCount = bundleConfig.getTryCount() > 0 ? bundleConfig.getTryCount() : 2;
            updataBean.connectTimeout = 10000;
            updataBean.updateMode = bundleConfig.getUpdateMode();
            Log.i(TAG, "rn updataMode--> " + updataBean.updateMode);
            RnCodePush.getInstance().updateBundle(MainActivity.this, updataBean, new com.lorriria.sdk.codepush.core.Callback<UpdateBundleBean.Result_updateBundle>() {
                @Override
                protected void onHandler(Msg msg, UpdateBundleBean.Result_updateBundle result) {
                    Log.d(TAG, "热更流程结束，开始loginRN");
                    runOnUiThread(() -> loginRN(queryAppBean.getGfsdkConfig().getAppId()));
                }
            }, new RnCodePush.OnProgressListener() {
                @Override
                public void onStart(String url) {
                    Log.d(TAG, "开始从" + url + "下载rn bundle");
                    mLatestUrl = url;
                    if (biReport != null) {
                        biReport.bundleDownloadRequest(MainActivity.this, 0, url,
                                new ReportHelper.BiInterface() {
                                    @Override
                                    public void success() {
                                        Log.d(TAG, "bundleDownloadRequest 0");
                                    }

                                    @Override
                                    public void UUidTimeOut() {

                                    }

                                    @Override
                                    public void fail() {

                                    }
                                });
                    }
                }

                @Override
                public void onHandler(ProgressInfo progressInfo) {
                    // The completion report needs a recorded start URL, so a completion without a
                    // preceding start is not reported.
                    if (progressInfo.complete && !mLatestUrl.isEmpty() && biReport != null) {
                        biReport.bundleDownloadRequest(MainActivity.this, 1, mLatestUrl,
                                new ReportHelper.BiInterface() {
                                    @Override
                                    public void success() {
                                        Log.d(TAG, "bundleDownloadRequest 1");
                                        mLatestUrl = "";
                                    }

                                    @Override
                                    public void UUidTimeOut() {

                                    }

                                    @Override
                                    public void fail() {

                                    }
                                });
                    }
                }
            });
        } else {
            SPUtil.getInstance(mContext).putBoolean("IS_CODEPUSH", false);
            Log.d(TAG, "没有热更，开始loginRN");
            runOnUiThread(() -> loginRN(queryAppBean.getGfsdkConfig().getAppId()));
        }
    }

    /**
     * Forwards game download start and success events from the global emitter to the BI reporter
     * as stages 0 and 1 with the downloaded path.
     */
    private void setCrossModuleBiReportListener() {
        Emitter.globalEmitter.on("gameDownloadStart", new Emitter.Listener<String>() {
            @Override
            public void onEvent(String s, String path, Emitter emitter) {
                if (biReport != null) {
                    biReport.gameDownloadRequest(MainActivity.this, 0, path, new ReportHelper.BiInterface() {
                        @Override
                        public void success() {
                            Log.d(TAG, "GAME_DOWNLOAD_START success");

                        }

                        @Override
                        public void fail() {
                            Log.d(TAG, "GAME_DOWNLOAD_START fail");
                        }

                        @Override
                        public void UUidTimeOut() {

                        }
                    });
                }
            }
        });
        Emitter.globalEmitter.on("gameDownloadSuc", new Emitter.Listener<String>() {
            @Override
            public void onEvent(String s, String path, Emitter emitter) {
                if (biReport != null) {
                    biReport.gameDownloadRequest(MainActivity.this, 1, path, new ReportHelper.BiInterface() {
                        @Override
                        public void success() {
                            Log.d(TAG, "GAME_DOWNLOAD_SUC success");
                        }

                        @Override
                        public void fail() {
                            Log.d(TAG, "GAME_DOWNLOAD_SUC fail");
                        }

                        @Override
                        public void UUidTimeOut() {

                        }
                    });
                }
            }
        });
    }

    private void clientLog(String content) {
        String deviceId = ModoMainActivity.getDeviceId(MainActivity.this);
        ModoLoginHttp.getInstance().uploadClientLog(this, content + ",deviceId:" + deviceId, new retrofit2.Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {
            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
            }
        });
    }

    /**
     * Starts the log websocket service with the debug domain and key from the package config.
     */
    private void startChatClientService(String domain, String key) {
        Intent intent = new Intent(mContext, LogWebsocketService.class);
        intent.putExtra("log_domain", domain);
        intent.putExtra("debug_key", key);
        startService(intent);
    }
}
