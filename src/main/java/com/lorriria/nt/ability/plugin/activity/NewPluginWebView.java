/*
 * Shows a web page either in this full-screen activity or in a sized WebViewDialog, depending on
 * whether the open call gets a dialog spec. Static fields carry the plugin adapter, the completion
 * callback and the pending upload callbacks from the static open methods to the instance that
 * later uses them, and mWebViewDialog lets close() find showing dialogs by id. Page scripts reach
 * native code through a JavaScript bridge, and closing either host emits "webviewClosed" on the
 * adapter. Back presses either call physicalButtonEvent() in the page or close the host; in
 * STYLE_BACK mode, closing reports success or error depending on how long the page was open. Links
 * with payment schemes, apk links, intent: URIs and other non-http schemes are handed to other
 * apps instead of loading in the page.
 */
package com.lorriria.nt.ability.plugin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorriria.modolibrary.BuildConfig;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.basic.PluginAdapter_basic;
import com.lorriria.nt.ability.plugin.basic.PluginWebView;
import com.lorriria.nt.ability.plugin.basic.Plugin_basic;
import com.lorriria.util.BackNavigationCompat;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.StableWebViewImeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPluginWebView extends Activity {


    /**
     * Intent extra key for the page address; init finishes the activity at once when this extra is
     * null or empty.
     */
    public static final String URL = "url";
    /**
     * When true, init puts the WebView on a hardware layer before loading.
     */
    private boolean isOpenHardware;

    private WebView conversation_web;
    private ProgressBar progressBar;
    private LinearLayout llClose;
    /**
     * Optional extra request headers, passed only with the first load in init; later navigations
     * loaded by MyWebviewClient go without them.
     */
    private HashMap<String, String> mHeader;
    private String mUrl;

    /**
     * Caller-supplied id, echoed back in the "webviewClosed" event from finish().
     */
    private String mId;

    /**
     * Pending Uri[] callback from onShowFileChooser. onActivityResult answers it under
     * REQUEST_SELECT_FILE and clears it, and the full open() resets it to null. It is static, so
     * all instances share it.
     */
    public static ValueCallback<Uri[]> uploadMessage;
    /**
     * Pending single-Uri callback from the openFileChooser overloads, answered under
     * FILECHOOSER_RESULTCODE.
     */
    private static ValueCallback<Uri> mUploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 2;
    /**
     * Static adapter set only by the full open() overload. AndroidJs.handleData and finish() emit
     * through it, so an activity started by a short open() overload emits through whatever adapter
     * was set last, or through none.
     */
    private static PluginAdapter_basic pluginAdapterBasic;

    /**
     * When true, back presses are passed to the page's physicalButtonEvent() and the activity
     * stays open unless the page closes it.
     */
    private boolean mToInterceptBackButton;

    private static final String HEADERS = "headers";
    private static final String ID = "id";
    private static final String TO_INTERCEPTBACKBUTTON = "toInterceptBackButton";
    private static final String HIDE_CLOSE_BTN = "hideCloseBtn";
    private static final String OPEN_HARDWARE = "open_hardware";

    private boolean hideCloseBtn;
    /**
     * Dialogs currently showing: show() adds one entry per call, dismiss() removes one, and
     * close() searches the list by id. It is created lazily wherever it is touched.
     */
    public static ArrayList<WebViewDialog> mWebViewDialog;

    /**
     * Set by the full open() overload and never cleared; finish() and showTipAndCallback report to
     * it.
     */
    private static CompleteTaskCallback completeTaskCallback;

    /**
     * Fired from onDestroy of every instance once set, until it is replaced.
     */
    private static CbTimingCallback cbTimingCallback;

    public static void setGmoCloseScreenCallback(CbTimingCallback callback){
        cbTimingCallback = callback;
    }

    /**
     * Starts the activity with only a url, so init falls back to defaults: mode 0, no headers,
     * back not intercepted, close button shown. The static adapter and callbacks keep whatever
     * values they already had.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, NewPluginWebView.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    /**
     * Same as the url-only overload, plus headers for the first request; the map travels as a
     * Serializable extra and is cast back in init.
     */
    public static void open(Context context, String url, HashMap<String, String> header) {
        Intent intent = new Intent();
        intent.setClass(context, NewPluginWebView.class);
        intent.putExtra(URL, url);
        intent.putExtra(HEADERS, header);
        context.startActivity(intent);
    }

    private static final int STYLE_CLOSE = 0; // 点击关闭按钮，立刻关闭
    private static final int STYLE_BACK = 1; // 点击关闭按钮,有时间需求产生不同的结果
    private static final String KEY_MODE = "key_mode";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_TIME = "key_time";
    private static final String KEY_TIP = "key_tip";
    private static final String KEY_PAGE_TOP_STYLE = "key_page_top_style";

    /**
     * Only STYLE_CLOSE (0) and STYLE_BACK (1) are acted on in finish() and showTipAndCallback; any
     * other value reports nothing.
     */
    private int mode; // 关闭模式
    private int pageTopStyle; // 顶部样式
    private String title; // 当前webview的标题,备用
    /**
     * Threshold in seconds, compared with whole elapsed seconds in showTipAndCallback.
     */
    private int time; // 根据需求时长接收到的不同的事件
    private String tip; // toast提示的内容
    private long enterTime; // 进入webview时候的时间搓

    /**
     * Clears both pending upload callbacks first, then stores the adapter and completion callback
     * statically so the new host can reach them. With a null dlg, the full-screen activity starts
     * with every option as an extra. Otherwise a WebViewDialog is shown over the context; on that
     * path mode, title, time, tip, pageTopStyle and open_hardware are not used.
     */
    public static void open(Activity context, PluginAdapter_basic pluginAdapterBasic, String id, String url, boolean toInterceptBackButton, boolean hideCloseBtn, Plugin_basic.Opt_openWebview.Dlg dlg, HashMap<String, String> header, boolean open_hardware, int mode, String title, int time, String tip, int pageTopStyle, CompleteTaskCallback completeTaskCallback) {
        uploadMessage = null;
        mUploadMessage = null;
        NewPluginWebView.pluginAdapterBasic = pluginAdapterBasic;
        NewPluginWebView.completeTaskCallback = completeTaskCallback;
        if (dlg == null) {
            Intent intent = new Intent();
            intent.setClass(context, NewPluginWebView.class);
            intent.putExtra(ID, id);
            intent.putExtra(URL, url);
            intent.putExtra(HIDE_CLOSE_BTN, hideCloseBtn);
            intent.putExtra(TO_INTERCEPTBACKBUTTON, toInterceptBackButton);
            intent.putExtra(HEADERS, header);
            intent.putExtra(OPEN_HARDWARE, open_hardware);
            intent.putExtra(KEY_MODE, mode);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_TIME, time);
            intent.putExtra(KEY_TIP, tip);
            intent.putExtra(KEY_PAGE_TOP_STYLE, pageTopStyle);

            context.startActivity(intent);
        } else {
            // The dialog's AndroidJs emits through PluginWebView's adapter.
            PluginWebView.pluginAdapterBasic = pluginAdapterBasic;
            // show() runs before loadUrl, so the dialog is already in mWebViewDialog before its
            // window is sized and the page starts loading.
            WebViewDialog dialog = new WebViewDialog(context);
            dialog.show();
            dialog.loadUrl(pluginAdapterBasic, id, url, toInterceptBackButton, hideCloseBtn, dlg, header);
        }
    }


    /**
     * Dismisses every showing dialog whose id equals the given id, so several dialogs sharing an
     * id all close; a full-screen activity host is not touched.
     */
    public static void close(Context context, PluginAdapter_basic pluginAdapterBasic, String id) {
        // Creating the list here makes the loop below run over an empty list rather than null.
        if (mWebViewDialog == null)
            mWebViewDialog = new ArrayList<>();

        // dismiss() removes the dialog from mWebViewDialog, so iterate over a copy
        for (WebViewDialog dialog : new ArrayList<>(mWebViewDialog)) {
            if (dialog.id.equals(id))
                dialog.dismiss();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        init();
        if (!isFinishing()) {
            BackNavigationCompat.register(this, this::handleBackPressed);
        }
    }

    /**
     * Reads every extra with its default (mode, time and pageTopStyle 0, booleans false), records
     * enterTime, and only then builds the WebView. On an empty url it returns before touching any
     * view, leaving conversation_web null, which later lifecycle methods check for.
     */
    private void init() {
        mId = getIntent().getStringExtra(ID);
        mUrl = getIntent().getStringExtra(URL);
        mHeader = (HashMap<String, String>) getIntent().getSerializableExtra(HEADERS);
        mToInterceptBackButton = getIntent().getBooleanExtra(TO_INTERCEPTBACKBUTTON, false);
        hideCloseBtn = getIntent().getBooleanExtra(HIDE_CLOSE_BTN, false);
        isOpenHardware = getIntent().getBooleanExtra(OPEN_HARDWARE, false);
        mode = getIntent().getIntExtra(KEY_MODE, 0);
        title = getIntent().getStringExtra(KEY_TITLE);
        time = getIntent().getIntExtra(KEY_TIME, 0);
        tip = getIntent().getStringExtra(KEY_TIP);
        pageTopStyle = getIntent().getIntExtra(KEY_PAGE_TOP_STYLE, 0);
        enterTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }

        conversation_web = findViewById(R.id.conversation_web);
        progressBar = findViewById(R.id.modo_loading_pb);
        llClose = findViewById(R.id.llClose);
        if (llClose != null) {
            // The close button takes the same path as a back press that is not intercepted, so
            // STYLE_BACK timing applies to both.
            llClose.setOnClickListener(view -> showTipAndCallback());
            applyCloseButtonVisibility();
        }
        // Stays visible until onPageFinished hides it; onPageStarted shows it again for each new
        // navigation.
        progressBar.setVisibility(View.VISIBLE);
        if (isOpenHardware)
            conversation_web.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        conversation_web.setWebViewClient(new MyWebviewClient());
        conversation_web.setWebChromeClient(new MyWebChromeClient());
        WebSettings webSettings = conversation_web.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // Pinch zoom is allowed but no on-screen controls are drawn, and text zoom is pinned at
        // 100% so the system font size does not rescale page text.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setTextZoom(100);

        // 性能优化：根据设备性能配置WebView
        optimizeWebViewPerformance(webSettings);

        // Two separate bridge instances are exposed under two names, so pages calling either name
        // reach close() and handleData().
        conversation_web.addJavascriptInterface(new AndroidJs(), "customerJs");
        conversation_web.addJavascriptInterface(new AndroidJs(), "androidJs");

        // Headers apply to this first request only.
        if (mHeader != null)
            conversation_web.loadUrl(mUrl, mHeader);
        else
            conversation_web.loadUrl(mUrl);

    }

    /**
     * Either mode or pageTopStyle equal to STYLE_BACK hides the button regardless of hideCloseBtn;
     * otherwise hideCloseBtn decides. Example: mode 0, pageTopStyle 1 and hideCloseBtn false gives
     * GONE, so only the back key can close the page.
     */
    private void applyCloseButtonVisibility() {
        if (llClose == null) {
            return;
        }
        boolean shouldHideBack = (mode == STYLE_BACK) || (pageTopStyle == STYLE_BACK);
        if (shouldHideBack) {
            llClose.setVisibility(View.GONE);
        } else {
            llClose.setVisibility(hideCloseBtn ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 根据设备性能优化WebView设置
     */
    private void optimizeWebViewPerformance(WebSettings webSettings) {

        // 设置缓存模式 - 遵循HTTP缓存头
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);

        // 根据设备性能动态调整
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the per-app heap limit in megabytes.
        int memoryClass = activityManager.getMemoryClass();

        // At 128 MB or less, cached content is used even when stale and network images are not
        // fetched, overriding the LOAD_DEFAULT set above. Example: a class of 96 gets both
        // settings, while 192 keeps LOAD_DEFAULT with images loading.
        if (memoryClass <= 128) {
            // 低内存设备：优先使用缓存，并阻止加载网络图片
            Log.d("WebviewActivity", "低内存设备优化: " + memoryClass + "MB");
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setBlockNetworkImage(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation_web != null) {
            // resumeTimers acts on JavaScript timers for all WebViews in the process, not just
            // this one.
            conversation_web.resumeTimers();

            // Masking with SOFT_INPUT_MASK_ADJUST drops the state bits of softInputMode, so only
            // the adjust mode is compared.
            boolean adjustPanActive =
                (getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

            // 当 Activity 使用 ADJUST_PAN 模式时，禁用 ImeHelper
            if (adjustPanActive) {
                if (imeHelper != null) {
                    imeHelper.destroy();
                    imeHelper = null;
                }
            } else {
                // The first child of the content FrameLayout is the root inflated from
                // activity_webview by setContentView.
                View contentView = ((android.widget.FrameLayout)findViewById(android.R.id.content)).getChildAt(0);
                if (imeHelper == null) {
                    imeHelper = new StableWebViewImeHelper.Builder(this, contentView)
                            .setWebView(conversation_web)
                            .setTranslationTarget(conversation_web)
                            .setSafeMarginDp(16)
                            .setEnableImeFallback(false)
                            .setDebug(BuildConfig.DEBUG)
                            .build();
                }

                // onPause destroys and clears the helper, so after every pause a fresh helper is
                // built above and started here.
                imeHelper.start();
                imeHelper.ensureResetOnResume();
            }
        }
    }

    /**
     * Non-null only between onResume and onPause, and only while the window is not in ADJUST_PAN
     * mode.
     */
    private StableWebViewImeHelper imeHelper;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On regaining focus, hides the system bars again and, when a helper is running, resets it
        // and asks the root view to re-dispatch window insets. Any exception from these steps is
        // swallowed.
        super.onWindowFocusChanged(hasFocus);
        try {
            if(hasFocus){
                PhoneUtil.hideSystemBars(getWindow());
            }

            if(hasFocus && imeHelper != null){
                imeHelper.ensureResetOnResume();

                View rootView = ((android.widget.FrameLayout)findViewById(android.R.id.content)).getChildAt(0);
                if (rootView != null) {
                    rootView.requestApplyInsets();
                }
            }
        }catch (Throwable throwable){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Destroying the helper on pause pairs with its rebuild in onResume.
        if (imeHelper != null) {
            imeHelper.destroy();
            imeHelper = null;
        }
    }

    @Override
    protected void onStop() {
        Log.d("WebviewActivity", "onStop");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.d("WebviewActivity", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("WebviewActivity", "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        Log.d("WebviewActivity", "onDestroy");
        // Each page notification has its own try so a failure in one does not skip the other.
        // Cache and history are then cleared and the WebView destroyed and nulled. The timing
        // callback fires afterwards, even for an instance that finished in init without a WebView.
        try {
            if (conversation_web != null) {

                try {
                    conversation_web.loadUrl("javascript:finishAndriodPage()");
                } catch (Exception e) {
                }
                try {
                    conversation_web.loadUrl("javascript:pageClose()");
                } catch (Exception e) {
                }

                conversation_web.clearCache(true);
                conversation_web.clearHistory();
                conversation_web.destroy();
                conversation_web = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cbTimingCallback != null){
            cbTimingCallback.oncbTiming();
        }
        super.onDestroy();
    }

    class AndroidJs {

        @JavascriptInterface
        public void close() {
            finish();
        }

        @JavascriptInterface
        public void handleData(String data) {
            Log.d("WebviewActivity", "webviewHandleData:" + data);
            if (pluginAdapterBasic != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("data", data);
                pluginAdapterBasic.emit("webviewHandleData", map);
            }
        }

    }

    /**
     * Handles the physical back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled; auto-repeat events fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The key path, the system back callback and the handler registered in onCreate all share
        // handleBackPressed.
        handleBackPressed();
    }

    /**
     * With interception on, the page decides what back means and nothing closes here; otherwise
     * the close goes through showTipAndCallback.
     */
    private void handleBackPressed() {
        if (mToInterceptBackButton) {
            if (conversation_web != null)
                conversation_web.loadUrl("javascript:physicalButtonEvent()");
        } else {
            showTipAndCallback();
        }
    }

    @Override
    public void finish() {
        Log.d("WebviewActivity", "finish");
        super.finish();
        if (pluginAdapterBasic != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", mId);
            pluginAdapterBasic.emit("webviewClosed", map);
        }
        if (mode == STYLE_CLOSE && completeTaskCallback != null) {
            completeTaskCallback.onSuccess();
        }
    }

    /**
     * In STYLE_BACK, compares whole seconds since enterTime with time. Example: time 30, opened
     * 12.7 s ago gives 12 < 30, so a non-empty tip is toasted and onError fires; after 30.2 s, 30
     * is not below 30 and onSuccess fires. A null or empty tip always gives onSuccess. Every mode
     * then finishes, and finish() reports success for STYLE_CLOSE.
     */
    private void showTipAndCallback() {
        if (mode == STYLE_BACK) {
            // Integer division truncates to whole seconds, and abs turns a negative difference
            // from a clock set back into a positive one.
            long timeDiff = Math.abs(System.currentTimeMillis() - enterTime) / 1000;
            if (timeDiff < time && tip != null && !tip.isEmpty()) {
                Toast.makeText(NewPluginWebView.this, tip, Toast.LENGTH_LONG).show();
                if (completeTaskCallback != null) {
                    completeTaskCallback.onError();
                }
            } else {
                if (completeTaskCallback != null) {
                    completeTaskCallback.onSuccess();
                }
            }
        }
        finish();

    }

    /**
     * Results of the close flow, called on the UI thread from showTipAndCallback or from finish().
     */
    public static interface CompleteTaskCallback {
        void onSuccess();

        void onError();
    }
    public static interface CbTimingCallback {
        void oncbTiming();
    }

    public class MyWebChromeClient extends WebChromeClient {

        protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        /**
         * A callback still pending from an earlier chooser is answered with null before being
         * replaced. If no activity can handle the chooser intent, the callback is dropped, a toast
         * shown and false returned.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
                Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;

        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_SELECT_FILE:
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    uploadMessage = null;
                }
                break;
            case FILECHOOSER_RESULTCODE:
                if (mUploadMessage != null) {
                   Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                break;
            default:
                break;
        }
    }

    public class MyWebviewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                if (url.startsWith("weixin://wap/pay?")
                        || url.startsWith("alipays://")) {
                    startPayActivity(NewPluginWebView.this, url);
                    return true;
                } else if (url.startsWith("http") && url.endsWith(".apk")) {
                    startDownloads(NewPluginWebView.this, url);
                    return true;
                } else if (shouldOverrideUrlLoadingInner(view, url)) {
                    return true;
                }
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown again for each navigation, hidden in onPageFinished.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After each load, a running IME helper gets its bridge script and the WebView is made
            // focusable, including from touch.
            progressBar.setVisibility(View.GONE);
            if (imeHelper != null)
                imeHelper.injectBridgeScript();
            if (conversation_web != null) {

                conversation_web.setFocusable(true);
                conversation_web.setFocusableInTouchMode(true);
            }
        }

        /**
         * 注入JavaScript以优化WebView性能
         */
        private void injectPerformanceOptimizationScript(WebView view) {
            String jsCode =
                    "javascript:(function() {" +
                            "var images = document.getElementsByTagName('img');" +
                            "for(var i=0; i<images.length; i++) {" +
                            "    if(images[i].getAttribute('data-src')) {" +
                            "        images[i].setAttribute('src', images[i].getAttribute('data-src'));" +
                            "    }" +
                            "}" +
                            "})()";

            view.evaluateJavascript(jsCode, null);
        }

        /**
         * Returns true when the url was handed off or redirected, false when the WebView should
         * load it itself.
         */
        private boolean shouldOverrideUrlLoadingInner(WebView webView, String url) {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    if ("intent".equals(uri.getScheme())) {
                        try {
                            // An intent: URI is parsed into an Intent; a parse failure is
                            // swallowed and the url then falls through to the scheme check below.
                            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                            if (intent != null) {
                                // BROWSABLE is added and component and selector are cleared, so
                                // only browsable activities matching action and data resolve.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                    startActivity(intent);
                                    return true;
                                } else {
                                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                    if (!TextUtils.isEmpty(fallbackUrl)) {
                                        if (fallbackUrl.startsWith("market://")) {
                                            startAppMarketWithUrl(NewPluginWebView.this, fallbackUrl, false);
                                        } else {
                                            webView.loadUrl(fallbackUrl);
                                        }
                                        return true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    // http and https stay in the WebView; any other scheme is sent out as
                    // ACTION_VIEW with NEW_TASK. Example: "tel:123" goes to startUrl, and a
                    // failure there is swallowed.
                    if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                        return false;
                    } else {
                        startUrl(NewPluginWebView.this, url, true);
                        return true;
                    }
                }
            }
            return false;
        }
    }


    private static void startPayActivity(Activity context, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
            Log.d("pay", "start intent = " + intent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pay", "error " + e.getMessage());
        }
    }

    /**
     * Hands the apk URL to any browsable ACTION_VIEW handler; the WebView itself does not download
     * it.
     */
    private static void startDownloads(Activity context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            Log.d("download", "start intent = " + intent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("download", "error " + e.getMessage());
        }
    }

    /**
     * Does nothing for a null context or empty url, and silently swallows every failure, including
     * no matching activity.
     */
    private static void startUrl(Context context, String url, boolean useTaskFlags) {
        if (context != null && !TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (useTaskFlags) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * True when any default-category activity resolved for the intent belongs to the named
     * package.
     */
    private static boolean hasActivity(Context context, Intent intent, String packageName) {
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : infos) {
            if (info.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pins the intent to package com.android.vending when force is set or that package can handle
     * it; otherwise any handler may open it. If starting fails, startUrl retries with the same url
     * and no package.
     */
    private static void startAppMarketWithUrl(Context context, String url, boolean force) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (force || hasActivity(context, intent, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                startUrl(context, url, true);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * A floating WebView host sized as a fraction of the device, built from PluginWebView's
     * client, chrome client and bridge classes. It stays in mWebViewDialog while showing, and
     * dismiss() destroys its WebView and clears the field.
     */
    public static class WebViewDialog extends Dialog {

        private WebView webView;

        private LinearLayout llClose;

        /**
         * Mirrors the flag passed to setCancelable so handleBackPressed can read it.
         */
        private boolean dialogCancelable = true;

        public String id;

        private boolean toInterceptBackButton;

        private boolean hideCloseBtn;

        private PluginAdapter_basic plugin;

        /**
         * Maps dlg.align strings to Gravity values; any other string gives null from get.
         */
        private Map<String, Integer> aligns;

        public WebViewDialog(Activity context) {
            super(context, R.style.StyleFullDialog);
            init(context);
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void init(final Activity context) {
            aligns = new HashMap<>();
            aligns.put("bottom", Gravity.BOTTOM);
            aligns.put("center", Gravity.CENTER);
            aligns.put("top", Gravity.TOP);
            LayoutInflater lfl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = lfl.inflate(R.layout.plugin_pay_web, null);

            llClose = view.findViewById(R.id.llClose);
            llClose.setOnClickListener(v -> dismiss());

            webView = view.findViewById(R.id.webView);
            webView.setWebViewClient(new PluginWebView.MyWebViewClient(context, webView) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            webView.setWebChromeClient(new PluginWebView.MyWebChromeClient(context));
            // One bridge instance is registered under both names, unlike the activity, which
            // creates one per name.
            PluginWebView.AndroidJs bridge = new PluginWebView.AndroidJs(context) {
                @JavascriptInterface
                @Override
                public void close() {
                    // JavaScript interface calls arrive off the UI thread, so dismiss is posted to
                    // the view's thread.
                    view.post(WebViewDialog.this::dismiss);
                }
            };
            webView.addJavascriptInterface(bridge, "androidJs");
            webView.addJavascriptInterface(bridge, "customerJs");
            WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setTextZoom(100);
            PhoneUtil.hideVirtualNavigation(context);
            // Without a window there is nowhere to show the content, so the dialog is dismissed at
            // once.
            if (getWindow() != null) {
                getWindow().setContentView(view);
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                getWindow().setAttributes(params);
            } else {
                dismiss();
            }

            // JavaScript timers are resumed each time the dialog is shown.
            setOnShowListener(dialog -> {
                if (webView != null)
                    webView.resumeTimers();
            });
            webView.setBackgroundColor(Color.TRANSPARENT);

            BackNavigationCompat.register(this, this::handleBackPressed);
        }

        @Override
        public void setCancelable(boolean flag) {
            super.setCancelable(flag);
            this.dialogCancelable = flag;
        }

        /**
         * With interception on, the page decides; otherwise back cancels only a cancelable dialog,
         * and cancel leads to dismiss(), which emits "webviewClosed".
         */
        private void handleBackPressed() {
            if (toInterceptBackButton) {
                if (webView != null)
                    webView.loadUrl("javascript:physicalButtonEvent()");
            } else if (dialogCancelable) {
                cancel();
            }
        }

        /**
         * Sizes the window from fractions of the device size: dlg.width 0.9 on a 1080 px wide
         * device gives 972 px. Gravity defaults to CENTER; an unknown align makes aligns.get
         * return null, unboxing throws, and the exception is caught and printed, leaving CENTER.
         */
        private void loadUrl(PluginAdapter_basic pluginAdapterBasic, String id, String url, boolean toInterceptBackButton, boolean hideCloseBtn, Plugin_basic.Opt_openWebview.Dlg dlg, HashMap<String, String> header) {
            this.id = id;
            this.plugin = pluginAdapterBasic;
            this.toInterceptBackButton = toInterceptBackButton;
            this.hideCloseBtn = hideCloseBtn;

            int width, height;

            if (getWindow() != null) {
                WindowManager.LayoutParams windowParams = getWindow().getAttributes();
                if (windowParams != null) {
                    width = (int) (DeviceUtil.deviceWidth(getContext()) * dlg.width);
                    height = (int) (DeviceUtil.deviceHeight(getContext()) * dlg.height);
                    windowParams.width = width;
                    windowParams.height = height;
                }
                getWindow().setGravity(Gravity.CENTER);
                if (!TextUtils.isEmpty(dlg.align)) {
                    try {
                        getWindow().setGravity(aligns.get(dlg.align));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The same flag controls both back cancellation and outside-touch cancellation.
            setCancelable(dlg.cancelable);
            setCanceledOnTouchOutside(dlg.cancelable);
            if (header != null)
                webView.loadUrl(url, header);
            else
                webView.loadUrl(url);
            // Unlike the activity, the close button here depends on hideCloseBtn alone.
            if (llClose != null)
                llClose.setVisibility(hideCloseBtn ? View.GONE : View.VISIBLE);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Only the first key-down of a back press is handled; repeats fall through to the
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                handleBackPressed();
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void show() {
            // Registration happens after super.show(); each call adds one more entry to
            // mWebViewDialog.
            super.show();
            if (mWebViewDialog == null)
                mWebViewDialog = new ArrayList<>();
            mWebViewDialog.add(this);
        }

        @Override
        public void dismiss() {
            // Unregisters the dialog, notifies the page with pageClose(), then destroys the
            // WebView and nulls it. A later dismiss skips the teardown but still emits
            // "webviewClosed" with the id again.
            super.dismiss();
            if (mWebViewDialog == null)
                mWebViewDialog = new ArrayList<>();
            mWebViewDialog.remove(this);
            if (webView != null) {
                webView.loadUrl("javascript:pageClose()");
                webView.destroy();
                webView = null;
            }
            if (plugin != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);
                plugin.emit("webviewClosed", map);
            }
        }
    }
}
