/*
 * Exposes native device and app operations to the plugin layer: vibration, clipboard, web views,
 * config access, photo picking and saving, store reviews, update dialogs and similar. Each
 * operation is a public method that takes the calling Activity, an option object and a Callback,
 * and the Callback receives either a Plugin_basic result or a Msg_basic failure. The constructor
 * registers the callable names, and onInit subscribes to Core.emitter for back-button,
 * activity-result and resume events and creates the thread pool that uploadImage runs on. State
 * shared across calls includes mCallback, which openPhotos parks until onActivityResult resolves
 * the picked image, and taptapInit, which records whether the TapTap SDK is ready. Many methods
 * report failure as a success result carrying 0 or -1 instead of calling fail, so callers must
 * read the code field.
 */
package com.lorriria.nt.ability.plugin.basic;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.lorriria.codescan.util.ScanCodeUtil;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.activity.NewPluginWebView;
import com.lorriria.nt.ability.plugin.activity.WebviewActivity;
import com.lorriria.nt.ability.plugin.basic.save_photo.SavePhotoUtil;
import com.lorriria.nt.ability.plugin.config.ConfigMgr;
import com.lorriria.nt.ability.plugin.config.FileBean;
import com.lorriria.nt.ability.plugin.datepickerview.DateFormatUtils;
import com.lorriria.nt.ability.plugin.datepickerview.MoDatePickerView;
import com.lorriria.nt.ability.plugin.dialog.ScoreDialog;
import com.lorriria.util.AppUtil;
import com.lorriria.util.ClassUtil;
import com.lorriria.util.ClipBoardUtil;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.LogUtil;
import com.lorriria.util.NoticeUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.download.interfaces.DownloadProgressListener;
import com.lorriria.util.download.interfaces.DownloadResultListener;
import com.lorriria.view.DkVideoView;
import com.lorriria.view.UpdateDialog;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.review.TapTapReview;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * The type argument Plugin_basic supplies the nested Opt_* option classes and Result_* result
 * classes that every public operation below uses.
 */
public class PluginAdapter_basic extends PluginAdapter<Plugin_basic> {
    /**
     * Request code that links openPhotos to onActivityResult: the picker is started with it, and
     * only results carrying it are treated as a picked image.
     */
    public static final int ALBUM_RESULT_CODE = 2457;
    /**
     * Tag used for every Log and LogUtil call made by the later methods of this class.
     */
    private String TAG = "PluginAdapter_basic";

    public PluginAdapter_basic() {
        // Identifies this adapter as the "default" plugin at version 1.1.0, using fields set on
        // the PluginAdapter base.
        name = "default";
        version = "1.1.0";

        // Each of the 35 names added here matches a public method of the same name further down,
        // and each such method takes (Activity, option object, Callback).
        apiList.add("exitApp");
        apiList.add("vibrate");
        apiList.add("storeReview");
        apiList.add("jumpToAppStore");
        apiList.add("openWebview");
        apiList.add("closeWebview");
        apiList.add("getAllCfgTypes");
        apiList.add("getCfg");
        apiList.add("saveCfg");
        apiList.add("refreshCfg");
        apiList.add("openPhotos");
        apiList.add("queryAppInstalled");
        apiList.add("queryFont");
        apiList.add("jumpToApp");
        apiList.add("loadingPage");
        apiList.add("queryLocation");
        apiList.add("jumpLocation");
        apiList.add("queryNotice");
        apiList.add("getBatteryInfo");
        apiList.add("setClipboardData");
        apiList.add("getClipboardData");
        apiList.add("setRequestedOrientation");
        apiList.add("scanCode");
        apiList.add("rateNow");
        apiList.add("showConversation");
        apiList.add("setKeepScreenOn");
        apiList.add("showMoDatePickerView");
        apiList.add("openReviewInTaptap");
        apiList.add("savePhotos");
        apiList.add("joinQQGroup");
        apiList.add("syncPackInitData");
        apiList.add("restartApp");
        apiList.add("openSystemSettings");
        apiList.add("setNativeMuted");
        apiList.add("getNativeMuted");

    }

    @Override
    protected void onInit(Context context) {
        // The base initialisation runs first, and the emitter subscriptions and thread pool are
        // set up after it.
        super.onInit(context);
        // Relays back-button events from the host activity to onBackButton, which subclasses can
        // override because it is protected.
        Core.emitter.on(ActivityEvent.Data_onBackButton.EVENT, new Emitter.Listener<ActivityEvent.Data_onBackButton>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onBackButton dataOnBackButton, Emitter emitter) {
                onBackButton(dataOnBackButton.activity, dataOnBackButton.keyCode, dataOnBackButton.event);
            }
        });
        // Relays activity results to onActivityResult; openPhotos and scanCode depend on this,
        // because their results only come back through it.
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onActivityResult dataOnActivityResult, Emitter emitter) {
                onActivityResult(dataOnActivityResult.activity, dataOnActivityResult.requestCode, dataOnActivityResult.resultCode, dataOnActivityResult.intent);
            }
        });
        // Re-emits each activity resume to the plugin side as "onAppResume"; the Activity passed
        // with the event is ignored.
        Core.emitter.on(Core.ON_RESUME, new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String event, Activity activity, Emitter emitter) {
                PluginAdapter_basic.this.emit("onAppResume");
            }
        });
        
        // 初始化线程池
        mExecutorService = Executors.newFixedThreadPool(5);
    }

    public void exitApp(final Activity activity, Plugin_basic.Opt_exitApp opt, final Callback<Plugin_basic.Result_exitApp> callback) {
        // new Handler() binds to the calling thread's Looper, so exitApp must be called on a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.finish();
                }
                // System.exit runs after finish so that the activity is closed first and then the
                // whole process ends; this happens 500 ms after the call.
                System.exit(0);
            }
        }, 500);
        // Success is sent at once, before the delayed exit, so the caller gets the result while
        // the process is still alive.
        callback.success(new Plugin_basic.Result_exitApp(1));
    }


    public void vibrate(final Activity activity, Plugin_basic.Opt_vibrate opt, Callback<Plugin_basic.Result_vibrate> callback) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A null ms falls back to a 100 ms buzz.
        long ms = opt.ms != null ? opt.ms : 100;

        // On API 26 and above the one-shot VibrationEffect at default amplitude is used; older
        // devices take the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.vibrate(vibrationEffect);
        } else {
            vibrator.vibrate(ms);
        }
        callback.success(new Plugin_basic.Result_vibrate(1));
    }

    /**
     * Forwards every back press to the plugin side as a bare "onBackButton" event; the key code
     * and event are not passed on.
     */
    protected void onBackButton(Activity activity, int keyCode, KeyEvent event) {
        emit("onBackButton");
    }

    /**
     * Google 内购评价
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void storeReview(Activity activity, Plugin_basic.Opt_storeReview opt, Callback<Plugin_basic.Result_storeReview> callback) {
        // Uses the Play Core in-app review API: it first requests a ReviewInfo and then launches
        // the flow with it.
        try {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The listener fires later and asynchronously; if the request fails, no flow is
            // launched and nothing is reported back.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                }
            });
            // Result 1 only means the request was started, because it is sent before the review
            // flow completes or even begins.
            callback.success(new Plugin_basic.Result_storeReview(1));
        } catch (Exception | Error e) {
            // Catching Error as well as Exception also turns failures such as a class missing at
            // runtime into result 0.
            callback.success(new Plugin_basic.Result_storeReview(0));
        }
    }

    /**
     * 跳转应用商店
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void jumpToAppStore(Activity activity, Plugin_basic.Opt_jumpToAppStore opt, Callback<Plugin_basic.Result_jumpToAppStore> callback) {
        try {
            // Opens opt.url with ACTION_VIEW, and resolveActivity is checked first so a URL no app
            // can handle yields 0 instead of an exception.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(opt.url));

            // 指定应用商店（选填），如果不指定则跳转到系统默认应用商店
            if (!TextUtils.isEmpty(opt.packageName)) {
                // Restricting the intent to one package means resolveActivity fails when that
                // package is absent, so the call returns 0 instead of falling back to another
                // store.
                intent.setPackage(opt.packageName);
            }

            // 验证是否能跳转成功
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                callback.success(new Plugin_basic.Result_jumpToAppStore(1));
            } else {
                callback.success(new Plugin_basic.Result_jumpToAppStore(0));
            }
        } catch (Exception e) {
            callback.success(new Plugin_basic.Result_jumpToAppStore(0));
        }
    }

    /**
     * 打开 webview
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void openWebview(final Activity activity, final Plugin_basic.Opt_openWebview opt, final Callback<Plugin_basic.Result_openWebview> callback) {
        try {
            // An empty or null url is the only input that is rejected through fail before any view
            // is opened.
            if (TextUtils.isEmpty(opt.url)) {
                callback.fail(new Msg_basic("openWebview_error", "url_is_empty"));
                return;
            }
            // With no browser given, the page opens in the in-app NewPluginWebView; any non-empty
            // browser value sends it to an external activity instead.
            if (TextUtils.isEmpty(opt.browser)) {
                int mode = opt.mode != null ? opt.mode : 0;
                // time defaults to the resolved mode, so mode=2 with no time gives time=2, and
                // with neither set both are 0.
                int time = opt.time != null ? opt.time : mode;

                int topStyle = opt.topStyle != null ? opt.topStyle : 0;
                // This adapter is passed in so that the web view can emit events through it;
                // opt.id keys the view so that closeWebview can later find it.
                NewPluginWebView.open(activity, PluginAdapter_basic.this, opt.id, opt.url, opt.toInterceptBackButton, opt.hideCloseBtn, opt.dlg, opt.headers, opt.isOpenHardware, mode, opt.title, time, opt.tip, topStyle, new NewPluginWebView.CompleteTaskCallback() {
                    @Override
                    public void onSuccess() {
                        // With cbTiming "close", success is held back until the web view screen
                        // reports closing; for any other value it fires as soon as the view opens.
                        if ("close".equals(opt.cbTiming)) {
                            NewPluginWebView.setGmoCloseScreenCallback(new NewPluginWebView.CbTimingCallback() {
                                @Override
                                public void oncbTiming() {
                                    callback.success(new Plugin_basic.Result_openWebview(1));
                                }
                            });
                        } else {
                            callback.success(new Plugin_basic.Result_openWebview(1));
                        }
                    }

                    @Override
                    public void onError() {
                        // An open failure is reported as success with -1, not through fail, so
                        // callers must check the code.
                        callback.success(new Plugin_basic.Result_openWebview(-1));
                    }
                });
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(opt.url));
                if (opt.headers != null && !opt.headers.isEmpty()) {
                    Bundle headers = new Bundle();
                    for (Map.Entry<String, String> entry : opt.headers.entrySet()) {
                        headers.putString(entry.getKey(), entry.getValue());
                    }
                    // Headers travel as a Bundle under the "com.android.browser.headers" extra,
                    // which a receiving browser may read.
                    intent.putExtra("com.android.browser.headers", headers);
                }
                if (!"default".equals(opt.browser)) {
                    // A browser other than "default" must have the form "package/ActivityClass";
                    // for example "a.b/a.b.Main" targets class a.b.Main in package a.b, and a
                    // value without a slash throws and lands in the catch.
                    String[] split = opt.browser.split("/");
                    intent.setClassName(split[0], split[1]);
                }
                if (!TextUtils.isEmpty(opt.packageName)) {
                    // When packageName is set, the intent is further limited to that package.
                    intent.setPackage(opt.packageName);
                }
                // No resolveActivity check is made on this path, so a missing handler throws and
                // is reported through fail with the exception message.
                activity.startActivity(intent);
                callback.success(new Plugin_basic.Result_openWebview(1));
            }
        } catch (Exception e) {
            callback.fail(new Msg_basic("openWebview_error", e.getMessage()));
        }
    }

    public void closeWebview(Activity activity, Plugin_basic.Opt_closeWebview opt, Callback<Plugin_basic.Result_closeWebview> callback) {
        // Closes the web view registered under opt.id by the earlier openWebview call.
        NewPluginWebView.close(activity, PluginAdapter_basic.this, opt.id);
        callback.success(new Plugin_basic.Result_closeWebview(1));
    }


    public void getAllCfgTypes(Activity activity, Plugin_basic.Opt_getAllCfgTypes opt, Callback<Plugin_basic.Result_getAllCfgTypes> callback) {
        // All four config operations delegate to the ConfigMgr singleton, so they share one config
        // store with the rest of the app.
        callback.success(new Plugin_basic.Result_getAllCfgTypes(ConfigMgr.getInstance().getAllCfgTypes()));
    }

    public void getCfg(Activity activity, Plugin_basic.Opt_getCfg opt, Callback<Plugin_basic.Result_getCfg> callback) {
        callback.success(new Plugin_basic.Result_getCfg(ConfigMgr.getInstance().getCfg(opt.type)));
    }

    public void saveCfg(Activity activity, Plugin_basic.Opt_saveCfg opt, Callback<Plugin_basic.Result_saveCfg> callback) {
        // ConfigMgr signals success with a null or empty error string; any other text is passed to
        // fail unchanged.
        String err = ConfigMgr.getInstance().saveCfg(opt.type, opt.key, opt.data);
        if (TextUtils.isEmpty(err)) {
            callback.success(new Plugin_basic.Result_saveCfg(1));
        } else {
            callback.fail(new Msg_basic("saveCfg_err", err));
        }
    }

    public void refreshCfg(Activity activity, Plugin_basic.Opt_refreshCfg opt, Callback<Plugin_basic.Result_refreshCfg> callback) {
        // Success is returned right after the refresh call, whether or not the refresh finishes
        // synchronously.
        ConfigMgr.getInstance().refreshCfg(opt.type);
        callback.success(new Plugin_basic.Result_refreshCfg(1));
    }

    public void queryAppInstalled(Activity activity, Plugin_basic.Opt_queryAppInstalled opt, Callback<Plugin_basic.Result_queryAppInstalled> callback) {
        // Maps the boolean result of PhoneUtil.checkApkExist to 1 for installed and 0 otherwise.
        int result = PhoneUtil.checkApkExist(activity, opt.packageName) ? 1 : 0;
        callback.success(new Plugin_basic.Result_queryAppInstalled(result));
    }

    public void queryLocation(Activity activity, Plugin_basic.Opt_queryLocation opt, Callback<Plugin_basic.Result_queryLocation> callback) {
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = false;
            // type "net" checks the network provider and "passive" the passive provider; any other
            // value, null included, checks GPS.
            if ("net".equals(opt.type)) {
                enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } else if ("passive".equals(opt.type)) {
                enabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
            } else {
                enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            int result = enabled ? 1 : 0;
            callback.success(new Plugin_basic.Result_queryLocation(result));
        } catch (Exception | Error e) {
            // Failures are returned as success with code 9001 and the exception message.
            callback.success(new Plugin_basic.Result_queryLocation(9001, e.getMessage()));
        }
    }

    public void jumpLocation(Activity activity, Plugin_basic.Opt_jumpLocation opt, Callback<Plugin_basic.Result_jumpLocation> callback) {
        try {
            // Opens the system location-source settings screen; the result shows only whether the
            // screen started, not whether the user changed anything.
            Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(callGPSSettingIntent);
            callback.success(new Plugin_basic.Result_jumpLocation(1));
        } catch (Exception | Error e) {
            callback.success(new Plugin_basic.Result_jumpLocation(0, e.getMessage()));
        }
    }

    /**
     * packInit is not in apiList; the callback may be null here, and both ConfigMgr outcomes check
     * for that.
     */
    public void packInit(Activity activity, Plugin_basic.Opt_packInit opt, Callback<Plugin_basic.Result_packInit> callback) {
        ConfigMgr.getInstance().packInit(activity, new ConfigMgr.OnPackInitCallBack() {
            @Override
            public void onResult(String value) {
                if (callback != null) {
                    callback.success(new Plugin_basic.Result_packInit(value));
                }
            }

            @Override
            public void failed(String desc) {
                if (callback != null) {
                    callback.fail(new Msg_basic("packInit_err", desc));
                }
            }
        });
    }

    /**
     * Holds the callback of the one pending photo pick; a second openPhotos call before the result
     * arrives replaces it, and only the newer caller is answered.
     */
    private Callback<Plugin_basic.Result_openPhotos> mCallback;

    public void openPhotos(Activity activity, Plugin_basic.Opt_openPhotos opt, Callback<Plugin_basic.Result_openPhotos> callback) {
        // The callback is stored before the picker starts, because the reply comes later through
        // onActivityResult with ALBUM_RESULT_CODE.
        this.mCallback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picks from external image media with any image MIME type.
        intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, ALBUM_RESULT_CODE);
    }

    public void queryFont(Activity activity, Plugin_basic.Opt_queryFont opt, Callback<Plugin_basic.Result_queryFont> callback) {
        int result = 0;
        try {
            // Looks the font up as a class-loader resource under assets/fonts/; for example
            // fontFamily "a.ttf" probes "assets/fonts/a.ttf", and the stream is only opened to
            // prove it exists.
            InputStream is = getClass().getClassLoader().getResourceAsStream("assets/" + "fonts/" + opt.fontFamily);
            if (is != null) {
                result = 1;
                is.close();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        // Any lookup error leaves result at 0, so the caller only gets 1 or 0.
        callback.success(new Plugin_basic.Result_queryFont(result));
    }

    /**
     * Five-thread pool created in onInit; uploadImage runs its network work here instead of on the
     * caller's thread.
     */
    private ExecutorService mExecutorService;

    public void uploadImage(Activity activity, Plugin_basic.Opt_uploadImage opt, Callback<Plugin_basic.Result_uploadImage> callback) {
        // onInit must have run first; while the pool is null the upload is skipped and no callback
        // is made.
        if (mExecutorService != null) {
            mExecutorService.execute(() -> {
                HttpURLConnection conn = null;
                try {
                    File file = new File(opt.file);
                    // A missing local file is reported through fail before any connection opens.
                    if (file.exists()) {
                        // A random UUID serves as the multipart boundary, so it is very unlikely
                        // to appear inside the uploaded data.
                        String BOUNDARY = UUID.randomUUID().toString();
                        String PREFIX = "--";
                        String LINE_END = "\r\n";
                        String CONTENT_TYPE = "multipart/form-data;";

                        URL url = new URL(opt.url);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setReadTimeout(10 * 1000);
                        conn.setConnectTimeout(10 * 1000);
                        conn.setUseCaches(false);
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Connection", "keep-alive");
                        // The boundary announced in Content-Type must equal the one written
                        // between parts, or the server cannot split the body.
                        conn.setRequestProperty("Content-Type", CONTENT_TYPE + "boundary=" + BOUNDARY);

                        // 添加头部数据（如果需要的话）
                        if (opt.headers != null && opt.headers.size() > 0) {
                            // Custom headers are applied after the defaults, so a header with the
                            // same name, such as Content-Type, overrides them.
                            for (Map.Entry entry : opt.headers.entrySet()) {
                                conn.setRequestProperty(entry.getKey().toString(), entry.getValue().toString());
                            }
                        }

                        // 添加body数据（如果需要的话）
                        OutputStream outputSteam = conn.getOutputStream();
                        DataOutputStream dos = new DataOutputStream(outputSteam);
                        // Each body entry becomes a form field written as "--BOUNDARY", a
                        // Content-Disposition line naming the field, a blank line, the value and
                        // CRLF.
                        if (opt.body != null && opt.body.size() > 0) {
                            for (Map.Entry entry : opt.body.entrySet()) {

                                StringBuffer sb = new StringBuffer();
                                sb.append(PREFIX);
                                sb.append(BOUNDARY);
                                sb.append(LINE_END);
                                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey().toString() + "\" ");
                                sb.append(LINE_END);

                                // getBytes() uses the platform default charset for header text and
                                // field values.
                                dos.write(sb.toString().getBytes());

                                dos.write(LINE_END.getBytes());
                                dos.write(entry.getValue().toString().getBytes());
                                dos.write(LINE_END.getBytes());

                            }
                        }

                        // 添加图片数据
                        StringBuffer sb = new StringBuffer();
                        // The file part follows the fields and carries the on-disk file name; its
                        // Content-Type is always image/png, whatever the file really holds.
                        sb.append(PREFIX);
                        sb.append(BOUNDARY);
                        sb.append(LINE_END);
                        sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\";" + LINE_END);
                        sb.append("Content-Type: image/png " + LINE_END);
                        dos.write(sb.toString().getBytes());

                        dos.write(LINE_END.getBytes());
                        // The file is streamed in 1 KB chunks, and the finally block closes it
                        // even if a write fails.
                        InputStream fis = new FileInputStream(file);
                        try {
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = fis.read(buffer)) != -1) {
                                dos.write(buffer, 0, len);
                            }
                        } finally {
                            fis.close();
                        }
                        dos.write(LINE_END.getBytes());

                        // 设置结束符
                        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                        // The closing delimiter is the boundary with "--" both before and after
                        // it, which marks the end of the multipart body.
                        dos.write(end_data);
                        dos.flush();

                        int responseCode = conn.getResponseCode();  // 请求服务器
                        // 读取服务器响应
                        InputStream is = conn.getInputStream();
                        // For error statuses HttpURLConnection's getInputStream throws, so those
                        // responses reach the catch and fail with the exception message.
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int ch;
                        while ((ch = is.read()) != -1) {
                            bos.write(ch);
                        }
                        is.close();
                        // The whole response body, decoded as UTF-8, is passed back as the result.
                        String buff = bos.toString("UTF-8");
                        // This callback runs on a pool thread, not the main thread.
                        callback.success(new Plugin_basic.Result_uploadImage(buff));
                    } else {
                        callback.fail(new Msg_basic("uploadImage_err", "file not exist"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail(new Msg_basic("uploadImage_err", e.getMessage()));
                } finally {
                    // The connection is released in finally on both the success and the failure
                    // path.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            });
        }
    }

    public void jumpToApp(Activity activity, Plugin_basic.Opt_jumpToApp opt, Callback<Plugin_basic.Result_jumpToApp> callback) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, and that case yields 0.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(opt.packageName);
        if (intent != null) {
            // setFlags replaces any flags the launch intent already carried with
            // FLAG_ACTIVITY_NEW_TASK alone.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            callback.success(new Plugin_basic.Result_jumpToApp(1));
        } else {
            callback.success(new Plugin_basic.Result_jumpToApp(0));
        }
    }

    public void loadingPage(Activity activity, Plugin_basic.Opt_loadingPage opt, Callback<Plugin_basic.Result_loadingPage> callback) {
        Log.e("PluginAdapter", "opt.url ：" + opt.url);
        Log.e("PluginAdapter", "opt.saveName ：" + opt.saveName);
        Log.e("PluginAdapter", "opt.saveDir ：" + opt.saveDir);
        // The logged fields pass straight into downLoadUtils, which reports the result through the
        // same callback.
        downLoadUtils(activity, opt.url, opt.saveName, opt.saveDir, callback);
    }

    public void queryNotice(Activity activity, Plugin_basic.Opt_queryNotice opt, Callback<Plugin_basic.Result_queryNotice> callback) {
        int result = NoticeUtil.isPermissionOpen(activity) ? 1 : 0;
        callback.success(new Plugin_basic.Result_queryNotice(result));
    }

    public void getBatteryInfo(Activity activity, Plugin_basic.Opt_getBatteryInfo opt, Callback<Plugin_basic.Result_getBatteryInfo> callback) {
        // Registering a null receiver returns the current sticky battery broadcast without
        // subscribing to future ones.
        Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); //ACTION_BATTERY_CHANGED：充电状态，或电池的电量发生变化。

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);//EXTRA_STATUS：充电状态
        // A full battery still counts as charging, because a plugged-in device at 100% reports the
        // FULL status.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);//EXTRA_LEVEL:获得当前电量
        int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);//EXTRA_SCALE:获得总电量
        // Percentage is level scaled to 0–100 by the battery's own scale; for example level 7 with
        // scale 50 gives 700/50 = 14.
        int percentage = (int) (((float) (level * 100)) / total);

        callback.success(new Plugin_basic.Result_getBatteryInfo(percentage, isCharging));
    }

    public void setClipboardData(Activity activity, Plugin_basic.Opt_setClipboardData opt, Callback<Plugin_basic.Result_setClipboardData> callback) {
        // When both are given, data takes precedence over content, because it overwrites
        // opt.content before the copy.
        if (opt.data != null) {
            opt.content = opt.data;
        }
        ClipBoardUtil.setClipBoardByText(activity, opt.content);
        callback.success(new Plugin_basic.Result_setClipboardData(1));
    }

    public void getClipboardData(Activity activity, Plugin_basic.Opt_getClipboardData opt, Callback<Plugin_basic.Result_getClipboardData> callback) {
        String content = "";
        // The result code is always 1, and content is whatever ClipBoardUtil returns.
        content = ClipBoardUtil.getClipBoardText(activity);
        callback.success(new Plugin_basic.Result_getClipboardData(1, content));
    }

    public void setRequestedOrientation(Activity activity, Plugin_basic.Opt_setRequestedOrientation opt, Callback<Plugin_basic.Result_setRequestedOrientation> callback) {
        // 0 requests landscape and 1 portrait; any other value leaves orientation unchanged but
        // still returns 1.
        if (opt.orientation == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (opt.orientation == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        callback.success(new Plugin_basic.Result_setRequestedOrientation(1));
    }

    public void scanCode(Activity activity, Plugin_basic.Opt_scanCode opt, Callback<Plugin_basic.Result_scanCode> callback) {
        final String ClassName_ScanCodeUtil = "com.lorriria.codescan.util.ScanCodeUtil";
        // The scanner module is looked up by class name at runtime, so the app can run without it
        // and simply answer 0.
        if (!ClassUtil.isClassExists(ClassName_ScanCodeUtil, true)) {
            callback.success(new Plugin_basic.Result_scanCode(0));
            return;
        }
        ScanCodeUtil.onScanResultListener listener = new ScanCodeUtil.onScanResultListener() {
            @Override
            public void onScanSuccess(String scanResult, String scanType) {
                // The success result holds the raw text, its type, an empty string and a Base64
                // copy of the text from ScanCodeUtil.
                callback.success(new Plugin_basic.Result_scanCode(1, scanResult, scanType, "", ScanCodeUtil.stringToBase64(scanResult)));
            }

            @Override
            public void onScanFailed() {
                callback.success(new Plugin_basic.Result_scanCode(0));
            }
        };
        // A null opt opens the scanner with its defaults; otherwise the camera-only flag and the
        // code types are passed on.
        if (opt == null) {
            ScanCodeUtil.openScanActivity(activity, listener);
        } else {
            ScanCodeUtil.openScanActivity(activity, opt.onlyFromCamera, opt.types, listener);
        }

    }


    /**
     * Reached through the activity-result event registered in onInit, for every request code the
     * host activity receives.
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == ALBUM_RESULT_CODE) {
            // Cancelling the picker gives null data, which fails with "openPhotos_cancel" when a
            // callback is waiting.
            if (data == null) {
                if (mCallback != null) {
                    mCallback.fail(new Msg_basic("openPhotos_cancel", "no data"));
                }
                return;
            }
            String imagePath = null;
            Uri uri = data.getData();
            // Document URIs carry their own ID format, so they are resolved through MediaStore or
            // the downloads provider instead of being queried directly.
            if (DocumentsContract.isDocumentUri(activity, uri)) {
                // 如果是document类型的Uri，则通过document id处理
                String documentId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media document IDs look like "image:42"; the part after the colon gives the
                    // selection "_id=42" against external images.
                    String id = documentId.split(":")[1]; // 解析出数字格式的id
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // Download document IDs are parsed as a number and appended to the public
                    // downloads URI.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    imagePath = getImagePath(activity, contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // 如果是content类型的Uri，则使用普通方式处理
                imagePath = getImagePath(activity, uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                // 如果是file类型的Uri，直接获取图片对应的路径
                imagePath = uri.getPath();

            }
            // A URI that matches none of the cases above leaves imagePath null, and success is
            // still sent with a null path; mCallback is not cleared afterwards.
            FileBean fileBean = new FileBean();
            fileBean.setPath(imagePath);
            mCallback.success(new Plugin_basic.Result_openPhotos(1, fileBean));

        }

        // Every result, the album one included, is also offered to the scanner when its class is
        // present, so scanCode results arrive through this method.
        final String ClassName_ScanCodeUtil = "com.lorriria.codescan.util.ScanCodeUtil";
        if (ClassUtil.isClassExists(ClassName_ScanCodeUtil, true)) {
            ScanCodeUtil.handleScanResult(requestCode, resultCode, data);
        }
    }

    private String getImagePath(Activity activity, Uri externalContentUri, String selection) {
        String path = null;
        // Queries all columns with the optional selection; a null cursor or an empty result
        // returns null.
        Cursor cursor = activity.getContentResolver().query(externalContentUri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read, and its MediaStore DATA column gives the file path.
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }

            cursor.close();
        }
        return path;
    }

    private void downLoadUtils(Activity activity, String url, String saveName, String saveDir, final Callback<Plugin_basic.Result_loadingPage> callback) {
        // Downloads with at most 3 threads and 2 retries, and the work runs on the IO scheduler.
        RxDownload.getInstance(activity)
                .maxThread(3)//最大下载线程数3个
                .maxRetryCount(2)//失败重试次数2次
                .download(url, saveName, saveDir)
                .subscribeOn(Schedulers.io())
                .sample(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadStatus>() {
                    // No handle is kept, so the download cannot be cancelled from here.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(DownloadStatus downloadStatus) {
                        // sample(500 ms) limits progress to the latest status in each half-second,
                        // and the status is only logged.
                        Log.e("PluginAdapter", "下载进度：" + downloadStatus.getPercent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("PluginAdapter", "下载失败：" + e.getMessage());
                        // A failed download is sent as success with 0, not through fail.
                        callback.success(new Plugin_basic.Result_loadingPage(0));
                    }

                    @Override
                    public void onComplete() {
                        Log.e("PluginAdapter", "下载完成");
                        // Completion, delivered on the main thread, sends 1.
                        callback.success(new Plugin_basic.Result_loadingPage(1));
                    }
                });
    }

    /**
     * 跳转App评分
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void rateNow(Activity activity, Plugin_basic.Opt_rateNow opt, Callback<Plugin_basic.Result_rateNow> callback) {
        // The dialog needs either a store package paired with the app package or a web URL;
        // without one of them the call returns 0 and no dialog is shown.
        if ((opt.marketPackageName != null && opt.packageName != null) || (opt.webUrl != null)) {
            ScoreDialog dialog = new ScoreDialog(activity, opt, PluginAdapter_basic.this);
            dialog.show();
            callback.success(new Plugin_basic.Result_rateNow(1));
        } else {
            callback.success(new Plugin_basic.Result_rateNow(0));
        }
    }


    /**
     * 唤起原生客服对话框
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void showConversation(final Activity activity, Plugin_basic.Opt_showConversation opt, final Callback<Plugin_basic.Result_showConversation> callback) {
        // Without customerUrl nothing opens and 0 is returned; the callback may be null on both
        // paths.
        if (opt.customerUrl != null) {
            String encodeParam = "";
            try {
                // opt.param is serialised to JSON with Gson and then URL-encoded, so it survives
                // as a single query value; if encoding fails, data is left empty.
                encodeParam = URLEncoder.encode(new Gson().toJson(opt.param), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The page opens as customerUrl plus "?data=" and the encoded JSON, so customerUrl is
            // expected to have no query string of its own.
            WebviewActivity.open(activity, opt.customerUrl + "?data=" + encodeParam);
            if (callback != null) callback.success(new Plugin_basic.Result_showConversation(1));
        } else {
            if (callback != null) callback.success(new Plugin_basic.Result_showConversation(0));
        }
    }

    /**
     * 保持屏幕常亮
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void setKeepScreenOn(Activity activity, Plugin_basic.Opt_setKeepScreenOn opt, Callback<Plugin_basic.Result_setKeepScreenOn> callback) {
        // Window flags are changed inside runOnUiThread, so the callback also fires on the UI
        // thread after the flag is applied.
        activity.runOnUiThread(() -> {
            if (opt.on) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            callback.success(new Plugin_basic.Result_setKeepScreenOn(1));
        });
    }

    public void setNativeMuted(Activity activity, final Plugin_basic.Opt_setNativeMuted opt, final Callback<Plugin_basic.Result_setNativeMuted> callback) {
        Log.i(TAG, "setNativeMuted--> " + opt.muted);
        activity.runOnUiThread(() -> {
            // The stored mute state is restored first, so the value returned reflects storage even
            // when no new value is given.
            DkVideoView.restoreNativeMutedFromStorage(activity);
            // A null muted leaves the state unchanged, and the call then only reports it.
            if (opt != null && opt.muted != null) {
                DkVideoView.setNativeMuted(activity, opt.muted);
            }
            // The result carries 1 and the mute state as read after any change.
            callback.success(new Plugin_basic.Result_setNativeMuted(1, DkVideoView.isNativeMuted()));
        });
    }

    public void getNativeMuted(Activity activity, Plugin_basic.Opt_getNativeMuted opt, final Callback<Plugin_basic.Result_getNativeMuted> callback) {
        Log.i(TAG, "getNativeMuted--> " + DkVideoView.isNativeMuted());
        // Reads on the UI thread after restoring from storage, so the value matches what
        // setNativeMuted would report.
        activity.runOnUiThread(() -> {
            try {
                DkVideoView.restoreNativeMutedFromStorage(activity);
                callback.success(new Plugin_basic.Result_getNativeMuted(1, DkVideoView.isNativeMuted()));
            } catch (Exception | Error e) {
                Log.e(TAG, "getNativeMuted error: " + e.getMessage());
                boolean muted = false;
                // The fallback path returns code 0 with a best-effort state; if even that read
                // throws, it reports false.
                try { muted = DkVideoView.isNativeMuted(); } catch (Exception | Error ignored) {}
                callback.success(new Plugin_basic.Result_getNativeMuted(0, muted));
            }
        });
    }

    /**
     * 唤醒日历控件
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void showMoDatePickerView(Activity activity, Plugin_basic.Opt_showMoDatePickerView opt, final Callback<Plugin_basic.Result_showMoDatePickerView> callback) {
        // A null opt shows no picker and sends no callback.
        if (null != opt) {
            int horizontalGravity = Gravity.CENTER;
            // hGravity 1 places the dialog left and 2 right; any other value centres it.
            if (1 == opt.hGravity) {
                horizontalGravity = Gravity.LEFT;
            } else if (2 == opt.hGravity) {
                horizontalGravity = Gravity.RIGHT;
            }

            Long minTimeStampL = null;
            // A positive minDateTimestamp wins, then a non-empty minDate string; otherwise the
            // floor is 1971-01-01.
            if (null != opt.minDateTimestamp && opt.minDateTimestamp > 0) {
                minTimeStampL = opt.minDateTimestamp;
            } else if (null != opt.minDate && !opt.minDate.isEmpty()) {
                minTimeStampL = DateFormatUtils.str2Long(opt.minDate, false);
            } else {
                minTimeStampL = DateFormatUtils.str2Long("1971-01-01", false);
            }

            Long maxTimeStampL = null;
            if (null != opt.maxDateTimestamp && opt.maxDateTimestamp > 0) {
                maxTimeStampL = opt.maxDateTimestamp;
            } else if (null != opt.maxDate && !opt.maxDate.isEmpty()) {
                maxTimeStampL = DateFormatUtils.str2Long(opt.maxDate, false);
            } else {
                // With no maximum given, the latest selectable date is the current time.
                maxTimeStampL = System.currentTimeMillis();
            }

            String defaultTimeStampStr = null;
            // For the default date the string takes precedence over the timestamp, the reverse of
            // min and max; with neither set, today is used.
            if (null != opt.defaultDate) {
                defaultTimeStampStr = opt.defaultDate;
            } else if (null != opt.defaultDateTimestamp) {
                defaultTimeStampStr = DateFormatUtils.long2Str(opt.defaultDateTimestamp, false);
            } else {
                defaultTimeStampStr = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
            }

            // The picker is built only when all three bounds resolved; if str2Long returns null
            // for a bad string, nothing is shown and no callback is made.
            if (null != minTimeStampL &&
                    null != maxTimeStampL &&
                    null != defaultTimeStampStr) {
                new MoDatePickerView.Builder(
                        activity,
                        minTimeStampL,
                        maxTimeStampL,
                        opt.yearUnit,
                        opt.monthUnit,
                        opt.dayUnit,
                        opt.cancelText,
                        opt.titleText,
                        opt.confirmText)
                        .setCancelable(opt.cancelable)
                        .setScrollLoop(opt.scrollLoop)
                        .setHorizontalMargin(opt.horizontalMargin)
                        .setGravity(horizontalGravity)
                        .setCallback((type, timeStamp) -> {
                            // The callback passes on the picker's type value and timestamp, so it
                            // may fire once for each confirm or cancel.
                            callback.success(new Plugin_basic.Result_showMoDatePickerView(type, timeStamp));
                        })
                        .build().show(defaultTimeStampStr);
            }
        }
    }


    /**
     * 打开TapTap评论
     * 通过Taptap SDK打开Taptap评论页面
     *
     * @param activity 调用的Activity
     * @param opt      参数，包含clientId和clientKey
     * @param callback 回调函数
     */
    public void openReviewInTaptap(Activity activity, Plugin_basic.Opt_openReviewInTaptap opt, Callback<Plugin_basic.Result_openReviewInTaptap> callback) {
        // Without the TapTap client installed, the call fails with "10001" before touching the
        // SDK.
        if (!PhoneUtil.checkApkExist(activity, TAPTAP_PACKAGE)) {
            if (callback != null) {
                callback.fail(new Msg_basic("10001", "taptap uninstalled"));
            }
            return;
        }
        // Initialisation happens once per adapter instance; if doInit fails, the flag stays false
        // and the next call retries.
        if (!taptapInit) {
            LogUtil.log(TAG, "SDK未初始化，开始初始化流程");
            doInit(activity, opt);
        } else {
            LogUtil.log(TAG, "SDK已初始化，跳过初始化步骤");
        }
        // 在UI线程中打开TapTap评论
        activity.runOnUiThread(() -> {
            // The review page opens 200 ms later on the main looper, after initialisation; success
            // is reported even if initialisation failed.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                TapTapReview.openReview();
                if (callback != null) {
                    callback.success(new Plugin_basic.Result_openReviewInTaptap(1));
                }
            }, 200);
        });
    }

    /**
     * 执行TapTap SDK初始化
     */
    private void doInit(Context context, Plugin_basic.Opt_openReviewInTaptap opt) {
        LogUtil.log(TAG, "开始初始化TapTap SDK");
        // Only the first 8 characters of clientId are logged, and the key is masked as "***".
        LogUtil.log(TAG, "初始化参数 - clientId: " +
                (opt.clientId != null ? opt.clientId.substring(0, Math.min(opt.clientId.length(), 8)) + "..." : "null") +
                ", clientKey: " +
                (opt.clientKey != null ? "***" : "null"));

        try {
            // Missing clientId or clientKey fall back to the taptap_app_key and taptap_app_token
            // string resources.
            String clientId = opt.clientId != null ? opt.clientId : context.getResources().getString(R.string.taptap_app_key);
            String clientKey = opt.clientKey != null ? opt.clientKey : context.getResources().getString(R.string.taptap_app_token);

            TapTapSdkOptions tapTapSdkOptions = new TapTapSdkOptions(clientId, clientKey, 0);
            tapTapSdkOptions.setEnableLog(true);
            LogUtil.log(TAG, "TapTap SDK配置创建完成，启用日志: " + true);
            TapTapSdk.init(context, tapTapSdkOptions);
            // The flag is set only after TapTapSdk.init returns without throwing.
            taptapInit = true;
            LogUtil.log(TAG, "TapTap SDK初始化成功");
        } catch (Exception e) {
            LogUtil.log(TAG, "TapTap SDK初始化失败: " + e.getMessage());
            // An exception leaves the flag false, so openReviewInTaptap tries initialisation again
            // on its next call.
            taptapInit = false;
        }
    }

    /**
     * 保存图片到本地
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void savePhotos(Activity activity, Plugin_basic.Opt_savePhotos opt, Callback<Plugin_basic.Result_savePhotos> callback) {
        // Two steps: the Base64 string is first decoded to a Bitmap, and only on success is it
        // written to the system gallery.
        SavePhotoUtil savePhotoUtil = new SavePhotoUtil();
        savePhotoUtil.stringtoBitmap(opt.base64, new SavePhotoUtil.StringToBitmapCallbace() {
            @Override
            public void success(Bitmap bitmap) {
                savePhotoUtil.saveToSystemGallery(activity, bitmap, new SavePhotoUtil.SaveToSystemCallback() {
                    @Override
                    public void success() {
                        callback.success(new Plugin_basic.Result_savePhotos(1));
                    }

                    @Override
                    public void fail(String err) {
                        // Both failure paths use code "0"; a decode error has "base64 fail : " in
                        // front of its message.
                        callback.fail(new Msg_basic("0", err));
                    }
                });
            }

            @Override
            public void fail(String err) {
                callback.fail(new Msg_basic("0", "base64 fail : " + err));
            }
        });
    }

    /**
     * 加入 QQ 频道
     *
     * @param activity
     * @param opt
     * @param callback
     */
    public void joinQQGroup(Activity activity, Plugin_basic.Opt_joinQQGroup opt, Callback<Plugin_basic.Result_joinQQGroup> callback) {
        try {
            // An empty key returns 0 with a message and builds no intent.
            if (TextUtils.isEmpty(opt.key)) {
                callback.success(new Plugin_basic.Result_joinQQGroup(0, "key is empty"));
                return;
            }

            Intent intent = new Intent();
            // The group key is appended to the end of a fixed deep-link URI that the QQ app
            // handles.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + opt.key));

            // 验证是否能跳转成功
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                // Reached only after resolveActivity has found a handler; otherwise the result is
                // 0 with "Cannot open QQ".
                activity.startActivity(intent);
                callback.success(new Plugin_basic.Result_joinQQGroup(1, ""));
            } else {
                callback.success(new Plugin_basic.Result_joinQQGroup(0, "Cannot open QQ"));
            }
        } catch (Exception e) {
            callback.success(new Plugin_basic.Result_joinQQGroup(0, e.getMessage()));
        }
    }

    /**
     * 比较版本号，返回是否需要显示更新弹窗
     * @param localVersion 本地版本号
     * @param remoteVersion 远程版本号
     * @return true表示需要更新，false表示不需要更新
     */
    private boolean shouldShowUpdateDialog(String localVersion, String remoteVersion) {
        // Compares the two versions for equality after removing one leading "v"; "v1.2.0" and
        // "1.2.0" match, so no dialog is shown.
        if (!TextUtils.isEmpty(localVersion) && !TextUtils.isEmpty(remoteVersion)) {
            // 去除版本号前可能的v前缀
            String normalizedLocalVersion = localVersion.startsWith("v") ? localVersion.substring(1) : localVersion;
            // Only a lowercase "v" is removed, and because the test is plain inequality, any
            // mismatch counts, even when the remote version is older.
            String normalizedRemoteVersion = remoteVersion.startsWith("v") ? remoteVersion.substring(1) : remoteVersion;
            
            // 版本号不相等时返回true，相等时返回false
            return !normalizedLocalVersion.equals(normalizedRemoteVersion);
        }
        
        // 如果任一版本号为空，默认不显示更新弹窗
        return false;
    }

    /**
     * 同步包初始化数据并显示更新弹窗
     *
     * @param activity 调用的Activity
     * @param opt      参数，包含包初始化数据
     * @param callback 回调函数
     */
    public void syncPackInitData(Activity activity, Plugin_basic.Opt_syncPackInitData opt, Callback<Plugin_basic.Result_syncPackInitData> callback) {
        try {
            // Every field is null-checked before use; any null or a non-matching branch falls
            // through to the "Invalid data" failure.
            if (opt.data != null && opt.data.gfsdkConfig != null && opt.data.gfsdkConfig.officialConfig != null) {

                // The language "ncn" branch is checked first and, when it matches, returns before
                // the region branch is looked at.
                if (!TextUtils.isEmpty(opt.data.gfsdkConfig.officialConfig.language) && "ncn".equals(opt.data.gfsdkConfig.officialConfig.language)) {

                    String localVersion = "";

                    String gpVersion = opt.data.gfsdkConfig.officialConfig.latestVersion;
                    String channelVersion = opt.data.gfsdkConfig.officialConfig.versionNum;
                    String apkUrl = opt.data.gfsdkConfig.officialConfig.apkUrl;

                    // The installed versionName is what the target version is compared against.
                    localVersion = DeviceUtil.getAppVersionName(activity);

                    // The area string resource picks the target: "1" compares against the channel
                    // versionNum, and anything else against latestVersion.
                    boolean isArea = "1".equals(activity.getResources().getString(R.string.area));
                    String versionNum = isArea ? channelVersion : gpVersion;

                    // Argument order does not matter here because only equality is tested; equal
                    // versions, or an empty one, fail with "Same version".
                    if (!shouldShowUpdateDialog(versionNum, localVersion)) {
                        callback.fail(new Msg_basic("-1", "Same version"));
                        return;
                    }

                    // The dialog is built on the UI thread with true as the second setUpdateInfo
                    // argument, and no skip-version check is made on this path.
                    activity.runOnUiThread(() -> {
                        UpdateDialog updateDialog = new UpdateDialog(activity);
                        updateDialog.setUpdateInfo(gpVersion != null ? gpVersion : "", true)
                                .setVersionNum(channelVersion != null ? channelVersion : "")
                                .setApkUrl(apkUrl != null ? apkUrl : "")
                                .setPackageName(activity.getPackageName())
                                .setOnUpdateListener(createSimpleUpdateListener(activity, updateDialog));
                        updateDialog.show();
                    });
                    // Success is sent right after the dialog is queued, before it is shown.
                    callback.success(new Plugin_basic.Result_syncPackInitData(1));
                    return;
                }


                // The region branch repeats the version test but gives false to setUpdateInfo and
                // honours a version the user chose to skip.
                if (!TextUtils.isEmpty(opt.data.gfsdkConfig.officialConfig.region) && "ncn".equals(opt.data.gfsdkConfig.officialConfig.region)) {

                    String localVersion = "";

                    String gpVersion = opt.data.gfsdkConfig.officialConfig.latestVersion;
                    String channelVersion = opt.data.gfsdkConfig.officialConfig.versionNum;
                    String apkUrl = opt.data.gfsdkConfig.officialConfig.apkUrl;

                    localVersion = DeviceUtil.getAppVersionName(activity);

                    boolean isArea = "1".equals(activity.getResources().getString(R.string.area));
                    String versionNum = isArea ? channelVersion : gpVersion;

                    if (!shouldShowUpdateDialog(versionNum, localVersion)) {
                        callback.fail(new Msg_basic("-1", "Same version"));
                        return;
                    }

                    // The skip check runs inside the UI task, so a skipped version still produces
                    // success 1 even though no dialog appears.
                    activity.runOnUiThread(() -> {
                        // 基于版本号判断是否需要显示更新弹窗
                        if (UpdateDialog.shouldSkipVersion(activity, gpVersion, channelVersion)) {
                            Log.d(TAG, "用户已选择跳过此版本，不显示更新弹窗");
                            return;
                        }
                        UpdateDialog updateDialog = new UpdateDialog(activity);
                        updateDialog.setUpdateInfo(gpVersion != null ? gpVersion : "", false)
                                .setVersionNum(channelVersion != null ? channelVersion : "")
                                .setApkUrl(apkUrl != null ? apkUrl : "")
                                .setPackageName(activity.getPackageName())
                                .setOnUpdateListener(createSimpleUpdateListener(activity, updateDialog));
                        updateDialog.show();
                    });
                    callback.success(new Plugin_basic.Result_syncPackInitData(1));
                    return;
                }
            }

            // 数据无效，返回失败
            callback.fail(new Msg_basic("syncPackInitData_error", "Invalid data or no update required"));
        } catch (Exception e) {
            // Any exception, including one from reading resources or the version, is reported
            // through fail with its message.
            callback.fail(new Msg_basic("syncPackInitData_error", e.getMessage()));
        }
    }

    /**
     * 下载APK文件 (已废弃)
     * 根据 Google Play 政策，此方法已被禁用
     *
     * @param activity Activity上下文
     * @param updateDialog 更新弹窗
     * @param apkUrl APK下载链接
     * @deprecated 根据 Google Play 政策，此方法已被禁用
     */
    @Deprecated
    private void downloadApk(Activity activity, UpdateDialog updateDialog, String apkUrl) {
        // Only logs and, when a dialog is given, shows an error message on it from the UI thread;
        // no download is made.
        Log.w(TAG, "downloadApk 方法已被禁用，以符合 Google Play 政策。请使用 Google Play 商店进行更新。");
        
        if (updateDialog != null) {
            activity.runOnUiThread(() -> {
                updateDialog.setDownloadError("更新功能已禁用，请通过 Google Play 商店更新应用");
            });
        }
        
        // 不执行任何下载操作
    }

    /**
     * 下载文件到指定位置
     * @param url 下载链接
     * @param outputFile 输出文件
     * @param progressListener 进度监听
     * @param listener 结果监听
     */
    private void downloadFileToLocation(String url, File outputFile, DownloadProgressListener progressListener, DownloadResultListener listener) {
        try {
            // Blocking GET with 20-second timeouts; it must run off the main thread.
            URL urlObj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            urlConnection.connect();

            // getContentLength returns -1 when the server gives no length, and then no progress
            // percentages are sent.
            int contentLength = urlConnection.getContentLength();

            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            byte[] buffer = new byte[4096];
            long totalBytesRead = 0;
            int bytesRead = -1;
            int lastPercent = 0;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                totalBytesRead += bytesRead;
                outputStream.write(buffer, 0, bytesRead);

                if (contentLength > 0) { // 仅当内容总长度已知时才更新进度
                    // Progress fires only when the whole percent rises; for example 512 KB read of
                    // 2048 KB gives 25, and it is not repeated until 26 is reached.
                    int currentPercent = (int) (totalBytesRead * 100 / contentLength);
                    if (currentPercent > lastPercent) {
                        progressListener.update(currentPercent, false);
                        lastPercent = currentPercent;
                    }
                }
            }
            // The final 100 is sent with the done flag, whether or not the length was known.
            progressListener.update(100, true); // 下载完成

            outputStream.close();
            inputStream.close();
            urlConnection.disconnect();
            Log.d(TAG, "文件下载完成: " + outputFile.getAbsolutePath());
            // The streams are closed before success is reported, so the file is complete when the
            // listener receives it.
            listener.onDownloadSuccess(outputFile);
        } catch (Exception e) {
            Log.e(TAG, "下载文件失败: " + e.getMessage());
            listener.onDownloadFailed(e.getMessage());
        }
    }

    /**
     * 安装APK文件 (已废弃)
     * 根据 Google Play 政策，此方法已被禁用
     *
     * @param activity Activity上下文
     * @param apkFile APK文件
     * @deprecated 根据 Google Play 政策，此方法已被禁用
     */
    @Deprecated
    private void installApk(Activity activity, File apkFile) {
        Log.w(TAG, "installApk 方法已被禁用，以符合 Google Play 政策");
        
        // 不执行任何安装操作
    }

    /**
     * 复制文件
     * @param source 源文件
     * @param dest 目标文件
     */
    private void copyFile(File source, File dest) throws Exception {
        // Copies in 4 KB chunks; the loop stops at the first read that returns 0 or -1.
        java.io.FileInputStream inputStream = new java.io.FileInputStream(source);
        java.io.FileOutputStream outputStream = new java.io.FileOutputStream(dest);
        byte[] buffer = new byte[4096];
        int length;
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        inputStream.close();
        outputStream.close();
    }

    /**
     * 重启App
     *
     * @param activity 调用的Activity
     * @param opt      参数，包含gameId
     * @param callback 回调函数
     */
    public void restartApp(Activity activity, Plugin_basic.Opt_restartApp opt, Callback<Plugin_basic.Result_restartApp> callback) {
        try {
            // gameId is passed on only when present; AppUtil.restartGame receives an empty map
            // otherwise.
            HashMap<String, String> paramMap = new HashMap<>();
            if (opt.gameId != null) {
                paramMap.put("gameId", opt.gameId);
            }
            
            AppUtil.restartGame(activity, paramMap);
            // The result only means the restart was started; failures come back as success with 0
            // and the message.
            callback.success(new Plugin_basic.Result_restartApp(1, "App restart initiated"));
        } catch (Exception e) {
            callback.success(new Plugin_basic.Result_restartApp(0, "restartApp_error: " + e.getMessage()));
        }
    }

    /**
     * 创建简单的更新监听器
     * 
     * @param activity Activity上下文
     * @param updateDialog 更新弹窗
     * @return OnUpdateListener实例
     */
    private UpdateDialog.OnUpdateListener createSimpleUpdateListener(Activity activity, UpdateDialog updateDialog) {
        // Each instance is bound to one activity; the three store-opening callbacks behave the
        // same way, and the rest only log.
        return new UpdateDialog.OnUpdateListener() {
            @Override
            public void onUpdateClick() {
                Log.d(TAG, "用户点击了更新按钮");
            }
            
            @Override
            public void onLaterClick() {
                Log.d(TAG, "用户选择稍后更新");
            }

            @Override
            public void onPlayStoreOpened() {
                Log.d(TAG, "成功打开Google Play应用商店");
            }

            @Override
            public void onPlayStoreError() {
                Log.e(TAG, "无法打开Google Play应用商店");
            }

            @Override
            public void onDownloadStart() {
                // Google Play 版本：跳转到 Play Store
                Log.w(TAG, "onDownloadStart 被调用，但下载功能已被禁用。应跳转到 Google Play 商店。");
                try {
                    // Opens the Play Store listing for this app's own package through the market
                    // scheme in the store app.
                    String packageName = activity.getPackageName();
                    // 尝试打开 Google Play Store 应用
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    intent.setPackage("com.android.vending");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // 如果 Google Play Store 应用不存在，尝试在浏览器中打开
                    try {
                        // If the store app cannot start, the https listing is opened in any
                        // browser as a new task.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        Log.e(TAG, "无法打开 Google Play 商店: " + ex.getMessage());
                    }
                }
            }
            
            @Override
            public void onDownloadProgress(int progress) {
                Log.d(TAG, "下载进度: " + progress + "%");
            }
            
            @Override
            public void onDownloadComplete() {
                // Google Play 版本：跳转到 Play Store
                Log.w(TAG, "onDownloadComplete 被调用，但安装功能已被禁用。应跳转到 Google Play 商店。");
                try {
                    // Same two-step store redirect as onDownloadStart: market link in the store
                    // app first, then the https page.
                    String packageName = activity.getPackageName();
                    // 尝试打开 Google Play Store 应用
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    intent.setPackage("com.android.vending");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // 如果 Google Play Store 应用不存在，尝试在浏览器中打开
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        Log.e(TAG, "无法打开 Google Play 商店: " + ex.getMessage());
                    }
                }
            }
            
            @Override
            public void onDownloadError(String error) {
                Log.e(TAG, "下载失败: " + error);
            }
            
            @Override
            public void onInstallClick() {
                // Google Play 版本：跳转到 Play Store
                Log.w(TAG, "onInstallClick 被调用，但安装功能已被禁用。应跳转到 Google Play 商店。");
                try {
                    // Same two-step store redirect again, so the install button leads to the store
                    // listing.
                    String packageName = activity.getPackageName();
                    // 尝试打开 Google Play Store 应用
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    intent.setPackage("com.android.vending");
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // 如果 Google Play Store 应用不存在，尝试在浏览器中打开
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        Log.e(TAG, "无法打开 Google Play 商店: " + ex.getMessage());
                    }
                }
            }
        };
    }


    /**
     * Package name used to check that the TapTap client is installed; the taptapInit flag below is
     * per instance and starts false.
     */
    private static final String TAPTAP_PACKAGE = "com.taptap";

    /**
     * TapTap是否已经初始化
     */
    private boolean taptapInit = false;

    /**
     * 打开系统设置
     * @param activity
     * @param opt
     * @param callback
     */
    public void openSystemSettings(Activity activity, Plugin_basic.Opt_openSystemSettings opt,
                Callback<Plugin_basic.Result_openSystemSettings> callback) {

        // Opens the main system settings screen; no resolveActivity check or try block is used, so
        // a failed start throws to the caller.
        Intent i = new Intent(Settings.ACTION_SETTINGS);

        activity.startActivity(i);


        // Success 1 is sent right after the start request.
        callback.success(new Plugin_basic.Result_openSystemSettings(1));

    }
}
