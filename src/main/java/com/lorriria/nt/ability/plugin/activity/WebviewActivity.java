/*
 * Shows one web page, passed as the url extra, in a full-screen WebView and keeps it usable around
 * the soft keyboard and file uploads. open() starts the activity, onCreate inflates the layout,
 * and init() configures the WebView and loads the page. MyWebviewClient keeps web links inside the
 * view and hands other schemes to other apps. MyWebChromeClient launches file pickers whose
 * results come back through onActivityResult into the stored callbacks. The keyboard helper is
 * built in onResume and torn down in onPause, so the two stay paired, and the page can close the
 * activity through the customerJs bridge.
 */
package com.lorriria.nt.ability.plugin.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.URLUtil;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorriria.modolibrary.BuildConfig;
import com.lorriria.modolibrary.R;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.StableWebViewImeHelper;

/**
 * web
 */
public class WebviewActivity extends Activity {
    /**
     * Pending multi-file callback set by onShowFileChooser; it is answered in onActivityResult, or
     * with null when a newer request replaces it, and is cleared afterwards so the next request
     * starts fresh.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Request codes tell onActivityResult which route started the picker: 100 for the
     * FileChooserParams intent, 2 for the openFileChooser variants.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 2;
    /**
     * Single-Uri callback set by the openFileChooser variants and answered under
     * FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;
    private String mUrl;
    private ProgressBar progressBar;
    private WebView conversation_web;
    public static final String URL="url";
    /**
     * Rebuilt on the first resume after each pause, because onPause destroys it and sets the field
     * back to null.
     */
    private StableWebViewImeHelper imeHelper;

    /**
     * The address travels under the URL key, which init() reads back; an empty or missing address
     * makes the new activity close itself at once.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, WebviewActivity.class);
        intent.putExtra(URL,url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        init();
    }


    private void init(){
        mUrl=getIntent().getStringExtra(URL);
        // Without an address there is nothing to show, so the activity closes before any view is
        // looked up; conversation_web then stays null, which is why the lifecycle methods check
        // it.
        if (TextUtils.isEmpty(mUrl)){
            finish();
            return;
        }
        conversation_web = findViewById(R.id.conversation_web);
        progressBar= findViewById(R.id.modo_loading_pb);
        progressBar.setVisibility(View.VISIBLE);

        // The layer type is set only here, before any settings or loading.
        conversation_web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Remote inspection is enabled only in debug builds of the library; a failure there is
        // printed and does not stop the page from loading.
        if (BuildConfig.DEBUG) {
            try {
                WebView.setWebContentsDebuggingEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Both clients are attached before loadUrl so the first load already drives the progress
        // bar and goes through the link routing.
        conversation_web.setWebViewClient(new MyWebviewClient());
        conversation_web.setWebChromeClient(new MyWebChromeClient());

        WebSettings webSettings = conversation_web.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        // JavaScript is needed for the customerJs bridge and for the finishAndriodPage() call made
        // in onDestroy.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        // Fixes text zoom at 100 percent so page text keeps the size the page sets.
        webSettings.setTextZoom(100);
        optimizeWebViewPerformance(webSettings);
        // Exposes an AndroidJs instance to the page as customerJs, so a script calling
        // customerJs.close() finishes this activity.
        conversation_web.addJavascriptInterface(new AndroidJs(), "customerJs");
        conversation_web.loadUrl(mUrl);
    }

    /**
     * WebView 性能优化
     */
    private void optimizeWebViewPerformance(WebSettings webSettings) {
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 启用数据库存储
        webSettings.setDatabaseEnabled(true);

        // 检查内存来决定优化策略
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getMemoryClass gives the app's heap limit in megabytes. A device reporting 128 takes the
        // low-memory branch: cache first and network images blocked. One reporting 192 keeps
        // LOAD_DEFAULT and loads images.
        int memoryClass = am.getMemoryClass();
        if (memoryClass <= 128) { // 低端设备
            Log.d("WebviewActivity", "低内存设备优化: " + memoryClass + "MB");

            // 在低端设备上优先使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            // 减少内存使用
            webSettings.setBlockNetworkImage(true);
        }

        // 注意：硬件加速在WebView创建时通过setLayerType设置，不在这里处理
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 当页面可见时，恢复 WebView 计时器
        if (conversation_web != null) {
            conversation_web.resumeTimers();

            // 初始化或重新绑定软键盘监听器（用于 WebView 布局自适应）
            View rootView = ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0);
            // rootView is the first child of the content frame, which is the layout inflated from
            // activity_webview; the helper is built against it together with the WebView.
            if (imeHelper == null) {
                // 首次初始化
                imeHelper = new StableWebViewImeHelper.Builder(this, rootView)
                        .setWebView(conversation_web)
                        .setTranslationTarget(conversation_web)
                        .setSafeMarginDp(16)
                        .setEnableImeFallback(false)
                        .setDebug(BuildConfig.DEBUG) // Debug 模式下输出日志
                        .build();
            }

            // 恢复并绑定监听器, 用于 WebView 布局自适应
            imeHelper.start();
            // 从后台恢复时，确保处于稳妥状态
            imeHelper.ensureResetOnResume();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any exception from the system-bar or keyboard work is swallowed, so a focus change does
        // not crash the activity.
        try {
            // 窗口获得焦点时隐藏系统栏
            if (hasFocus) {
                PhoneUtil.hideSystemBars(getWindow());
            }
            // 窗口恢复焦点时也校准一次
            if (hasFocus && imeHelper != null) {
                imeHelper.ensureResetOnResume();
            }
            // 触发一次 insets 应用，防止回到前台时偏移未及时恢复
            if (hasFocus && imeHelper != null) {
                View rootView = ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0);
                if (rootView != null) {
                    // Insets are requested once now and again 120 ms later through the view's
                    // message queue, giving a second pass after the window settles; the delayed
                    // call has its own catch because it runs outside the outer try.
                    rootView.requestApplyInsets();
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                rootView.requestApplyInsets();
                            } catch (Throwable ignored) {
                            }
                        }
                    }, 120);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 销毁监听器，释放资源
        if (imeHelper != null) {
            // Destroyed rather than only stopped, so the next onResume builds a fresh helper
            // against the current root view.
            imeHelper.destroy();
            imeHelper = null;
        }
    }


        @Override
        protected void onDestroy() {
            // 正确释放 WebView 资源
            if (conversation_web != null) {
                try {
                    // Gives the page a chance to run its finishAndriodPage() before teardown;
                    // errors are ignored so the cleanup below still runs.
                    conversation_web.evaluateJavascript("finishAndriodPage()",null);
                } catch (Throwable ignored) {
                }
                try {
                    // clearCache(true) also deletes the disk cache files; destroy() comes last
                    // because the WebView is not to be used after it.
                    conversation_web.clearCache(true);
                    conversation_web.clearHistory();

                    conversation_web.destroy();
                } catch (Throwable ignored) {}

                // Nulled so a later onPageFinished finds no view to touch.
                conversation_web = null;
            }
            super.onDestroy();
        }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case REQUEST_SELECT_FILE:
                // 新版本文件选择回调
                if (uploadMessage != null) {
                    // parseResult turns the picker result into a Uri array, or null when the user
                    // cancels. Null is still delivered, because the WebView waits for an answer to
                    // each chooser request.
                    uploadMessage.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
                    );
                    uploadMessage = null;
                }
                break;
            case FILECHOOSER_RESULTCODE:
                // 老版本文件选择回调
                if (mUploadMessage != null) {
                    Uri result = null;
                    // Only a successful pick that carries an intent yields a Uri; a cancel sends
                    // null, which still releases the page's upload request.
                    if (intent != null && resultCode == RESULT_OK) {
                        result = intent.getData();
                    }
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                break;
            default:
                break;
        }
    }


    public class MyWebChromeClient extends WebChromeClient {

        /**
         * Each openFileChooser variant stores the single-Uri callback and opens a system chooser
         * for any openable file type; the answer comes back under FILECHOOSER_RESULTCODE.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebviewActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // 若之前有未处理的回调，先取消
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            // createIntent builds the picker intent from the accept types and options the page
            // requested.
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // When no app can pick files, the callback is dropped and false is returned, so
                // the WebView knows this request was not taken.
                uploadMessage = null;
                Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebviewActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebviewActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }
    }


    public class MyWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigations with a scheme the WebView can load stay inside this same WebView; other
            // schemes are handed to the app that handles them.
            if (URLUtil.isValidUrl(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                Intent intent;
                // Case-insensitive check of the first 7 characters, so both INTENT: and intent:
                // links take the intent route.
                if (url.regionMatches(true, 0, "intent:", 0, 7)) {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // The parsed intent is limited to browsable activities, and its component and
                    // selector are cleared. A link can then reach only apps that match it by
                    // action and data, not a component it names.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                } else {
                    // Any other scheme, for example tel: or mailto:, is opened with a plain view
                    // intent.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                startActivity(intent);
            } catch (Exception e) {
                // If the URI cannot be parsed or no app handles it, the error is printed and true
                // is still returned, so the WebView stays on the current page.
                e.printStackTrace();
            }
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown at every navigation start and hidden again in onPageFinished.
            progressBar .setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar .setVisibility(View.GONE);

            // 关键：每次页面加载完成后重新注入脚本
            if (imeHelper != null) {
                // Skipped while the helper is null, that is between onPause and the next onResume.
                imeHelper.injectBridgeScript();
            }

            // 仅确保可获取焦点
            if (conversation_web != null) {
                conversation_web.setFocusable(true);
                conversation_web.setFocusableInTouchMode(true);
            }
        }
    }

    class AndroidJs{

        /**
         * Only methods with this annotation are visible to the page. Calling close() finishes the
         * activity, which leads to onDestroy tearing down the WebView.
         */
        @JavascriptInterface
        public void close(){
            finish();
        }
    }
}
