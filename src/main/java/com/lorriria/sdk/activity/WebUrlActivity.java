/*
 * Shows a web page, whose address comes in the "url" intent extra, inside a WebView with
 * JavaScript, DOM storage and zoom turned on. Callers build the intent with getIntent, usually
 * through open or openNewTask. onCreate inflates the layout and hands off to init and initWeb,
 * which set up the view and load the page. Links the page follows are either reloaded in the same
 * WebView or, when URLUtil does not accept them, handed to the system as a view intent. File
 * pickers requested by the page go through MyWebChromeClient, which keeps the page's callback in a
 * field until onActivityResult delivers the chosen file or null.
 */
package com.lorriria.sdk.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorriria.sdk.R;
import com.safedk.android.utils.Logger;

/**
 * 服务协议， 隐私协议
 */
public class WebUrlActivity extends ModoBasicActivity {
    private WebView agree_web;
    private ImageView iv_back;
    private Button cancel, confirm;
    /**
     * Read from the intent in initWeb. A missing or empty value leaves the WebView unconfigured
     * and blank.
     */
    private String url;

    /**
     * Launches from the caller's own task. Use openNewTask when the context is not an Activity,
     * because the platform requires FLAG_ACTIVITY_NEW_TASK for launches from other contexts.
     */
    public static void open(Context context,String url){
        safedk_Context_startActivity(context, getIntent(context, url, false));
    }
    public static void openNewTask(Context context,String url){
        safedk_Context_startActivity(context, getIntent(context, url, true));
    }

    /**
     * The address travels under the key "url", and initWeb reads it back under the same key, so
     * the two must stay in step.
     */
    public static Intent getIntent(Context context, String url, boolean isNewTask) {
        Intent i = new Intent();
        i.setClass(context, WebUrlActivity.class);
        i.putExtra("url", url);
        if (isNewTask) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_web);
        // Must run after setContentView, because the findViewById calls in init search the layout
        // that setContentView inflated.
        init();
    }

    /**
     * 初始化相关数据和控件
     */
    private void init() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v->finish());
        agree_web = findViewById(R.id.policy_web);
        initWeb();
    }

    /**
     * Returns before any WebView setup when the extra is null or empty. Otherwise it attaches both
     * clients before loadUrl, so the very first navigation already passes through them.
     */
    private void initWeb() {
        url = getIntent().getStringExtra("url");
        if(TextUtils.isEmpty(url)){
            return;
        }
        agree_web.setWebViewClient(new MyWebviewClient());
        agree_web.setWebChromeClient(new MyWebChromeClient());
        agree_web.setHorizontalScrollBarEnabled(false);
        agree_web.setVerticalScrollBarEnabled(true);
        WebSettings webSettings = agree_web.getSettings();

        // Together these lay the page out at its declared viewport width and then zoom it out to
        // fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        WebSettings settings = agree_web.getSettings();
        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(true);//设置内置的缩放控件
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Fixes text scaling at 100 percent, so the system font-size setting does not enlarge page
        // text.
        settings.setTextZoom(100);
        // Page scripts see this object as the global AndroidJs, so a page can call
        // AndroidJs.close() to finish the activity.
        agree_web.addJavascriptInterface(new AndroidJs(), "AndroidJs");
        agree_web.loadUrl(url);

    }

    class AndroidJs {
        @JavascriptInterface
        public void close() {
            finish();
        }
    }

    public class MyWebviewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * Always returns true, so the WebView never navigates by itself; this method decides what
         * happens. An address URLUtil accepts, such as a tapped https link, is loaded in this same
         * WebView. Anything else, such as a mailto: link, is sent to the system as ACTION_VIEW. If
         * that launch fails, for example because no app handles the link, the exception is only
         * printed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (URLUtil.isValidUrl(url)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }


    /**
     * resumeTimers acts on every WebView in the process, not just this one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (agree_web != null) {
            agree_web.resumeTimers();
        }
    }

    /**
     * Asks the page to run its finishAndriodPage function, then destroys the WebView. Nothing may
     * use agree_web after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        agree_web.loadUrl("javascript:finishAndriodPage()");
        agree_web.destroy();
    }

    // 文件选择器回调
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Holds the pending multi-file callback from onShowFileChooser. Each callback needs exactly
     * one answer, which is null when the user cancels.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * The two request codes tell onActivityResult which of the two callbacks to answer.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 2;

    //供webview调用
    public class MyWebChromeClient extends WebChromeClient {

        /**
         * An earlier callback that is still pending gets null first, which ends that request
         * before the new one is stored. createIntent builds the picker intent from the page's
         * accept settings. If no app can handle it, the stored callback is dropped and false is
         * returned, which tells the WebView the request was not handled.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                safedk_WebUrlActivity_startActivityForResult(
                        WebUrlActivity.this, intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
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
            safedk_WebUrlActivity_startActivityForResult(
                    WebUrlActivity.this,
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            safedk_WebUrlActivity_startActivityForResult(
                    WebUrlActivity.this,
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            safedk_WebUrlActivity_startActivityForResult(
                    WebUrlActivity.this,
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        /**
         * Logs a fixed trace line, then starts the picker for a result. A null intent starts
         * nothing, so no result arrives for it.
         */
        public static void safedk_WebUrlActivity_startActivityForResult(
                WebUrlActivity webUrlActivity, Intent intent, int i) {
            Logger.d(
                    "SafeDK-Special|SafeDK: Call> Lcom/lorriria/sdk/activity/WebUrlActivity;->startActivityForResult(Landroid/content/Intent;I)V");
            if (intent == null) {
                return;
            }
            webUrlActivity.startActivityForResult(intent, i);
        }
    }

    /**
     * For FILECHOOSER_RESULTCODE, the single Uri from data.getData() is passed on only when data
     * exists and the result is RESULT_OK; a cancel passes null. For REQUEST_SELECT_FILE,
     * parseResult turns the result into a Uri array, or null on cancel. Each callback is cleared
     * after use, so the next request starts fresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if(requestCode==REQUEST_SELECT_FILE){
            // FileChooserParams.parseResult exists only from API 21 (Lollipop), hence the version
            // guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null == uploadMessage) return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        }
    }

    protected void hideNavigationBar() {

    }
    
    /**
     * Logs a fixed trace line, then starts the activity, silently ignoring a null intent. Both
     * open and openNewTask launch through here.
     */
    public static void safedk_Context_startActivity(
            Context context, Intent intent) {
        Logger.d(
                "SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
