/*
 * Connects a native Android host to a game running in the Egret native engine. It picks whether
 * the game runs from a downloaded and unpacked zip or straight from its HTML URL, drives the
 * loading bar and tips, and relays JSON messages between the game's JavaScript and a host
 * callback. Loading starts when the host passes package data to getSdkDataSuc, which prepares an
 * OBB; its listener calls startModels, which either pre-checks CDNs and runs download, unpack and
 * report through `handler`, or goes to HTML mode on any dead end. setExternalInterface must
 * receive the engine before N2J can send anything. A second Handler, mHandler, runs timed progress
 * and tip steps that share mProgress, mActualProgress, transitionProgress and
 * MAX_LOADING_PROGRESS.
 */
package com.lorriria.driverlibrary;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huang.pyy.mododriverlibrary.R;
import com.lzy.okgo.OkGo;
import com.lorriria.driverlibrary.activity.ZalteBexWebviewActivity;
import com.lorriria.driverlibrary.bean.AccountBean;
import com.lorriria.driverlibrary.bean.AgreeBean;
import com.lorriria.driverlibrary.bean.AreaBean;
import com.lorriria.driverlibrary.bean.AuthBean;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.driverlibrary.bean.ConsoleBean;
import com.lorriria.driverlibrary.bean.CopyContent;
import com.lorriria.driverlibrary.bean.EvaluateScoreBean;
import com.lorriria.driverlibrary.bean.FirebaseBean;
import com.lorriria.driverlibrary.bean.LoadingBean;
import com.lorriria.driverlibrary.bean.LoadingMsgBean;
import com.lorriria.driverlibrary.bean.LogBean;
import com.lorriria.driverlibrary.bean.ModoEnterFanPageBean;
import com.lorriria.driverlibrary.bean.ModoEquipmentInfoBean;
import com.lorriria.driverlibrary.bean.ModoPlayGameVideoBean;
import com.lorriria.driverlibrary.bean.ModoSetAdjustBean;
import com.lorriria.driverlibrary.bean.ModoShareBean;
import com.lorriria.driverlibrary.bean.NativeConfigBean;
import com.lorriria.driverlibrary.bean.OneShareBean;
import com.lorriria.driverlibrary.bean.OpenUrlBean;
import com.lorriria.driverlibrary.bean.PayBean;
import com.lorriria.driverlibrary.bean.PayConnectionBean;
import com.lorriria.driverlibrary.bean.PlayVideoBean;
import com.lorriria.driverlibrary.bean.PopupVolumeBean;
import com.lorriria.driverlibrary.bean.PushRedDotBean;
import com.lorriria.driverlibrary.bean.ReloadGameBean;
import com.lorriria.driverlibrary.bean.RoleLevelUpBean;
import com.lorriria.driverlibrary.bean.SavePhotoBean;
import com.lorriria.driverlibrary.bean.SetLangBean;
import com.lorriria.driverlibrary.bean.TagLayerBean;
import com.lorriria.driverlibrary.bean.TagModuleBean;
import com.lorriria.driverlibrary.bean.Userinfo;
import com.lorriria.driverlibrary.bean.newbean.QueryPackageBean;
import com.lorriria.driverlibrary.emitter.Emitter;
import com.lorriria.driverlibrary.obb.IObbListener;
import com.lorriria.driverlibrary.obb.ObbManager;
import com.lorriria.driverlibrary.preload.PreCheckCDN;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.driverlibrary.util.AudioUtil;
import com.lorriria.driverlibrary.util.BestCDNUtil;
import com.lorriria.driverlibrary.util.ConsoleLogUtil;
import com.lorriria.driverlibrary.util.FileUtil;
import com.lorriria.driverlibrary.util.LogUtil;
import com.lorriria.util.SPUtil;
import com.lorriria.driverlibrary.util.ToastUtil;
import com.lorriria.driverlibrary.util.UrlStringUtil;
import com.lorriria.driverlibrary.view.MainView;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 * 这个类用于驱动和Egret的交互的类
 */

public class JConnectN {

    private final String TAG = "JConnectN";
    /**
     * Created afresh in each successful getSdkDataSuc; its listener's completion and error both
     * lead into startModels.
     */
    private ObbManager mObbManager;

    private Activity mActivity;                                            // 页面引用
    private View mLoadingView;                                             // 加载页的view


    /**
     * Set by setExternalInterface; while it is null, N2J sends nothing, so replies to the game are
     * dropped.
     */
    private EgretNativeAndroid mNativeAndroid;                             // 引擎的接口类
    /**
     * Host receiver for game events and loading results; most paths check it for null before use.
     */
    private JConnectNCallback mCallback;                                   // 自定义得到信息的回调接口
    /**
     * The three paths below are read from PreloadUtil in startZipModel and are only meaningful in
     * zip mode.
     */
    private String mZipPath;                                               // 保存的路径
    private String mUnZipPath;                                             // 解压路径
    private String mUnZipMainPath;                                         // 解压index路径
    /**
     * URL of the zip currently being fetched; UnZipUtil saves it as the package version and
     * compares it before unpacking again.
     */
    private String mZipUrl;                                                // zip包地址

    /**
     * Holds the last message parsed from J2N; it is replaced on every incoming message and is also
     * reused as the reply envelope, so the reply carries the same event name back.
     */
    private ConnectionBean mConnectionBean;                                // 和H5的交互类

    /**
     * Its result list is later sent to the game under "cdnList" in doJsReadyCallback; it stays
     * null in HTML-only runs.
     */
    private PreCheckCDN mPreCheckCDN;
    private UnZipUtil mUnZipUtil;                                          // 解压
    private PreloadUtil mPreloadUtil;                                      // 预加载
    private MainView mMainView;                                            // 供本地程序调用的基础接口类

    /**
     * Only changeCDNList reads and advances it, and it never passes the last index of the zip
     * config's CDN list.
     */
    private int pingId = 0;                                                // 当前的排查failed时候，cdnList连接失败的次数,下一次加载，清除0
    private int mInitRetryCount = 0;                                       // 记录引擎加载失败后换CDN重试的次数
    /**
     * Step target that the LOADING_TRANSITION loop advances mProgress toward: 25 after SDK data
     * arrives, 50 at doJsReady, 90 at the first runProgress, 99 at closeLoading.
     */
    private int transitionProgress = 1;
    /**
     * Step counter shared by the JS-finish, connect-network, transition and pack-init messages,
     * and also overwritten with OBB progress by the ObbManager listener; startLoadingAppInfo
     * resets it, as does setLoadingAppInfo(100).
     */
    private int mProgress;
    /**
     * Percentage shown on the bar; each LOADING_EVENT tick moves it up by one toward
     * MAX_LOADING_PROGRESS, and setLoadingAppInfo can jump it directly.
     */
    private int mActualProgress;
    /**
     * Message id for the progress tick, which keeps re-posting itself on mHandler until it is
     * removed.
     */
    private static final int LOADING_EVENT = 4097;   //自动走步的进度条消息
    /**
     * Step counts, not milliseconds; with 100 ms per connect-network step, 24 steps is about 2.4
     * seconds before that loop gives up and asks for the SDK data again.
     */
    private final int MAX_CONNECT_PROGRESS = 24;     //最大连接到回调到连接成功时间
    private final int INIT_SUCCESS = 25;
    /**
     * The JS-finish loop stops re-posting itself once mProgress passes this value.
     */
    private final int LOADING_SUCCESS = 49;
    /**
     * transitionProgress is raised to this value at doJsReady; it is also the lower edge of the
     * "downloading resource" tip band in the transition loop.
     */
    private final int MAX_JS_READY = 50;      //js回调完成的时间
    private final int DOWNLOAD_ZIP = 29;      //下载时间
    private final int UN_ZIP = 39;      //解压时间
    private final int PACK_INIT_SUCCESS = 25;      //解析包数据完成时间
    /**
     * Ceiling for the automatic tick; startLoadingAppInfo sets it to 9 and setLoadingAppInfo only
     * ever raises it.
     */
    private int MAX_LOADING_PROGRESS = 1;    //最大进度条进度（百分制）
    private final int MAX_LOAD_RESOURCE_PROGRESS = 99;    //最大进度条进度（百分制）
    /**
     * The transition, JS-finish and connect loops repeat every 100 ms; the progress tick uses 100
     * * 4 / 5 = 80 ms.
     */
    private final int DELAY_TIME_STEP = 100;   //延时时间（用于执行进度条走步）
    //语言
    private final int LOAIDNG_CONNECT_NETWORK = 3;   //正在连接网络
    private final int LOAIDNG_DOWNLOADING_RESOURCE = 7;   //正在下载资源文件
    private final int LOAIDNG_FINISH = 8;   //加载完成
    private final int LOAIDNG_LOGIN = 9;   //正在登陆
    private final int LOAIDNG_JS_FINISH = 16;   //js连接完成
    private final int LOADING_TRANSITION = 17;   //过渡
    /**
     * Message id that cancels the connect loop and starts the JS-finish loop on mHandler.
     */
    private final int PACK_INIT_FINISH = 272;   //包计数完成
    /**
     * The two OBB message ids below are posted by the ObbManager listener, but mHandler takes no
     * action for them.
     */
    private final int OBB_MOUNT_ING = 273;   //obb mount ing
    private final int OBB_DOWNLOAD_ING = 274;   //obb  download ing
    /**
     * Message id for the SDK-timeout log; getSdkDataSuc removes it on every response, and
     * getSdkDataFail removes it once retries are exhausted.
     */
    private final int DELAY_TIME = 6;
    /**
     * Counts every SDK response, good or bad; at the fourth the code stops calling requestSdk and
     * shows a failure dialog instead, so there are at most three re-requests.
     */
    private int mReloadInitTimes = 0; //重连次数
    private final int MAX_RELOAD_INIT_TIMES = 4; //最大重连次数
    private int mReloadJsonTimes = 0; //重连次数
    private int mReloadZipTimes = 0; //解压zip重连次数

    /**
     * When true, the connect-network timeout no longer calls requestSdk.
     */
    private boolean isInit = false;                  //是否已经初始化
    /**
     * Passed on to ObbManager, PreloadUtil and UnZipUtil when they are created or used.
     */
    private boolean isHaveWriteExtPermisson = false; //是否有读写权限
    private String mActualUrl = "";
    /**
     * Null until the download handler runs; then "fail", "fail(<collected errors>)" or "success".
     * unZipErr scans it for corrupt-zip or disk-full text.
     */
    private String loadZip = null;        //是否下载成功zip包
    /**
     * Set to "fail" as unpacking begins, then to "success" or "fail(<error>)" by the unpack
     * callback.
     */
    private String unzip = null;          //是否解压成功zip包
    private String runModels = null;      //打开zip运行模式
    public boolean mIsJsReady = false;    //js是否已就绪
    private QueryPackageBean mQueryPackageBean;
    private TagModuleBean mTagModuleBean;
    private TagLayerBean mTagLayerBean;
    /**
     * Becomes 1 when the game sends closeLoading and is never reset here.
     */
    private int mCloseLoading = 0;

    public String getLoadZip() {
        return loadZip;
    }

    public int getCloseLoading() {
        return mCloseLoading;
    }

    public String getUnzip() {
        return unzip;
    }

    public void setRunModels(String runModels) {
        this.runModels = runModels;
    }

    public String getRunModels() {
        return runModels;
    }

    /**
     * 加载进度条开始
     */
    public void startLoadingAppInfo() {
        // Both counters start from zero and the tick may only climb to 9 until setLoadingAppInfo
        // raises the ceiling.
        mProgress = 0;
        mActualProgress = 0;
        MAX_LOADING_PROGRESS = 9;
        // Starts the tick chain, which re-posts every 80 ms until setLoadingAppInfo(100) removes
        // it.
        mHandler.sendEmptyMessage(LOADING_EVENT);
    }

    /**
     * @param progress 跳跃增加进度最大到值
     *                 用于调用方更新进度使用
     */
    public void setLoadingAppInfo(int progress) {
        // Ignored unless the value is strictly above the current ceiling, so repeats and lower
        // values do nothing; after 20, for example, a call with 19 is dropped.
        if (MAX_LOADING_PROGRESS >= progress) {
            return;
        }
        MAX_LOADING_PROGRESS = progress;
        // At 100 the bar shows 100, the tick stops and the step counter resets; no switch case
        // matches 100, so mActualProgress is left as it was.
        if (progress == 100) {
            showLoadingProgress(progress);
            mHandler.removeMessages(LOADING_EVENT);
            mProgress = 0;
        }
        // Milestones jump the bar. Values ending in 9 map to one above the previous tens (19→11,
        // 29→21, 39→31), and the tick then climbs slowly to the new ceiling: setLoadingAppInfo(29)
        // shows 21 and then ticks 22..29 at 80 ms each. 99 shows 90 and then climbs to 99. Any
        // other value, such as 50, only raises the ceiling.
        switch (progress) {
            case 10:
                mActualProgress = 10;
                showLoadingProgress(10);
                break;
            case 19:
                mActualProgress = 11;
                showLoadingProgress(11);
                break;
            case 20:
                mActualProgress = 20;
                showLoadingProgress(20);
                break;
            case 29:
                mActualProgress = 21;
                showLoadingProgress(21);
                break;
            case 30:
                mActualProgress = 30;
                showLoadingProgress(30);
                break;
            case 39:
                mActualProgress = 31;
                showLoadingProgress(31);
                break;
            case 40:
                mActualProgress = 40;
                showLoadingProgress(40);
                break;
            case 60:
                mActualProgress = 60;
                showLoadingProgress(60);
                break;
            case 99:
                mActualProgress = 90;
                showLoadingProgress(90);
                break;
        }
    }

    private void sendLoadingTransitionMessage(String tag, int tipRes) {
        // Packs the stage name and tip into a LoadingTransitionEvent for mHandler's
        // LOADING_TRANSITION case, which matches stages by these names.
        Message msg = new Message();
        LoadingTransitionEvent event = new LoadingTransitionEvent();
        event.name = tag;
        event.tipRes = tipRes;
        msg.obj = event;
        msg.what = LOADING_TRANSITION;
        mHandler.sendMessage(msg);
    }

    /**
     * Payload of a LOADING_TRANSITION message: the stage name that picks the final tip, and the
     * tip resource to show meanwhile.
     */
    class LoadingTransitionEvent {
        String name;
        int tipRes;
    }

    /**
     * @param callback 回调
     *                 用于接收与H5交互的事件
     */
    public void setJCNCallback(JConnectNCallback callback) {
        // Almost every J2N event and every loading result goes through this receiver; it may be
        // left unset.
        this.mCallback = callback;
    }

    /**
     * @param view 首页loading view
     */
    public void setLoadingView(View view) {
        mLoadingView = view;
    }

    /**
     * @param init 是否已经初始化
     */
    public void setInit(boolean init) {
        isInit = init;
    }

    /**
     * @param write 是否有读写权限
     */
    public void setHaveWriteExtPermisson(boolean write) {
        isHaveWriteExtPermisson = write;
    }

    /**
     * 页面引用
     *
     * @param activity 页面
     */
    public JConnectN(Activity activity, MainView mainView) {
        // Field initializers have already created both Handlers without an explicit Looper, which
        // binds them to the constructing thread's Looper, so the object must be built on a thread
        // that has one.
        mActivity = activity;
        mMainView = mainView;
        LogUtil.i(TAG, "版本号：1.0.3");
        // OkGo is initialised with the application context, not the activity.
        OkGo.getInstance().init(mActivity.getApplication());
    }

    public void getSdkDataSuc(QueryPackageBean packageInfo) {
        // The raw package data is kept for later use by startModels, the @onError retry and the
        // unpack callbacks.
        this.mQueryPackageBean = packageInfo;
        //请求SDK的完成事件
        ConsoleLogUtil.logI("请求到SDK的init数据", "login", 1);
        // Sets the transition step target to 25 once package data arrives.
        transitionProgress = PACK_INIT_SUCCESS; //请求sdk成功传递25个消息
        // Counted before the null check, so a successful reply also uses up one of the retry
        // slots.
        mReloadInitTimes++;
        mHandler.removeMessages(DELAY_TIME);

        // A null reply re-requests the SDK while the count is below 4, so calls counted 1, 2 and 3
        // retry; the fourth shows the init-fail dialog with suffix "-5" and stops.
        if (null == mQueryPackageBean) {
            ConsoleLogUtil.logE("服务器发生错误,initBean返回为空", "login", 0);
            if (mReloadInitTimes < MAX_RELOAD_INIT_TIMES) {
                LogUtil.e("TAG", "重新加載的次數;" + mReloadInitTimes);
                if (mCallback != null) {
                    mCallback.requestSdk();
                }
            } else {
                if (mMainView != null) {
                    mMainView.showNetFailDialog(mActivity.getResources().getString(R.string.init_fail) + "-5");
                }
            }
            return;
        }

        // Reads getData().getAppConfig() directly, so non-null package data must include an app
        // config; its sub-pack flag tells ObbManager what to prepare.
        mObbManager = new ObbManager();
        mObbManager.init(mActivity, isHaveWriteExtPermisson, mActualUrl, mQueryPackageBean.getData().getAppConfig().isSubPack(), new IObbListener() {
            @Override
            public void onDownloadObb(int progress) {
                // OBB progress is written into the shared step counter, which moves the starting
                // point of later step loops; the posted ids themselves trigger nothing.
                mProgress = progress;
                mHandler.sendEmptyMessage(OBB_DOWNLOAD_ING);
            }

            @Override
            public void onMountObb(int progress) {
                mProgress = progress;
                mHandler.sendEmptyMessage(OBB_MOUNT_ING);
            }

            @Override
            public void onComplete(boolean isLoad, String path) {
                // Whether the OBB was newly loaded and its path decide whether zip mode first
                // wipes cached packages.
                startModels(isLoad, path);
            }

            @Override
            public void onError(String error) {
                ConsoleLogUtil.logI("Load obb 出错(" + error + ")");
                // An OBB error still starts the game, with an empty OBB path.
                startModels(false, "");
            }
        });
    }

    public void getSdkDataFail(String messagr) {
        // Shares the retry counter with getSdkDataSuc; calls counted 1 to 3 re-request, and the
        // fourth cancels the timeout and shows the dialog with the server message appended.
        mReloadInitTimes++;
        if (mReloadInitTimes < MAX_RELOAD_INIT_TIMES) {
            LogUtil.e("TAG", "重新加載的次數;" + mReloadInitTimes);
            if (mCallback != null) {
                mCallback.requestSdk();
            }
        } else {
            mHandler.removeMessages(DELAY_TIME);
            ConsoleLogUtil.logE("服务器发生错误：" + messagr, "login", 0);
            if (mMainView != null) {
                mMainView.showNetFailDialog(mActivity.getResources().getString(R.string.init_fail) + messagr);
            }
        }
    }

    public void doClearGameCache() {
        // Cache is cleared only after zip mode has created a PreloadUtil, although the clear
        // itself is static and works on the activity.
        if (mPreloadUtil != null) {
            PreloadUtil.clearAllCache(mActivity);
        }
    }

    private void startModels(boolean isLoad, String path) {
        // Zip mode needs the "zip" load mode plus a zip config with a non-empty CDN list and a
        // path; any missing piece sends the game to HTML mode.
        if ("zip".equals(mQueryPackageBean.getData().getAppConfig().getLoadModeIs())) {
            if (mQueryPackageBean.getData() != null
                    && mQueryPackageBean.getData().getZipConfig() != null
                    && mQueryPackageBean.getData().getZipConfig().getCdnList() != null
                    && mQueryPackageBean.getData().getZipConfig().getCdnList().length > 0
                    && mQueryPackageBean.getData().getZipConfig().getPath() != null) {
                startZipModel(isLoad, path);
            } else {
                //zip配置不完整，走html模式
                startHtmlModel(path);
            }
        } else {
            startHtmlModel(path);
        }
    }

    private void startZipModel(boolean isLoad, String path) {
        ConsoleLogUtil.logI("启动 model zip model");
        // Each call builds a new PreloadUtil and UnZipUtil, so paths and version records are
        // re-read every time zip mode starts.
        mPreloadUtil = new PreloadUtil(mActivity, isHaveWriteExtPermisson, mActualUrl);
        if (isLoad) {
            //清除以前的包
            mPreloadUtil.deleteAllCache();
        }
        mUnZipUtil = new UnZipUtil(mActivity);

        mZipPath = mPreloadUtil.getZipPath();               // 获取zip包的保存路径，用于zip下载
        mUnZipMainPath = mPreloadUtil.getUnZipMainPath();   // 获取解压后index包的保存路径
        mUnZipPath = mPreloadUtil.getUnZipPath();           // 获取解压后的保存路径
        // Kept so that unpack failures, download exhaustion and the @onError retry can fall back
        // with the same OBB path.
        mObbPath = path;
        //cdn 预检测
        mPreCheckCDN = new PreCheckCDN();
        String mPrePath = mQueryPackageBean.getData().getZipConfig().getPath();
        String[] mPreCdnList = mQueryPackageBean.getData().getZipConfig().getCdnList();
        // The pre-check runs asynchronously and returns only the CDNs it found usable; downloading
        // then starts at CDN index 0 with attempt count 0.
        mPreCheckCDN.checkCDNList(mActivity, mPreCdnList, mPrePath, preCdnList -> {
            //预检测完成开始下载
            PackZipBean mBean = new PackZipBean(preCdnList, mPrePath, path);
            if (preCdnList.size() > 0) {
                sendMessageDownloadStart(mBean);
            } else {
                //没有可用的CDN，走html模式
                startHtmlModel(path);
            }
        });
    }

    private void startHtmlModel(String path) {
        // Starts the JS-finish tip loop after 200 ms, then hands the package URL and OBB path to
        // unZipSuccess as if a package had been unpacked.
        mHandler.sendEmptyMessageDelayed(LOAIDNG_JS_FINISH, 200); //zip 直接到16
        ConsoleLogUtil.logI("启动model html model");
        if (mCallback != null) {
            mCallback.unZipSuccess(mQueryPackageBean.getData().getNativeConfig(), mActualUrl, path);
        }
    }

    private void changeCDNList(boolean isLoad, String path) {
        //是否还有cdnList可以用于加载zip
        if (pingId < mQueryPackageBean.getData().getZipConfig().getCdnList().length - 1) {
            pingId++; //把下次排查指针移动
            mReloadJsonTimes = 0; //重置次数
            startZipModel(isLoad, path);
        } else {
            //所有的都下载排查了无法下载，走html模式
            startHtmlModel(path);
        }
    }

    /**
     * File name taken from the current download URL; unZip uses it to find the zip when no File is
     * passed in.
     */
    private String saveFileName = "";

    private String getUrlFileName(String url) {
        // Returns the last "/" segment: "cdn/x/game.zip" gives "game.zip". Because split drops
        // trailing empty strings, "cdn/x/" gives "x", and "/" gives an empty array and so "".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String[] strings = url.split("/"); // obtain the file path array through "/"
        if (strings.length > 0) {
            return strings[strings.length - 1]; // obtain the last array on the array
        }
        return "";
    }

    private DownloadUtil mZipDownloadUtil = new DownloadUtil();

    // zip 文件下载
    private void download(int pTime, int pStepping, PackZipBean pBean) {
        // The URL is the CDN at index pStepping with the package path appended; pTime counts
        // attempts on that CDN.
        String mDownloadUrl = pBean.getCdnList().get(pStepping) + pBean.getPackZipUr();
        saveFileName = getUrlFileName(mDownloadUrl);
        mZipUrl = mDownloadUrl;
        //如果保存的版本号和本次下载的是一样，并且已经有下载的包了，直接发送消息下载完成
        File zipFile = new File(mZipPath, saveFileName);
        // The download is skipped when the saved zip version contains this package path and the
        // file is already on disk; success is then posted at once.
        if (mUnZipUtil.getZipVersion().contains(pBean.getPackZipUr()) && (zipFile.exists())) {
            ConsoleLogUtil.logI("zip Load 【版本号一致，跳过】 ");
            sendMessageDownloadSuccess(zipFile);
        } else {
            Log.i(TAG, "开始下载资源包0");
            // Global start and success events carry the full download URL for listeners elsewhere.
            Emitter.globalEmitter.emit("gameDownloadStart",mDownloadUrl);
            mZipDownloadUtil.download(mDownloadUrl, mZipPath, saveFileName, new DownloadUtil.ZipDownloadListener() {
                @Override
                public void onSuccess(File pFile) {
                    Emitter.globalEmitter.emit("gameDownloadSuc",mDownloadUrl);

                    // Success is posted before the version is saved; both run on the listener's
                    // thread, while the unpack decision runs later on the handler.
                    sendMessageDownloadSuccess(pFile);
                    mUnZipUtil.saveZipVersion(mZipUrl); // 获取zip包地址,用于保存版本号，好判断是否同版本
                }

                @Override
                public void onFailed(Throwable pThrowable) {
                    Log.e("downloadCheck", "下载失败");
                    Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
                    if (pThrowable != null) {
                        Log.e("downloadCheck", pThrowable.toString());
                        Toast.makeText(mActivity, "下载失败:" + pThrowable.getMessage(), Toast.LENGTH_SHORT).show();
                        // Each failure appends "<url>  <message>" to the bean's error list, which
                        // the handler copies into loadZip so unZipErr can spot disk-full or
                        // corrupt-zip text.
                        List error = pBean.getError();
                        error.add(mDownloadUrl + "  " + pThrowable.getMessage());
                        pBean.setError(error);
                    }
                    // Every failure, with or without a Throwable, moves the retry counters
                    // forward.
                    sendMessageDownloadFailure(pTime, pStepping, pBean);
                }

                @Override
                public void onProgress(int pProgress) {
                }
            });
        }
    }

    private void unZip(File pZipFile, String pUnZipPath) {
        // 检查解压目录并创建
        File mUnZipFile = new File(mUnZipPath);
        // The unpack directory is created if missing; any mkdirs failure is left to the unpack
        // step to report.
        if (!mUnZipFile.exists()) {
            mUnZipFile.mkdirs();
        }

        // With no File passed, the zip is looked up by the saved file name under the zip path.
        File mZipFile = pZipFile == null ? new File(mZipPath, saveFileName) : pZipFile;
        // Preset to "fail" so a failed unpack already reads as failed before the callback adds its
        // error text.
        unzip = "fail";
        mUnZipUtil.unzip(mActivity, mZipFile, mUnZipPath, isHaveWriteExtPermisson, new PreloadUtil.UpZipCallback() {
            @Override
            public void finish(boolean isSuccess, String path, String errorMessage) {
                if (isSuccess) {
                    unzip = "success";
                    if (mCallback != null) {
                        // Success normally goes to the host with the unpacked path; with no host
                        // receiver the game falls back to HTML mode with the OBB path.
                        mCallback.unZipSuccess(mQueryPackageBean.getData().getNativeConfig(), mActualUrl, path);
                    } else {
                        startHtmlModel(mObbPath);
                    }
                } else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        // The error text is kept in brackets, e.g. "fail(No space left on
                        // device)", so unZipErr and @onError can recognise it.
                        unzip = unzip + "(" + errorMessage + ")";
                    }
                    //解压失败，走html模式
                    startHtmlModel(mObbPath);
                }
            }

            @Override
            public void progress(int progress) {
            }
        }, mZipUrl);
    }

    /**
     * Attempts per CDN before moving on to the next one.
     */
    private static final int DOWNLOAD_MAX_TIMES = 3;
    /**
     * "what" codes for `handler`; start and failure share one case.
     */
    private static final int DOWNLOAD_START = 0;
    private static final int DOWNLOAD_SUCCESS = 1;
    private static final int DOWNLOAD_FAILED = -1;

    // 发送开始下载消息
    private void sendMessageDownloadStart(PackZipBean pBean) {
        sendMessageHandler(DOWNLOAD_START, 0, 0, pBean);
    }

    // 发送下载成功消息
    private void sendMessageDownloadSuccess(File pFile) {
        sendMessageHandler(DOWNLOAD_SUCCESS, 0, 0, pFile);
    }

    // 发送下载失败消息
    private void sendMessageDownloadFailure(int pTime, int pStepping, PackZipBean pBean) {
        // Moves the attempt count forward and switches CDN at 3: (attempt, CDN) goes
        // (0,0)→(1,0)→(2,0)→(0,1). With two CDNs, the sixth failure gives CDN index 2, and the
        // handler then falls back to HTML mode.
        pTime++;
        if (pTime >= DOWNLOAD_MAX_TIMES) {
            pTime = 0;
            pStepping++;
        }
        sendMessageHandler(DOWNLOAD_FAILED, pTime, pStepping, pBean);
    }

    private void sendMessageHandler(int pWhat, int pArg1, int pArg2, Object pObj) {
        // A fresh Message carries the attempt count in arg1, the CDN index in arg2 and the bean or
        // File in obj.
        Message msg = new Message();
        msg.what = pWhat;
        msg.arg1 = pArg1;
        msg.arg2 = pArg2;
        msg.obj = pObj;
        handler.sendMessage(msg);
    }

    /**
     * Serialises the download steps on the constructing thread's Looper, so the retries and the
     * unpack decision run one at a time.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    loadZip = "success";
                    File pFile = (File) msg.obj;
                    // The host hears about the download before unpacking starts.
                    mCallback.zipDownloadSuccess();
                    // Unpacking is skipped when the saved unpack version equals this zip URL and
                    // the unpack directory is non-empty, or when the file is missing; the host
                    // then gets the main unpack path directly.
                    if ((mUnZipUtil.getUnZipVersion().equals(mZipUrl) && FileUtil.isNonEmptyDirectory(mUnZipPath)) || !pFile.exists()) {
                        unzip = "success";
                        mCallback.unZipSuccess(mQueryPackageBean.getData().getNativeConfig(), mActualUrl, mUnZipMainPath);
                    } else {
                        //解压
                        unZip(pFile, mUnZipPath);
                    }
                    break;
                case DOWNLOAD_START:
                case DOWNLOAD_FAILED:
                    // 开始下载和下载失败后的重试都走这里
                    ConsoleLogUtil.logI("download failed: 准备下载");
                    int pTime = msg.arg1;
                    int pStepping = msg.arg2;
                    PackZipBean pBean = (PackZipBean) msg.obj;
                    // Each start or retry overwrites loadZip with "fail" plus any collected
                    // errors, so it only reads "success" after a download succeeds.
                    if (pBean.getError().size() == 0) {
                        loadZip = "fail";
                    } else {
                        loadZip = "fail" + "(" + pBean.getError() + ")";
                    }
                    // Corrupt-zip or disk-full text stops all retries and shows the unzip-error
                    // dialog with suffix "-2".
                    if (unZipErr()) {
                        //zip损坏或空间不足
                        mMainView.showNetFailDialog(mActivity.getResources().getString(R.string.un_zip_error) + "-2", 1);
                    } else if (pStepping < pBean.getCdnList().size()) {
                        ConsoleLogUtil.logI("download zip: 开始下载,这是第" + pStepping + "次开始下载了");
                        download(pTime, pStepping, pBean);
                    } else {
                        //最坏的准备 构建HTML model
                        ConsoleLogUtil.logI("download zip: 下载zip失败,将进行html模式加载");
                        // Once every CDN is used up, the game loads in HTML mode with the OBB path
                        // carried in the bean.
                        startHtmlModel(pBean.getObbPath());
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * One Gson instance parses every incoming message and serialises every reply.
     */
    private Gson mGson = new Gson();

    /**
     * @param current 当前进度
     *                用于调用方更新进度使用
     */
    public void showLoadingProgress(final int current) {
        // Does nothing when no MainView was given.
        if (null != mMainView) {
            mMainView.setLoadingProgress(current);
        }
    }

    public void showLoadingTips(int resId) {
        // A resource id of 0 means "no tip" and is skipped.
        if (resId != 0 && null != mMainView) {
            mMainView.setLoadingTips(resId);
        }
    }

    private boolean unZipErr() {
        // Plain substring checks on both status strings; the texts arrive through the download
        // error list and through the unpack error message.
        if (loadZip != null && (loadZip.contains("error in opening zip file")
                || loadZip.contains("No space left on device")
                || loadZip.contains("check your free space"))) {
            return true;
        }
        if (unzip != null && (unzip.contains("error in opening zip file")
                || unzip.contains("No space left on device")
                || unzip.contains("check your free space"))) {
            return true;
        }
        return false;
    }

    private String mObbPath;

    /**
     * 初始化与EgretWebView的通信接口及接口回调
     *
     * @param engine EgretWebView，用于初始化接口
     */
    public void setExternalInterface(EgretNativeAndroid engine) {
        // A null engine returns early and leaves any earlier engine in place, so N2J keeps using
        // that one or stays silent.
        if (engine == null) {
            return;
        }
        mNativeAndroid = engine;
        // Five named interfaces are registered: "@onState" only logs, "@onError" handles engine
        // failures, "@onJSError" handles script errors, "J2N" carries game requests, and "LOG"
        // forwards game logs.
        engine.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String msg = "Native:@onState,message:" + message;
                ConsoleLogUtil.logI(msg, "login", 10010);
                LogUtil.i(TAG, msg);
            }
        });
        //引擎初始化异常
        engine.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Engine errors arrive as text containing a JSON error kind, and the branches
                // below match on "load", "start" or "stopRunning".
                ConsoleLogUtil.logE("Native:@onError,message: " + message, "error", 10020);
                StringBuilder sb = new StringBuilder();

                // With no MainView nothing is reported, not even to the host's onError.
                if (null == mMainView) {
                    return;
                }
                sb.append(message);
                if (sb.toString().contains("{\"error\":\"load\"")) {
                    // A load error is blamed on a failed download first (102-1), then on a broken
                    // zip or full disk (102-2); otherwise the engine is restarted on the next CDN.
                    if (mZipDownloadUtil.isError()) {
                        //网页加载出错
                        mMainView.showNetFailDialog(mActivity.getResources().getString(R.string.load_error) + "-1", 1);
                        sb.insert(0, "102-1");
                    } else if (unZipErr()) {
                        mMainView.showNetFailDialog(mActivity.getResources().getString(R.string.un_zip_error) + "-2", 1);
                        sb.insert(0, "102-2");
                    } else {
                        //网页加载出错，换下一个CDN重新加载
                        String[] cdnList = mQueryPackageBean.getData().getZipConfig() != null
                                ? mQueryPackageBean.getData().getZipConfig().getCdnList() : null;
                        // Each load failure builds a new URL from CDN entry mInitRetryCount and
                        // the current URL, stores it in mActualUrl and the package data, and asks
                        // the host to restart the engine. With three entries at most three
                        // restarts happen before the "-3" dialog.
                        if (cdnList != null && cdnList.length > 0 && cdnList.length > mInitRetryCount) {
                            String pSdkUrl = cdnList[mInitRetryCount];
                            String pCdn = UrlStringUtil.getCutUrl(pSdkUrl, 1);
                            String pPackaging = UrlStringUtil.getCutUrl(mActualUrl, 0);
                            String pUrl = UrlStringUtil.spliceUrl(pCdn, pPackaging);
                            ++mInitRetryCount;
                            mActualUrl = pUrl;
                            mQueryPackageBean.setUrl(mActualUrl);
                            mCallback.initEngine(mQueryPackageBean.getData().getNativeConfig()
                                    , pUrl, mObbPath);
                        } else {
                            mMainView.showNetFailDialog(mActivity.getResources().getString(R.string.load_error) + "-3", 1);
                            sb.insert(0, "102-3");
                        }
                    }
                } else if (sb.toString().contains("{\"error\":\"start\"")) {
                    //引擎启动失败
                    mMainView.showNetFailDialog(mActivity.getResources().getString(R.string.start_error));
                    sb.insert(0, "103");
                } else if (sb.toString().contains("{\"error\":\"stopRunning\"")) {
                    //引擎挂了
                    mMainView.showNetFailDialog(mActivity.getResources().getString(R.string.stopRunning_error));
                    sb.insert(0, "105");
                }
                // The host gets the message with its code prefix added, e.g. "102-3" followed by
                // the original text; errors of other kinds pass through unchanged.
                if (mCallback != null) {
                    mCallback.onError(sb.toString());
                }
            }
        });
        //JS加载异常
        engine.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                ConsoleLogUtil.logE("Native:@onJSError,message: " + message, "jsError", 10030);
                String msg = "";
                // Adds the last tagModule and tagLayerList data the game sent, so the error log
                // shows where in the game the script failed.
                if (mTagModuleBean != null) {
                    msg += "tagModule:" + mGson.toJson(mTagModuleBean);
                }
                if (mTagLayerBean != null) {
                    msg += "tagLayerList:" + mGson.toJson(mTagLayerBean);
                }
                msg += "onJsError:" + message;
                ConsoleLogUtil.logE(msg, "tag", 10050);
                String str;
                // After doJsReady the error is also sent back to the game as an "onJSError" event
                // and reported to the host with prefix 107; before that only the host hears of it,
                // with 106.
                if (mIsJsReady) {
                    ConnectionBean<Map<String, String>> errorBean = new ConnectionBean<>();
                    errorBean.event = "onJSError";
                    Map<String, String> map = new HashMap<>();
                    map.put("msg", message);
                    errorBean.data = map;
                    N2J(errorBean);
                    str = "107" + message;
                } else {
                    str = "106" + message;
                }
                if (mCallback != null) {
                    mCallback.onJSError(str);
                }
            }
        });
        //H5界面所需的接口
        engine.setExternalInterface("J2N", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                //接收js内容
                Log.d(TAG, "callback: " + message);
                // Every message is parsed first as a plain ConnectionBean to read its event;
                // events that need typed data parse the same text again with a TypeToken.
                mConnectionBean = mGson.fromJson(message, ConnectionBean.class);
                //如果是登录
                if ("modoLogin".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.login(mConnectionBean);
                    }
                } else if ("modoPay".equals(mConnectionBean.event)) {
                    // Pay fields are read from a second parse into PayConnectionBean and passed to
                    // the host one by one.
                    PayConnectionBean connectionBean = mGson.fromJson(message, PayConnectionBean.class);
                    PayBean payBean = connectionBean.data;
                    if (mCallback != null) {
                        mCallback.pay(mConnectionBean, payBean.cp_order_id, payBean.openid, payBean.appid, payBean.order_name, payBean.order_amount, payBean.currency, payBean.notify_url, payBean.signature, payBean.timestamp, payBean.product_id);
                    }
                } else if ("init".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        // The host is told first, then the game gets {url, status: "success"} on
                        // the same envelope.
                        mCallback.init(mConnectionBean);
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("url", mActualUrl);
                    map.put("status", "success");
                    mConnectionBean.data = map;
                    N2J(mConnectionBean);
                    ConsoleLogUtil.logI("调用init", "login", 3);
                } else if ("doJsReady".equals(mConnectionBean.event)) {
                    //这里才算初始化成功
                    if (transitionProgress < MAX_JS_READY) {
                        transitionProgress = MAX_JS_READY;
                        sendLoadingTransitionMessage("do_js_ready", R.string.loaidng_js_finish);
                    }
                    if (mCallback != null) {
                        mCallback.doJsReady(mConnectionBean);
                    }
                    mIsJsReady = true;
                } else if ("runProgress".equals(mConnectionBean.event)) {
                    Type jsonType = new TypeToken<ConnectionBean<LoadingBean>>() {
                    }.getType();
                    ConnectionBean<LoadingBean> bean = mGson.fromJson(message, jsonType);
                    LoadingBean loadingBean = bean.data;
                    if (mCallback != null) {
                        mCallback.runProgress(loadingBean.total, loadingBean.cur, loadingBean.proText, loadingBean.tipText);
                    }
                    // Only the first runProgress moves the target to 90 and switches to the
                    // downloading tip, since the target is then above 50; every call still reaches
                    // the host.
                    if (transitionProgress <= MAX_JS_READY) {
                        transitionProgress = 90;
                        sendLoadingTransitionMessage("loaidng_downloading_resource", R.string.loaidng_downloading_resource);
                    }
                } else if ("closeLoading".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.closeLoading();
                    }
                    mCloseLoading = 1;
                    ConsoleLogUtil.logI("調用到closeLoading()", "login", 7);
                    // closeLoading raises the target to 99 once; the transition loop then shows
                    // the finished tip and hides the loading view.
                    if (transitionProgress <= 90) {
                        transitionProgress = 99;
                        sendLoadingTransitionMessage("loaidng_finish", R.string.loaidng_finish);
                    }
                } else if ("reloadGame".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.reloadGame();
                    }
                } else if ("exitGame".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.exitGame();
                    }
                } else if ("modoExitApp".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.modoExitApp();
                    }
                } else if ("openUrl".equals(mConnectionBean.event)) {
                    Type jsonType = new TypeToken<ConnectionBean<OpenUrlBean>>() {
                    }.getType();
                    ConnectionBean<OpenUrlBean> bean = mGson.fromJson(message, jsonType);
                    OpenUrlBean openUrlBean = bean.data;
                    String url = openUrlBean.getUrl();
                    // Non-external URLs open in the in-app web view activity; external ones go to
                    // the system through an ACTION_VIEW intent.
                    if (!openUrlBean.isExternal()) {
                        ZalteBexWebviewActivity.open(mActivity, url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        safedk_Activity_startActivity(mActivity, intent);
                    }
                } else if ("openDebug".equals(mConnectionBean.event)) {
                    // json 数据为空
                    if (mConnectionBean.data == null) {
                        return;
                    }

                    Type jsonType = new TypeToken<ConnectionBean<ConsoleBean>>() {
                    }.getType();
                    ConnectionBean<ConsoleBean> bean = mGson.fromJson(message, jsonType);
                    ConsoleBean consoleBean = bean.data;
                    //打开或关闭调试
                    if (mMainView != null) {
                        mMainView.showDebug(consoleBean.enabled);
                    }
                } else if ("loginSuccess".equals(mConnectionBean.event)) {
                    ConsoleLogUtil.logI("loginSuccess:");
                    if (mCallback != null) {
                        mCallback.loginSuc();
                    }
                } else if ("loginFail".equals(mConnectionBean.event)) {
                    ConsoleLogUtil.logE("loginFailed:" + String.valueOf(mConnectionBean.data), "login", 10000);
                    // Stops the connect-network tips, passes the data's string form (or "") to the
                    // host when one is set, and shows the login-fail dialog even without a host.
                    mHandler.removeMessages(LOAIDNG_CONNECT_NETWORK);
                    String msg = "";
                    if (mCallback != null) {
                        if (mConnectionBean.data != null) {
                            msg = mConnectionBean.data.toString();
                        }
                        mCallback.loginFail(msg);
                    }

                    if (mMainView != null) {
                        mMainView.showNetFailDialog(
                                mActivity.getResources().getString(R.string.google_login_fail)
                        );
                    }
                } else if ("showConversation".equals(mConnectionBean.event)) {
                    try {
                        // The raw "data" object goes to the host as a JSON string; a message
                        // without "data" throws JSONException, which is printed and dropped.
                        JSONObject jsonObject = new JSONObject(message).getJSONObject("data");
                        if (mCallback != null) {
                            if (jsonObject != null) {
                                mCallback.showConversation(jsonObject.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("modoAccountCreate".equals(mConnectionBean.event)) {
                    if (mCallback != null && mConnectionBean.data != null) {
                        Type jsonType = new TypeToken<ConnectionBean<AccountBean>>() {
                        }.getType();
                        ConnectionBean<AccountBean> bean = mGson.fromJson(message, jsonType);
                        AccountBean accountBean = bean.data;
                        // Missing data ends handling without a reply; the same rule holds for the
                        // role events below.
                        if (accountBean == null) {
                            return;
                        }
                        mCallback.accountCreate(accountBean.accountId);
                    }
                } else if ("modoAccountLogin".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.accountLogin();
                    }
                } else if ("modoRoleCreate".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        Type jsonType = new TypeToken<ConnectionBean<RoleLevelUpBean>>() {
                        }.getType();
                        ConnectionBean<RoleLevelUpBean> bean = mGson.fromJson(message, jsonType);
                        RoleLevelUpBean levelUpBean = bean.data;
                        if (levelUpBean == null) {
                            return;
                        }
                        mCallback.roleCreate(levelUpBean.roleId, levelUpBean.roleName, levelUpBean.roleServer, levelUpBean.roleLevel);
                    }
                } else if ("modoRoleLogin".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        Type jsonType = new TypeToken<ConnectionBean<RoleLevelUpBean>>() {
                        }.getType();
                        ConnectionBean<RoleLevelUpBean> bean = mGson.fromJson(message, jsonType);
                        RoleLevelUpBean levelUpBean = bean.data;
                        if (levelUpBean == null) {
                            return;
                        }
                        mCallback.roleLogin(levelUpBean.roleId, levelUpBean.roleName, levelUpBean.roleServer, levelUpBean.roleLevel, levelUpBean.createTime, levelUpBean.serverId, levelUpBean.gameId, levelUpBean.channelId, levelUpBean.sdkOpenId, levelUpBean.serverIndex, levelUpBean.vipLevel);
                    }
                } else if ("sdk2Adjust".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        ConsoleLogUtil.logI("测试调用Adjust的方法：" + mConnectionBean.data.toString());
                        // The data's string form is passed on as the event name.
                        mCallback.sdk2Adjust(mConnectionBean.data.toString());
                    }
                } else if ("tagModule".equals(mConnectionBean.event)) {
                    if (mConnectionBean.data == null) {
                        return;
                    }
                    // Tag data is stored only to enrich later @onJSError logs; it is parsed from
                    // the data's string form.
                    mTagModuleBean = mGson.fromJson(mConnectionBean.data.toString(), TagModuleBean.class);
                } else if ("tagLayerList".equals(mConnectionBean.event)) {
                    if (mConnectionBean.data == null) {
                        return;
                    }
                    mTagLayerBean = mGson.fromJson(mConnectionBean.data.toString(), TagLayerBean.class);
                } else if ("modoSetRoleLevel".equals(mConnectionBean.event)) {
                    Type jsonType = new TypeToken<ConnectionBean<RoleLevelUpBean>>() {
                    }.getType();
                    ConnectionBean<RoleLevelUpBean> bean = mGson.fromJson(message, jsonType);
                    RoleLevelUpBean levelUpBean = bean.data;
                    if (levelUpBean == null) {
                        return;
                    }
                    if (mCallback != null) {
                        mCallback.roleLevelUp(levelUpBean.roleName, levelUpBean.roleServer, levelUpBean.roleLevel);
                    }
                } else if ("modoCertification".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.certification(mConnectionBean);
                    }
                } else if ("modoSetGameArea".equals(mConnectionBean.event)) {
                    // Empty data clears AREA_CACHE and sends no reply; otherwise TYPE_CACHE is set
                    // to 1, the area is saved, and the game gets status "1".
                    if (mConnectionBean.data == null || TextUtils.isEmpty(mConnectionBean.data.toString())) {
                        //清空
                        SPUtil.getInstance(mActivity).putString("AREA_CACHE", "");
                        return;
                    }
                    SPUtil.getInstance(mActivity).putInt("TYPE_CACHE", 1);
                    Type jsonType = new TypeToken<ConnectionBean<AreaBean>>() {
                    }.getType();
                    ConnectionBean<AreaBean> bean = mGson.fromJson(message, jsonType);
                    AreaBean areaBean = bean.data;
                    Log.d(TAG, "callback: " + areaBean.toString());
                    Log.d(TAG, "callback: " + areaBean.getArea());
                    SPUtil.getInstance(mActivity).putString("AREA_CACHE", areaBean.getArea());
                    Map<String, String> map = new HashMap<>();
                    map.put("status", "1");
                    mConnectionBean.data = map;
                    N2J(mConnectionBean);
                } else if ("modoSetLang".equals(mConnectionBean.event)) {
                    // Same pattern for language: empty data clears LANGUAGE_CACHE without a reply;
                    // otherwise the language is stored and status "1" is returned.
                    if (mConnectionBean.data == null || TextUtils.isEmpty(mConnectionBean.data.toString())) {
                        //清空
                        SPUtil.getInstance(mActivity).putString("LANGUAGE_CACHE", "");
                        return;
                    }
                    Type jsonType = new TypeToken<ConnectionBean<SetLangBean>>() {
                    }.getType();
                    ConnectionBean<SetLangBean> bean = mGson.fromJson(message, jsonType);
                    SetLangBean setLangBean = bean.data;
                    SPUtil.getInstance(mActivity).putString("LANGUAGE_CACHE", setLangBean.getLanguage());
                    Map<String, String> map = new HashMap<>();
                    map.put("status", "1");
                    mConnectionBean.data = map;
                    N2J(mConnectionBean);
                } else if (TextUtils.equals(mConnectionBean.event, "modoLoadVideo")) {
                    // 加载视频
                    int type = 1;
                    try {
                        Type jsonType = new TypeToken<ConnectionBean<PlayVideoBean>>() {
                        }.getType();
                        ConnectionBean<PlayVideoBean> bean = mGson.fromJson(message, jsonType);
                        PlayVideoBean videoBean = bean.data;
                        type = videoBean.getType();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mCallback != null) {
                        mCallback.loadVideo(mConnectionBean, type);
                    }
                } else if ("modoPlayVideo".equals(mConnectionBean.event)) {
                    //播放视频
                    int type = 1;
                    try {
                        Type jsonType = new TypeToken<ConnectionBean<PlayVideoBean>>() {
                        }.getType();
                        ConnectionBean<PlayVideoBean> bean = mGson.fromJson(message, jsonType);
                        PlayVideoBean videoBean = bean.data;
                        type = videoBean.getType();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mCallback != null) {
                        mCallback.playVideo(mConnectionBean, type);
                    }
                } else if ("moreShare".equals(mConnectionBean.event)) {
                    //分享
                    Type jsonType = new TypeToken<ConnectionBean<ModoShareBean>>() {
                    }.getType();
                    ConnectionBean<ModoShareBean> bean = mGson.fromJson(message, jsonType);
                    ModoShareBean shareBean = bean.data;
                    // Share requests without data are dropped silently.
                    if (mCallback != null && shareBean != null) {
                        mCallback.moreShare(mConnectionBean, shareBean.getShareType(), shareBean.getContentType(), shareBean.getShareContent(), shareBean.getShareTitle(), shareBean.getShareDes(), shareBean.getSystemContent());
                    }
                } else if ("oneShare".equals(mConnectionBean.event)) {
                    //分享
                    Type jsonType = new TypeToken<ConnectionBean<OneShareBean>>() {
                    }.getType();
                    ConnectionBean<OneShareBean> bean = mGson.fromJson(message, jsonType);
                    OneShareBean shareBean = bean.data;
                    if (mCallback != null && shareBean != null) {
                        mCallback.oneShare(mConnectionBean, shareBean.getShareType(), shareBean.getContentType(), shareBean.getShareContent(), shareBean.getShareTitle(), shareBean.getShareDes(), shareBean.getSystemContent());
                    }
                } else if ("modoScore".equals(mConnectionBean.event)) {
                    //评分
                    Type jsonType = new TypeToken<ConnectionBean<EvaluateScoreBean>>() {
                    }.getType();
                    // Parsed with the score type but passed on as a raw ConnectionBean, so the
                    // host must cast the data itself.
                    ConnectionBean bean = mGson.fromJson(message, jsonType);
                    if (mCallback != null) {
                        mCallback.modoScore(bean);
                    }
                } else if ("modoVibrateLong".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.modoVibrateLong(mConnectionBean);
                    }
                } else if ("modoVibrateShort".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.modoVibrateShort(mConnectionBean);
                    }
                } else if ("modoBind".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.modoBind(mConnectionBean);
                    }
                } else if ("modoQueryBound".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.modoQueryBound(mConnectionBean);
                    }
                } else if ("modoQueryAppAgreement".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.modoQueryAppAgreement(mConnectionBean);
                    }
                } else if ("modoShowAppAgreement".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        mCallback.modoShowAppAgreement(mConnectionBean);
                    }
                } else if ("modoAgreeAppAgreement".equals(mConnectionBean.event)) {
                    Type jsonType = new TypeToken<ConnectionBean<AgreeBean>>() {
                    }.getType();
                    ConnectionBean<AgreeBean> bean = mGson.fromJson(message, jsonType);
                    AgreeBean agreeBean = bean.data;
                    // The agree flag comes from the typed data; requests without data get no host
                    // call.
                    if (mCallback != null && agreeBean != null) {
                        mCallback.modoAgreeAppAgreement(mConnectionBean, agreeBean.getAgree());
                    }
                } else if ("modoSaveImgToLocal".equals(mConnectionBean.event)) {
                    //保存图片
                    if (mCallback != null && mConnectionBean.data != null) {
                        Type jsonType = new TypeToken<ConnectionBean<SavePhotoBean>>() {
                        }.getType();
                        ConnectionBean<SavePhotoBean> bean = mGson.fromJson(message, jsonType);
                        SavePhotoBean photoBean = bean.data;
                        if (photoBean == null) {
                            return;
                        }
                        mCallback.modoSaveImgToLocal(mConnectionBean, photoBean.getBase64());
                    }
                } else if ("showLoadingMsg".equals(mConnectionBean.event)) {
                    Type jsonType = new TypeToken<ConnectionBean<LoadingMsgBean>>() {
                    }.getType();
                    ConnectionBean<LoadingMsgBean> bean = mGson.fromJson(message, jsonType);
                    LoadingMsgBean msgBean = bean.data;
                    if (mCallback != null && msgBean != null) {
                        mCallback.showLoadingMsg(msgBean.title, msgBean.msg);
                    }
                } else if ("setClipboardData".equals(mConnectionBean.event)) {
                    //给剪切板赋值内容
                    Type jsonType = new TypeToken<ConnectionBean<CopyContent>>() {
                    }.getType();
                    ConnectionBean<CopyContent> bean = mGson.fromJson(message, jsonType);
                    CopyContent contentBean = bean.data;
                    // The text goes to the system clipboard and the game gets status 1; without
                    // content nothing is copied and no reply is sent.
                    if (contentBean != null && contentBean.content != null) {
                        ClipboardManager cmb = (ClipboardManager) mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(contentBean.content);
                        Map<String, Object> map = new HashMap<>();
                        map.put("status", 1);
                        mConnectionBean.data = map;
                        N2J(mConnectionBean);
                    }
                } else if ("sdk2Firebase".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        Type jsonType = new TypeToken<ConnectionBean<FirebaseBean>>() {
                        }.getType();
                        ConnectionBean<FirebaseBean> bean = mGson.fromJson(message, jsonType);
                        // The typed data is passed on as parsed and may be null.
                        FirebaseBean firebaseBean = bean.data;
                        mCallback.sdk2Firebase(mConnectionBean, firebaseBean);
                    }
                } else if ("modoEnterFanPage".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        Type jsonType = new TypeToken<ConnectionBean<ModoEnterFanPageBean>>() {
                        }.getType();
                        ConnectionBean<ModoEnterFanPageBean> bean = mGson.fromJson(message, jsonType);
                        ModoEnterFanPageBean fanPageBean = bean.data;
                        mCallback.modoEnterFanPage(mConnectionBean, fanPageBean);
                    }
                } else if (TextUtils.equals(mConnectionBean.event, "modoLoadGameVideo")) {
                    //广告视频 加载视频
                    Type jsonType = new TypeToken<ConnectionBean<ModoPlayGameVideoBean>>() {
                    }.getType();
                    ConnectionBean<ModoPlayGameVideoBean> bean = mGson.fromJson(message, jsonType);
                    ModoPlayGameVideoBean gameVideoBean = bean.data;
                    mCallback.modoLoadGameVideo(mConnectionBean, gameVideoBean);
                } else if (TextUtils.equals(mConnectionBean.event, "modoPlayGameVideo")) {
                    //广告视频  播放视频
                    Type jsonType = new TypeToken<ConnectionBean<ModoPlayGameVideoBean>>() {
                    }.getType();
                    ConnectionBean<ModoPlayGameVideoBean> bean = mGson.fromJson(message, jsonType);
                    ModoPlayGameVideoBean gameVideoBean = bean.data;
                    mCallback.modoPlayGameVideo(mConnectionBean, gameVideoBean);
                } else if (TextUtils.equals(mConnectionBean.event, "clearResCache")) {
                    if (mCallback != null) {
                        mCallback.clearCache(mConnectionBean);
                    }
                } else if (TextUtils.equals(mConnectionBean.event, "setVolume")) {
                    Type jsonType = new TypeToken<ConnectionBean<PopupVolumeBean>>() {
                    }.getType();
                    ConnectionBean<PopupVolumeBean> bean = mGson.fromJson(message, jsonType);
                    Map<String, Object> map = new HashMap<>();
                    // The reply status is whatever AudioUtil.setAudioVolume returns for the
                    // requested volume.
                    map.put("status", AudioUtil.setAudioVolume(mActivity, bean.data.getVolume()));
                    mConnectionBean.data = map;
                    N2J(mConnectionBean);
                } else if ("sdkOnEventInit".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        // The host is told first, then the game gets status "1" on the same
                        // envelope.
                        mCallback.sdkOnEventInit(mConnectionBean);
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("status", "1");
                    mConnectionBean.data = map;
                    N2J(mConnectionBean);
                } else if ("modoPushRedDot".equals(mConnectionBean.event)) {
                    if (mCallback != null) {
                        Type jsonType = new TypeToken<ConnectionBean<PushRedDotBean>>() {
                        }.getType();
                        ConnectionBean<PushRedDotBean> bean = mGson.fromJson(message, jsonType);
                        PushRedDotBean pushRedDotBean = bean.data;
                        // The red-dot data is saved as JSON under "modoPushRedDot" before the host
                        // is told, but only when a host receiver exists.
                        SPUtil.getInstance(mActivity).putString("modoPushRedDot",new Gson().toJson(pushRedDotBean));

                        mCallback.modoPushRedDot(mConnectionBean, pushRedDotBean);
                    }
                } else if (TextUtils.equals(mConnectionBean.event, "deepLinkSuccess")) {
                    // 不处理
                } else if ("modoQueryAuthStatus".equals(mConnectionBean.event)) {
                    //买量授权状态
                    if (mCallback != null) {
                        mCallback.modoQueryAuthStatus(mConnectionBean);
                    }
                } else if ("modoShowNotifyAuth".equals(mConnectionBean.event)) {
                    //买量授权
                    if (mCallback != null) {
                        mCallback.modoShowNotifyAuth(mConnectionBean);
                    }
                } else if ("modoShowNotifyAuth".equals(mConnectionBean.event)) {
                    //买量授权
                    if (mCallback != null) {
                        mCallback.modoShowNotifyAuth(mConnectionBean);
                    }
                } else if ("modoSetAdjustParam".equals(mConnectionBean.event)) {
                    //adjust
                    Type jsonType = new TypeToken<ConnectionBean<ModoSetAdjustBean>>() {
                    }.getType();
                    ConnectionBean<ModoSetAdjustBean> bean = mGson.fromJson(message, jsonType);
                    ModoSetAdjustBean adjustBean = bean.data;
                    if (mCallback != null) {
                        mCallback.modoSetAdjustParam(mConnectionBean, adjustBean);
                    }
                } else if ("modoReloadGame".equals(mConnectionBean.event)) {
                    Type jsonType = new TypeToken<ConnectionBean<ReloadGameBean>>() {
                    }.getType();
                    ConnectionBean<ReloadGameBean> bean = mGson.fromJson(message, jsonType);
                    ReloadGameBean reloadGameBean = bean.data;
                    if (mCallback != null) {
                        mCallback.modoReloadGame(mConnectionBean, reloadGameBean);
                    }
                } else {
                    // Unknown events go back to the game with err naming the missing method, so
                    // the script learns the call was not handled.
                    mConnectionBean.err = "调用方法不存在，方法名：" + mConnectionBean.event;
                    N2J(mConnectionBean);
                    ConsoleLogUtil.logE("调用方法不存在，方法名：" + mConnectionBean.event, "normal", 10000);
                }
            }

            public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
                // Logs the call and starts the activity only for a non-null intent.
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
                if (intent == null) {
                    return;
                }
                activity.startActivity(intent);
            }
        });
        engine.setExternalInterface("LOG", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // Game log lines are copied into the console log; malformed JSON is recorded
                    // as a logging error.
                    LogBean log = mGson.fromJson(message, LogBean.class);
                    String type = log.logLvl;
                    String msg = "H5日志输出：" + log.logLvl + ":" + log.text;
                    ConsoleLogUtil.logI(msg, "normal", 10001);
                } catch (Exception e) {
                    ConsoleLogUtil.logE("服务器打印log发生错误", "normal", 10000);
                }
            }
        });
    }

    public void initCallback(ConnectionBean pBean, String pUrl) {
        // Sends the same {url, status: "success"} reply as the built-in init handling, but for a
        // bean and URL the host chooses.
        Map<String, String> map = new HashMap<>();
        map.put("url", pUrl);
        map.put("status", "success");
        pBean.data = map;
        N2J(pBean);
    }

    public void loginSuccess(ConnectionBean connectionBean, Userinfo userinfo) {
        // Each required field is checked in turn and a missing one only shows a toast, so the game
        // gets no reply at all in that case.
        if (connectionBean == null || userinfo == null) {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "connectionBean or userinfo is null");
            return;
        }
        if (TextUtils.isEmpty(userinfo.getAppId())) {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "appId is null");
            return;
        }
        if (TextUtils.isEmpty(userinfo.getOpenId())) {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "openId is null");
            return;
        }
        if (TextUtils.isEmpty(userinfo.getSignature())) {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "signature is null");
            return;
        }
        if (TextUtils.isEmpty(userinfo.getTimestamp())) {
            ToastUtil.showMsg(mActivity.getApplicationContext(), "timestamp is null");
            return;
        }
        // The user info becomes the reply data, serialised by Gson with its own field names.
        connectionBean.data = userinfo;
        N2J(connectionBean);
    }


    public void modoScoreCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    public void vibratorCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    public void loginFail() {
        Map<String, String> map = new HashMap<>();
        map.put("status", "error");
        // Only marks err on the last received J2N message; nothing is sent to the game here.
        mConnectionBean.err = "登录异常";
    }

    public void modoOnEvent() {
        // Sends a back-button event with status "1"; onBackEventCallback sends the same event
        // without status.
        ConnectionBean connectionBean = new ConnectionBean();
        connectionBean.event = "modoOnEvent";

        Map<String, String> map = new HashMap<>();
        map.put("status", "1");
        map.put("event", "btnBack");
        connectionBean.data = map;
        N2J(connectionBean);

    }

    public void playVideoCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    public void playVideoCallback(ConnectionBean connectionBean, String status, String errcode) {

        // errcode is added only when non-empty, so the game can tell plain results from failures.
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        if (!TextUtils.isEmpty(errcode)) {
            map.put("errcode", errcode);
        }
        connectionBean.data = map;
        N2J(connectionBean);
    }

    /*分享买量授权状态查询回调*/
    public void modoQueryAuthStatusCallback(ConnectionBean connectionBean, String status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        connectionBean.data = map;
        N2J(connectionBean);
    }

    /*分享买量弹窗授权回调*/
    public void modoShowNotifyAuthCallback(ConnectionBean connectionBean, String status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        connectionBean.data = map;
        N2J(connectionBean);
    }

    public void sdkOnEvent(String event, Map<String, Object> param) {
        // The host's event name and parameters are nested under "data" with status "1".
        ConnectionBean connectionBean = new ConnectionBean();
        connectionBean.event = "sdkOnEvent";
        Map<String, Object> map = new HashMap<>();
        map.put("status", "1");
        map.put("event", event);
        map.put("data", param);
        connectionBean.data = map;
        N2J(connectionBean);
    }

    public void shareCallback(ConnectionBean connectionBean, String status, String code, String errMessage) {
        // code and message are added together and only when code is non-empty, so message is never
        // sent without code.
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        if (!TextUtils.isEmpty(code)) {
            map.put("code", code);
            map.put("message", errMessage);
        }
        connectionBean.data = map;
        N2J(connectionBean);
    }

    public void modoQueryCallback(ConnectionBean connectionBean, String status, String title) {
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        map.put("title", title);
        connectionBean.data = map;
        N2J(connectionBean);

    }

    public void modoShowCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    public void modoAgreeCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    public void bindCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    public void queryBindCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    public void savePhotoCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    public void enterFanPageCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    public void modoLoadGameVideoCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    public void modoPlayGameVideoCallback(ConnectionBean connectionBean, String status) {
        modoStatusCallback(connectionBean, status);
    }

    /**
     * Unlike the string status replies, the status here is an integer.
     */
    public void popupCallback(ConnectionBean bean, int result) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", result);
        bean.data = map;
        N2J(bean);
    }

    public void modoStatusCallback(ConnectionBean connectionBean, String status) {
        // Shared reply form for most status callbacks: data becomes {status}, and the envelope
        // keeps the event the game sent.
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        connectionBean.data = map;
        N2J(connectionBean);
    }

    /**
     * 游戏初始化完成后回调函数
     *
     * @param connectionBean 底层通信协议
     * @param appVersion     包名版本号
     * @param appVersionCode 包名版本code
     * @param appVersionNum  内部版本号
     * @param areaCode       系统语言
     * @param langCode       语言
     * @param releaseTime    发布时间戳
     * @param funcList       功能参数代码汇总
     * @param equipmentInfo  设备信息
     * @param simCode        sim国家代码
     * @param networkCode    网络国家代码
     * @param localeCode     商店国家代码
     */
    public Map<String, Object> doJsReadyCallback(ConnectionBean connectionBean,
                                                 String appVersion, Integer appVersionCode, Integer appVersionNum, String areaCode,
                                                 String langCode, String releaseTime,List<String> funcList,
                                                 ModoEquipmentInfoBean equipmentInfo,
                                                 String simCode,
                                                 String networkCode,
                                                 String localeCode) {

        // start 告诉h5平台化配置信息
        Map<String, Object> map = new HashMap<>();
        // Keys follow the game's names: areaCode goes out as "sysLang" and langCode as "userLang".
        map.put("appVersion", appVersion);
        map.put("appVersionCode", appVersionCode);
        map.put("appVersionNum", appVersionNum);
        map.put("sysLang", areaCode);
        map.put("userLang", langCode);
        map.put("releaseDate", releaseTime);
        map.put("functionParameters", funcList);
        map.put("equipmentInfo", equipmentInfo);
        map.put("simCountryCode", simCode);
        map.put("networkCountryCode", networkCode);
        map.put("storeCountryCode", localeCode);
        // CDN results exist only after zip mode ran its pre-check, so HTML-only runs send no
        // "cdnList".
        if (mPreCheckCDN != null) {
            if (mPreCheckCDN.getCdnResultList() != null) {
                map.put("cdnList", mPreCheckCDN.getCdnResultList());
            }
        }

        // The fastest API address saved in preferences is added only when it is non-empty.
        String mHtmlBestCDN = BestCDNUtil.getBestFullDomainBySP(mActivity);
        if (!mHtmlBestCDN.isEmpty()) {
            Log.i("CURRENT_USING_CDN", "doJs 缓存最快地址----> " + mHtmlBestCDN);
            map.put("sdkApiFastestRspUrl", mHtmlBestCDN);
        }
        // end

        connectionBean.data = map;
        N2J(connectionBean);
        // The same map is returned so the host can reuse what was sent.
        return map;
    }

    public void certificationResult(ConnectionBean connectionBean, boolean result) {
        // The reply data is an AuthBean carrying only the result flag.
        AuthBean authBean = new AuthBean();
        authBean.isAuth = result;
        connectionBean.data = authBean;
        N2J(connectionBean);
    }

    /**
     * 发送网络改变事件
     */
    public void onNetEventCallback(boolean isAlive, String type) {
        ConnectionBean connectionBean = new ConnectionBean();
        // Network changes reach the game as a "modoOnEvent" with event "netChanged" and the
        // connection state and type.
        connectionBean.event = "modoOnEvent";
        Map<String, Object> map = new HashMap<>();
        map.put("event", "netChanged");
        map.put("isConnected", isAlive);
        map.put("networkType", type);
        connectionBean.data = map;
        N2J(connectionBean);
    }

    public void pushRedDotCallback(ConnectionBean connectionBean, String status) {
        Map<String, String> map = new HashMap<>();
        map.put("status", status);
        connectionBean.data = map;
        N2J(connectionBean);
    }

    public void playVideoCallback(ConnectionBean connectionBean, String status, String errcode, String message) {

        // errcode and message are each added only when non-empty.
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        if (!TextUtils.isEmpty(errcode)) {
            map.put("errcode", errcode);
        }
        if (!TextUtils.isEmpty(message)) {
            map.put("message", message);
        }
        connectionBean.data = map;
        N2J(connectionBean);
    }

    public void onBackEventCallback() {
        ConnectionBean bean = new ConnectionBean();
        bean.event = "modoOnEvent";

        Map<String, Object> map = new HashMap<>();
        map.put("event", "btnBack");

        bean.data = map;
        N2J(bean);
    }

    public void onPayErrorCallback(ConnectionBean connectionBean, int errorCode, String errorMsg) {
        Map<String, Object> map = new HashMap<>();
        // An empty message is replaced by a default purchase-failed text; with errorCode 0 the map
        // stays empty, so (0, "x") sends {}, while (3, "") sends the default text with code "3".
        if (TextUtils.isEmpty(errorMsg) || errorMsg == null) {
            errorMsg = "购买失败";
        }
        //有错误时附带错误信息
        if (errorCode != 0) {
            map.put("_error_message", errorMsg);
            map.put("_error_code", String.valueOf(errorCode));
        }
        connectionBean.data = map;
        N2J(connectionBean);
    }


    private void N2J(ConnectionBean connectionBean) {
        // The bean is serialised once for the log and again for sending; with no engine set both
        // are skipped and the message is lost.
        if (mNativeAndroid != null) {
            Log.i("JConnectt", "发送数据：" + mGson.toJson(connectionBean));
            mNativeAndroid.callExternalInterface("N2J", mGson.toJson(connectionBean));
        }
    }

    /**
     * Runs the timed loading steps on the constructing thread. The tick, transition, JS-finish and
     * connect loops each re-post themselves, and mProgress is shared between them.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LOADING_EVENT: {
                    //自动走步（用于加载状态）
                    if (mActualProgress < MAX_LOADING_PROGRESS && mActualProgress <= 100) {
                        mActualProgress = mActualProgress + 1;
                    }
                    showLoadingProgress(mActualProgress);
                    mHandler.sendEmptyMessageDelayed(LOADING_EVENT, DELAY_TIME_STEP * 4 / 5);
                    break;
                }
                case LOAIDNG_JS_FINISH: {
                    //连接成功
                    mHandler.removeMessages(LOAIDNG_CONNECT_NETWORK);
                    mProgress++;
                    if (mProgress > LOADING_SUCCESS) {
                        break;
                    }
                    showLoadingTips(R.string.loaidng_js_finish);
                    mHandler.sendEmptyMessageDelayed(LOAIDNG_JS_FINISH, DELAY_TIME_STEP);
                    break;
                }
                case LOAIDNG_CONNECT_NETWORK: {
                    //正在连接网络
                    mProgress++;

                    // Past 24 steps the loop logs, re-requests the SDK if retries remain and init
                    // has not finished, and stops without re-posting in either case.
                    if (mProgress > MAX_CONNECT_PROGRESS) {
                        //最大连接时间
                        ConsoleLogUtil.logE("连接SDK错误，连接不上", "login", 0);
                        if (mReloadInitTimes < MAX_RELOAD_INIT_TIMES && !isInit) {
                            ConsoleLogUtil.logI("重新请求SDK了");
                            if (mCallback != null) {
                                mCallback.requestSdk();
                            }
                            mHandler.removeMessages(LOAIDNG_CONNECT_NETWORK);
                        }
                        return false;
                    } else {
                        showLoadingTips(R.string.loaidng_connect_network);
                    }
                    mHandler.sendEmptyMessageDelayed(LOAIDNG_CONNECT_NETWORK, DELAY_TIME_STEP);
                    break;
                }
                case DELAY_TIME: {
                    //请求SDK超时
                    ConsoleLogUtil.logE("请求SDK20秒了，还没有返回", "login", 0);
                    break;
                }
                case LOAIDNG_FINISH: {
                    //加载完成
                    mHandler.removeMessages(LOAIDNG_LOGIN);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    break;

                }
                case LOADING_TRANSITION: {
                    mProgress++;

                    // Each step clears queued transition messages so only one chain runs, even
                    // when a new stage starts mid-chain.
                    mHandler.removeMessages(LOADING_TRANSITION);
                    String name = ((LoadingTransitionEvent) msg.obj).name;
                    int tipRes = ((LoadingTransitionEvent) msg.obj).tipRes;

                    if (TextUtils.equals("js_finish", name)) {
                        mHandler.sendEmptyMessage(LOAIDNG_JS_FINISH);
                    } else {
                        // Once the counter reaches the stage target, the stage's tip is shown and
                        // only "loaidng_finish" hides the view; a bar already at 99 or more hides
                        // it at once.
                        if (mProgress >= transitionProgress) {
                            if (mActualProgress >= 99) {
                                mHandler.sendEmptyMessage(LOAIDNG_FINISH);
                            } else {
                                if (TextUtils.equals("do_js_ready", name)) {
                                    mHandler.removeMessages(LOAIDNG_CONNECT_NETWORK);
                                    showLoadingTips(R.string.loaidng_js_finish);
                                } else if (TextUtils.equals("loaidng_downloading_resource", name)) {
                                    showLoadingTips(R.string.loaidng_downloading_resource);
                                } else if (TextUtils.equals("loaidng_finish", name)) {
                                    showLoadingTips(R.string.loaidng_finish);
                                    mHandler.sendEmptyMessage(LOAIDNG_FINISH);
                                }
                            }
                        } else {
                            if (mProgress >= 99) {
                                mHandler.sendEmptyMessage(LOAIDNG_FINISH);
                            } else {
                                // Below the target the tip follows the counter: under 50 the
                                // JS-finish tip, 50..89 downloading, 90..99 finished. From 30 with
                                // target 50 that is 20 steps, about 2 seconds, before the stage
                                // tip appears.
                                if (mProgress < MAX_CONNECT_PROGRESS) {
                                    mHandler.removeMessages(LOAIDNG_CONNECT_NETWORK);
                                    tipRes = R.string.loaidng_js_finish;
                                }
                                if (mProgress >= MAX_CONNECT_PROGRESS && mProgress < MAX_JS_READY) {
                                    tipRes = R.string.loaidng_js_finish;
                                }
                                if (mProgress >= MAX_JS_READY && mProgress < 90) {
                                    tipRes = R.string.loaidng_downloading_resource;
                                }
                                if (mProgress >= 90 && mProgress < 100) {
                                    tipRes = R.string.loaidng_finish;
                                }
                                showLoadingTips(tipRes);
                                Message msg2 = new Message();
                                LoadingTransitionEvent event = new LoadingTransitionEvent();
                                event.name = name;
                                event.tipRes = tipRes;
                                msg2.obj = event;
                                msg2.what = LOADING_TRANSITION;
                                mHandler.sendMessageDelayed(msg2, DELAY_TIME_STEP);
                            }
                        }
                    }
                    break;
                }
                case PACK_INIT_FINISH: {
                    // Cancels the connect loop and starts the JS-finish loop 100 ms later.
                    mHandler.removeMessages(LOAIDNG_CONNECT_NETWORK);
                    mProgress++;
                    mHandler.sendEmptyMessageDelayed(LOAIDNG_JS_FINISH, DELAY_TIME_STEP);
                    break;
                }
                // OBB progress messages are accepted without action; the progress itself has
                // already been written into mProgress.
                case OBB_DOWNLOAD_ING: //obb download
                    break;
                case OBB_MOUNT_ING: {  //obb mount
                    break;
                }
            }
            return false;
        }
    });

    public String getActualUrl() {
        return mActualUrl;
    }

    /**
     * ObbManager and PreloadUtil read the URL when they are created, so it must be set before
     * getSdkDataSuc for them to see it.
     */
    public void setActualUrl(String actualUrl) {
        mActualUrl = actualUrl;
    }

    /**
     * @Des JConnectN的回调
     */
    public interface JConnectNCallback {
        /**
         * Host-side receiver: each J2N event maps to one method here, along with the loading
         * results (download, unpack, engine restart, SDK re-request) and error reports.
         */
        void modoSaveImgToLocal(ConnectionBean connectionBean, String base64);

        void login(ConnectionBean connectionBean);

        /**
         * The arguments are taken field by field from the pay data the game sent.
         */
        void pay(ConnectionBean connectionBean, String cpOrderId, String openid, String appid, String orderName, String orderAmount, String currency, String notifyUrl, String signature, String timestamp, String productId);

        void init(ConnectionBean connectionBean);

        void loginSuc();

        void accountLogin();

        void loginFail(String message);

        void roleLogin(Long roleId, String roleName, String roleServer, Long roleLevel, String createTime, Long serverId, String gameId, String channelId, String sdkOpenId, String serverIndex, String vipLevel);

        void sdk2Firebase(ConnectionBean connectionBean, FirebaseBean bean);

        void accountCreate(String accountId);

        void showLoadingMsg(String title, String msg);

        void roleCreate(Long roleId, String roleName, String roleServer, Long roleLevel);

        void sdk2Adjust(String eventName);

        void modoVibrateLong(ConnectionBean connectionBean);

        void modoVibrateShort(ConnectionBean connectionBean);

        void reloadGame();

        void roleLevelUp(String roleName, String roleServer, Long roleLevel);

        void exitGame();

        void modoExitApp();

        void doJsReady(ConnectionBean connectionBean);

        void closeLoading();

        void clearCache(ConnectionBean connectionBean);

        void runProgress(int total, int cur, String proText, String tipText);

        void loadVideo(ConnectionBean connectionBean, int type);

        void playVideo(ConnectionBean connectionBean, int type);

        /**
         * The only method here that no code in this class calls.
         */
        void playVideoErr(ConnectionBean connectionBean, Integer errCode, String message);

        void showConversation(String json);

        void modoAgreeAppAgreement(ConnectionBean connectionBean, Integer agree);

        void modoShowAppAgreement(ConnectionBean connectionBean);

        void modoQueryAppAgreement(ConnectionBean connectionBean);

        void modoScore(ConnectionBean connectionBean);

        void moreShare(ConnectionBean connectionBean, List shareType, int contentType, String shareContent, String shareTitle, String shareDes, String systemContent);

        void oneShare(ConnectionBean connectionBean, String shareType, int contentType, String shareContent, String shareTitle, String shareDes, String systemContent);

        /**
         * Called on the download handler before any unpacking, including when the download was
         * skipped because the same version was already on disk.
         */
        void zipDownloadSuccess();

        /**
         * Called in both modes: the third argument is the unpacked main path or unpack result path
         * in zip mode, and the OBB path in HTML mode.
         */
        void unZipSuccess(NativeConfigBean nativeConfig, String actualUrl, String mobileUrl);

        /**
         * Called after an engine load error with a URL rebuilt from the next CDN entry, so the
         * host can reload the engine there.
         */
        void initEngine(NativeConfigBean nativeConfig, String actualUrl, String obbPath);

        void modoBind(ConnectionBean connectionBean);

        void modoQueryBound(ConnectionBean connectionBean);

        void modoEnterFanPage(ConnectionBean connectionBean, ModoEnterFanPageBean fanPageBean);

        void modoLoadGameVideo(ConnectionBean connectionBean, ModoPlayGameVideoBean gameVideoBean);

        void modoPlayGameVideo(ConnectionBean connectionBean, ModoPlayGameVideoBean gameVideoBean);

        void modoReloadGame(ConnectionBean connectionBean, ReloadGameBean reloadGameBean);

        /**
         * Receives engine errors with prefixes 102-1, 102-2, 102-3, 103 or 105, or the bare text
         * for other error kinds.
         */
        void onError(String errorMsg);

        void certification(ConnectionBean connectionBean);

        /**
         * Receives script errors prefixed 106 before doJsReady and 107 after it.
         */
        void onJSError(String errorMsg);

        void sdkOnEventInit(ConnectionBean connectionBean);

        void modoSetAdjustParam(ConnectionBean connectionBean, ModoSetAdjustBean adJustBean);

        void modoPushRedDot(ConnectionBean connectionBean, PushRedDotBean pushRedDotBean);

        void modoQueryAuthStatus(ConnectionBean connectionBean);
        void modoShowNotifyAuth (ConnectionBean connectionBean);
        /**
         * Called for each SDK re-request; the attempts are counted in getSdkDataSuc and
         * getSdkDataFail, and the connect-network timeout also calls it.
         */
        void requestSdk();
    }
}
