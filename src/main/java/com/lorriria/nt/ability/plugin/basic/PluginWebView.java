/*
 * Shows a web page for a plugin, either as this full-screen activity or as a floating
 * WebViewDialog, and reports its closing through the plugin adapter. open stores the adapter and a
 * completion callback in static fields, then either packs its options into intent extras that init
 * reads back, or builds a dialog that adds itself to the static mWebViewDialog list so close can
 * dismiss it by id. Both paths use MyWebViewClient, which hands payment, apk, intent: and non-http
 * addresses to other apps, and MyWebChromeClient, which parks file-chooser callbacks in static
 * fields until onActivityResult answers them. In mode 1, leaving before a set number of seconds
 * shows a tip and reports an error to the callback instead of success.
 */
package com.lorriria.nt.ability.plugin.basic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorriria.modolibrary.R;
import com.lorriria.util.BackNavigationCompat;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.PhoneUtil;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginWebView extends Activity {
    /**
     * Extra keys shared by open, which writes them, and init and taskTitle, which read them back;
     * renaming one side breaks the handoff silently, since every read has a default.
     */
    private static final String TO_INTERCEPTBACKBUTTON = "toInterceptBackButton";
    private static final String ID = "id";
    private static final String URL = "url";
    private static final String HIDE_CLOSE_BTN = "hideCloseBtn";
    private static final String HEADERS = "headers";
    private static final String OPEN_HARDWARE = "open_hardware";

    private static final String KEY_MODE = "key_mode";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_TIME = "key_time";
    private static final String KEY_TIP = "key_tip";
    private static final String KEY_PAGE_TOP_STYLE = "key_page_top_style";

    /**
     * Values for KEY_PAGE_TOP_STYLE: STYLE_BACK shows the title bar just as mode 1 does, while
     * STYLE_CLOSE leaves the choice to mode and hideCloseBtn.
     */
    private static final int STYLE_CLOSE = 0;
    private static final int STYLE_BACK = 1;

    private boolean mToInterceptBackButton;
    private boolean hideCloseBtn;
    private String mId;
    private String mUrl;
    private WebView mWebView;
    private boolean isOpenHardware;
    private static final String TAG = "PluginWebView";
    /**
     * Shared by every open page: each call to open replaces it, and finish and every AndroidJs
     * bridge, the dialogs' bridges included, emit through whichever adapter was set last.
     */
    public static PluginAdapter_basic pluginAdapterBasic;
    /**
     * Replaced by each call to open; read by finish in mode 0 and by showTip in mode 1.
     */
    private static CompleteTaskCallback completeTaskCallback;
    /**
     * Dialogs currently showing, added in WebViewDialog.show and removed in dismiss; created
     * lazily wherever it is touched, and scanned by close to find dialogs by id.
     */
    public static ArrayList<WebViewDialog> mWebViewDialog;
    private ImageView backIv;
    private TextView titleTv;
    private HashMap<String, String> mHeader;
    private RelativeLayout titleRl;
    /**
     * Mode 1 shows the title bar and applies the timed tip in showTip; mode 0 reports success from
     * finish instead.
     */
    private int mode;
    private String title;
    /**
     * Minimum stay in whole seconds, measured against enterTime by showTip.
     */
    private int time;
    private String tip;
    private long enterTime;

    /**
     * Overload for callers without a header style; passing STYLE_CLOSE leaves the title bar up to
     * mode alone.
     */
    public static void open(
            Activity activity,
            PluginAdapter_basic pluginAdapterBasic,
            String id,
            String url,
            boolean toIntercept,
            boolean hideCloseBtn,
            Plugin_basic.Opt_openWebview.Dlg dlg,
            HashMap<String, String> headers,
            boolean isOpenHardware,
            int mode,
            String title,
            int time,
            String tip,
            CompleteTaskCallback completeTaskCallback) {
        open(activity, pluginAdapterBasic, id, url, toIntercept, hideCloseBtn, dlg, headers, isOpenHardware, mode, title, time, tip, STYLE_CLOSE, completeTaskCallback);
    }

    public static void open(
            Activity activity,
            PluginAdapter_basic pluginAdapterBasic,
            String id,
            String url,
            boolean toIntercept,
            boolean hideCloseBtn,
            Plugin_basic.Opt_openWebview.Dlg dlg,
            HashMap<String, String> headers,
            boolean isOpenHardware,
            int mode,
            String title,
            int time,
            String tip,
            int headerStyle,
            CompleteTaskCallback completeTaskCallback) {
        Log.e("PluginWebView", "PluginWebView open");
        // Drops file-chooser callbacks left from an earlier page without answering them, so a
        // later chooser result is not delivered to them.
        uploadMessage = null;
        mUploadMessage = null;
        PluginWebView.pluginAdapterBasic = pluginAdapterBasic;
        PluginWebView.completeTaskCallback = completeTaskCallback;
        // A null dlg selects the full-screen activity; headers is a HashMap so it can travel as a
        // Serializable extra and be cast back in init.
        if (dlg == null) {
            Intent intent = new Intent();
            intent.setClass(activity, PluginWebView.class);
            intent.putExtra(ID, id);
            intent.putExtra(URL, url);
            intent.putExtra(HIDE_CLOSE_BTN, hideCloseBtn);
            intent.putExtra(TO_INTERCEPTBACKBUTTON, toIntercept);
            intent.putExtra(HEADERS, headers);
            intent.putExtra(OPEN_HARDWARE, isOpenHardware);
            intent.putExtra(KEY_MODE, mode);
            intent.putExtra(KEY_TITLE, title);
            intent.putExtra(KEY_TIME, time);
            intent.putExtra(KEY_TIP, tip);
            intent.putExtra(KEY_PAGE_TOP_STYLE, headerStyle);
            safedk_Activity_startActivity(activity, intent);
        } else {
            // show adds the dialog to mWebViewDialog; loadUrl then sets its id, size, gravity and
            // cancelability from dlg and starts loading.
            WebViewDialog webDialog = new WebViewDialog(activity);
            webDialog.show();
            webDialog.loadUrl(pluginAdapterBasic, id, url,
                    toIntercept, hideCloseBtn, dlg, headers);
        }
    }

    /**
     * Dismisses every registered dialog whose id equals the given one, so zero, one or several may
     * close; a page opened as the activity is not reached here.
     */
    public static void close(Context activity, PluginAdapter_basic pluginAdapterBasic, String id) {
        if (mWebViewDialog == null) mWebViewDialog = new ArrayList<>();
        // iterate over a copy, since dismiss() removes the dialog from the list
        for (WebViewDialog dialog : new ArrayList<>(mWebViewDialog)) {
            if (dialog.id.equals(id)) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_pay_web);
        // Clearing the translucent flag and asking to draw system bar backgrounds are both needed
        // for setStatusBarColor to take effect; the colour is transparent, and onPageFinished pads
        // the page by the safe-area inset to match.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        PhoneUtil.layoutBehindSystemBars(window, false);
        init();
        // handleBackPressed is registered here as well as being called from onKeyDown and
        // onBackPressed, so each back route ends in the same handler.
        if (!isFinishing()) {
            BackNavigationCompat.register(this, this::handleBackPressed);
        }
    }

    private void init() {
        mId = getIntent().getStringExtra(ID);
        mUrl = getIntent().getStringExtra(URL);
        mToInterceptBackButton = getIntent().getBooleanExtra(TO_INTERCEPTBACKBUTTON, false);
        hideCloseBtn = getIntent().getBooleanExtra(HIDE_CLOSE_BTN, false);
        isOpenHardware = getIntent().getBooleanExtra(OPEN_HARDWARE, false);
        // Null when open was given null headers, which makes the plain loadUrl below run instead
        // of the header form.
        mHeader = (HashMap<String, String>) getIntent().getSerializableExtra(HEADERS);
        mode = getIntent().getIntExtra(KEY_MODE, 0);
        title = getIntent().getStringExtra(KEY_TITLE);
        time = getIntent().getIntExtra(KEY_TIME, 0);
        tip = getIntent().getStringExtra(KEY_TIP);

        titleRl = findViewById(R.id.rl_title);
        backIv = findViewById(R.id.back_iv);
        titleTv = findViewById(R.id.title_tv);
        enterTime = System.currentTimeMillis();

        // llClose must be found here because taskTitle, called at the end of init, changes its
        // visibility.
        llClose = findViewById(R.id.llClose);
        llClose.setOnClickListener((view) -> showTip());
        mWebView = findViewById(R.id.webView);
        mWebView.setWebViewClient(new MyWebViewClient(this, mWebView));
        mWebView.setWebChromeClient(new MyWebChromeClient(this));
        // Two separate bridge instances, each bound to this activity, so page script can call
        // either name and close() finishes this page.
        mWebView.addJavascriptInterface(new AndroidJs(this), "androidJs");
        mWebView.addJavascriptInterface(new AndroidJs(this), "customerJs");
        // Hardware layering is applied only when the caller asked for it through OPEN_HARDWARE.
        if (isOpenHardware) mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);//开启硬件加速

        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Text zoom is pinned at 100 percent, in step with getResources, which resets the font
        // scale so the page ignores the system font size.
        settings.setTextZoom(100);

        if (mHeader != null) {
            mWebView.loadUrl(mUrl, mHeader);
        } else {
            mWebView.loadUrl(mUrl);
        }

        PhoneUtil.hideVirtualNavigation(this);

        taskTitle();
    }

    private void taskTitle() {
        // Example: mode 0 with STYLE_CLOSE and hideCloseBtn true hides both the title bar and the
        // close button, leaving back and the page's own close as the only exits.
        boolean isSafetyStyle = getIntent().getIntExtra(KEY_PAGE_TOP_STYLE, STYLE_CLOSE) == STYLE_BACK;
        if (mode == 1 || isSafetyStyle) {
            titleRl.setVisibility(View.VISIBLE);
            if (title != null) {
                titleTv.setText(title);
            }
            llClose.setVisibility(View.GONE);
        } else {
            titleRl.setVisibility(View.GONE);
            titleTv.setText("");
            llClose.setVisibility(hideCloseBtn ? View.GONE : View.VISIBLE);
        }

        // The back icon goes through showTip like the close button, so the mode-1 time check
        // applies to both.
        backIv.setOnClickListener((view) -> showTip());
    }

    /**
     * Parses an intent:-style URI, then clears component and selector so only implicit, browsable
     * resolution picks the target; a parse or launch failure is only logged, and the page stays
     * where it was because the caller returns true.
     */
    private static void startPayActivity(Activity activity, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            safedk_Activity_startActivity(activity, intent);
            Log.d("pay", "start intent = " + intent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pay", "error " + e.getMessage());
        }
    }

    /**
     * Opens an .apk address in another app through ACTION_VIEW; a failure such as no app to handle
     * it is caught and logged.
     */
    private static void startDownloads(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            safedk_Activity_startActivity(activity, intent);
            Log.d("download", "start intent = " + intent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("download", "error " + e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts, and returning true stops the default back
        // handling from finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // 判断是否按下的后退键
            handleBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // resumeTimers acts on every WebView in the process, so timers paused elsewhere start
            // again when this page returns to the front.
            mWebView.resumeTimers();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 2 answers the older single-Uri callbacks and REQUEST_SELECT_FILE the multi-Uri one;
        // each callback is cleared after answering so it is answered once, and a cancelled pick
        // delivers null.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null) return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            uploadMessage = null;
        }
    }

    /**
     * Floating close button shared by init, which wires its click, and taskTitle, which sets its
     * visibility.
     */
    private LinearLayout llClose;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called for its side effect of forcing the font scale back to 1 before
        // the change is passed on.
        if (newConfig.fontScale != 1f) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        // Example: with a system font scale of 1.3, the resources are updated to a default
        // configuration, whose font scale is 1, so layouts keep their designed text size.
        Resources res = super.getResources();
        if (res.getConfiguration().fontScale != 1f) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void finish() {
        // Emits webviewClosed with this page's id however the page ends, back, close button or
        // script; mode 1 reports its result earlier in showTip, so only mode 0 calls onSuccess
        // here.
        super.finish();

        if (pluginAdapterBasic != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", mId);
            pluginAdapterBasic.emit("webviewClosed", map);
        }

        if (mode == 0 && completeTaskCallback != null) completeTaskCallback.onSuccess();
    }

    @Override
    protected void onDestroy() {
        // pageClose is sent to the page before teardown, then the WebView is detached from its
        // parent and destroyed.
        mWebView.loadUrl("javascript:pageClose()");
        super.onDestroy();
        if (mWebView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        }
        mWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * With interception on, back is forwarded to the page's physicalButtonEvent and the activity
     * stays open until the page calls close on the bridge.
     */
    private void handleBackPressed() {
        if (mToInterceptBackButton) {
            if (mWebView != null) {
                mWebView.loadUrl("javascript:physicalButtonEvent()");
            }
        } else {
            showTip();
        }
    }

    /**
     * In mode 0 this only finishes. In mode 1, with time 10 and 4.5 s elapsed, 4500 / 1000 = 4 is
     * under 10, so a non-empty tip is shown and onError fires; after 12 s, or with a null or empty
     * tip, onSuccess fires. The page finishes in either case.
     */
    private void showTip() {
        if (mode == 1) {
            boolean isComplete = Math.abs(System.currentTimeMillis() - enterTime) / 1000 >= time || tip == null || tip.isEmpty();
            if (!isComplete) {
                Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
                if (completeTaskCallback != null) completeTaskCallback.onError();
            } else {
                if (completeTaskCallback != null) completeTaskCallback.onSuccess();
            }
        }
        finish();
    }

    /**
     * Logs the call through Logger, then starts the activity; a null intent is ignored.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Result of a mode-1 page from showTip, or onSuccess from finish for a mode-0 page.
     */
    public interface CompleteTaskCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Methods marked JavascriptInterface are called by page script on a WebView background thread,
     * not the main thread.
     */
    public static class AndroidJs {

        private Activity activity;

        public AndroidJs(Activity activity) {
            this.activity = activity;
        }

        //供js调用
        @JavascriptInterface
        public void handleData(String params) {
            // Forwards the raw string from the page under "data" in a webviewHandleData event
            // through the static adapter, also for dialogs.
            if (activity != null && pluginAdapterBasic != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("data", params);
                pluginAdapterBasic.emit("webviewHandleData", map);
            }
        }

        /**
         * Finishes the host activity; WebViewDialog overrides this to dismiss only the dialog.
         */
        @JavascriptInterface
        public void close() {
            if (activity != null) {
                activity.finish();
            }
        }


    }

    /**
     * Request code and pending callback for the single-Uri file choosers; the callback is static
     * so the activity's onActivityResult can reach it.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    private static ValueCallback<Uri> mUploadMessage;

    /**
     * Each openFileChooser variant stores the single-Uri callback and opens an any-type
     * GET_CONTENT chooser under FILECHOOSER_RESULTCODE; onShowFileChooser handles the multi-Uri
     * form under REQUEST_SELECT_FILE.
     */
    public static class MyWebChromeClient extends WebChromeClient {

        private Activity activity;

        public MyWebChromeClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            safedk_Activity_startActivityForResult(activity,
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            safedk_Activity_startActivityForResult(activity, Intent.createChooser(i,
                    "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            safedk_Activity_startActivityForResult(activity,
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A chooser still waiting is answered with null before being replaced, so the earlier
            // file input is not left hanging.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            // The intent is built by the WebView from the page's file input, such as its accepted
            // types.
            Intent intent = fileChooserParams.createIntent();

            try {
                safedk_Activity_startActivityForResult(activity, intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
                Toast.makeText(activity.getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        }

        /**
         * Logs the call through Logger, then starts the activity for a result; a null intent is
         * ignored.
         */
        public static void safedk_Activity_startActivityForResult(Activity activity,
                Intent intent, int requestCode) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
            if (intent == null) {
                return;
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Request code and pending callback for onShowFileChooser, kept static so onActivityResult can
     * answer them.
     */
    public final static int REQUEST_SELECT_FILE = 100;
    public static ValueCallback<Uri[]> uploadMessage;

    /**
     * Decides which addresses leave the WebView for other apps; both page forms, activity and
     * dialog, use it.
     */
    public static class MyWebViewClient extends WebViewClient {
        private static final String TAG = "TestWebViewClient";
        private Activity activity;
        private final WebView webView;

        public MyWebViewClient(Activity activity, WebView webView) {
            Log.i(TAG, "MyWebViewClient");
            this.activity = activity;
            this.webView = webView;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading");
            if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                startPayActivity(activity, url);
                return true;
            } else if (url.startsWith("http") && url.endsWith(".apk")) {
                startDownloads(activity, url);
                return true;
            }
            Log.d(TAG, "shouldOverrideUrlLoading url1=" + url);
            if (shouldOverrideUrlLoadingInner(view, url)) return true;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A null request or URL becomes an empty string, which shouldOverrideUrlLoadingInner
            // leaves to the WebView.
            String url = request != null && request.getUrl() != null ? request.getUrl().toString() : "";

            Log.d(TAG, "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));
            // This overload runs shouldOverrideUrlLoadingInner first, so a pay-prefixed address,
            // whose scheme is not http, is taken there by startUrl rather than startPayActivity.
            if (shouldOverrideUrlLoadingInner(view, url)) return true;
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pushes body content below the status bar, since onCreate lets the page draw behind
            // it; this runs after each finished page load.
            String css = "javascript:document.head.innerHTML += '<style>body { padding-top: env(safe-area-inset-top); }</style>'";
            webView.evaluateJavascript(css, null);
        }

        private boolean shouldOverrideUrlLoadingInner(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                final Uri uri = Uri.parse(url);
                if (uri != null) {
                    if ("intent".equals(uri.getScheme())) {// process jump URL
                        try {
                            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                            if (intent != null) {
                                intent.setComponent(null);
                                intent.setSelector(null);
                                ResolveInfo resInfo = activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (resInfo != null) {
                                    safedk_Activity_startActivity(activity, intent);
                                    return true;
                                } else {
                                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                    if (!TextUtils.isEmpty(fallbackUrl)) {
                                        if (fallbackUrl.startsWith("market://")) {
                                            startAppMarketWithUrl(activity, fallbackUrl, false);
                                        } else {
                                            view.loadUrl(fallbackUrl);
                                        }
                                        return true;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                    if (!HTTP_SCHEMES.contains(uri.getScheme())) {
                        startUrl(activity, url, true);
                        return true;
                    }
                }
            }
            return false;
        }

        private List<String> HTTP_SCHEMES = Arrays.asList("http", "https");

        /**
         * Opens the given address with an ACTION_VIEW intent.
         */
        public static void startUrl(Context context, String url, boolean newTask) {
            // A null context or empty address does nothing, and any launch failure is swallowed,
            // so the caller learns nothing either way.
            if (context != null && !TextUtils.isEmpty(url)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    safedk_Context_startActivity(context, intent);
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Determine if an activity of the given package can receive the specified Intent.
         */
        public static boolean hasActivity(Context context, Intent intent, String onlyTargetPackage) {
            // Only activities resolvable with MATCH_DEFAULT_ONLY count, and the package name must
            // match exactly.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : list) {
                if (resolveInfo.activityInfo.packageName.equals(onlyTargetPackage))
                    return true;
            }
            return false;
        }

        /**
         * Opens the address, in Google Play if it is forced or installed;
         * if that fails, falls back to startUrl.
         */
        public static void startAppMarketWithUrl(Context context, String url, boolean onlyOnAppMarket) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Forcing the package when it is absent makes startActivity throw, which the catch
                // turns into a plain startUrl with no package; shouldOverrideUrlLoadingInner
                // passes false, so it forces the package only when that package can handle the
                // address.
                if (onlyOnAppMarket || hasActivity(context, intent, "com.android.vending")) {
                    intent.setPackage("com.android.vending");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                safedk_Context_startActivity(context, intent);
            } catch (Exception e) {
                try {
                    startUrl(context, url, true);
                } catch (Exception ex) {
                }
            }
        }

        /**
         * Same wrapper as the outer class's, kept here so the static helpers of this class can use
         * it.
         */
        public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }

        /**
         * Context form of the wrapper, used with FLAG_ACTIVITY_NEW_TASK so it can start from a
         * non-activity context.
         */
        public static void safedk_Context_startActivity(Context context, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            context.startActivity(intent);
        }
    }

    /**
     * Floating form of the page; it keeps its own adapter for webviewClosed, while handleData
     * still goes through the static one.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static class WebViewDialog extends Dialog {
        private boolean dialogCancelable = true;
        private Map<String, Integer> aligns;
        private PluginAdapter_basic plugin;
        public String id;
        private WebView webView;
        private boolean toInterceptBackButton;
        private boolean hideCloseBtn;

        public WebViewDialog(Activity activity) {
            super(activity, R.style.StyleFullDialog);
            init(activity);
        }

        private void init(Activity activity) {
            // Maps dlg.align to a gravity; an unknown name yields null, whose unboxing throws
            // inside loadUrl's try, leaving the gravity at CENTER.
            aligns = new HashMap<>();
            aligns.put("bottom", Gravity.BOTTOM);
            aligns.put("center", Gravity.CENTER);
            aligns.put("top", Gravity.TOP);

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View webView_layout = inflater.inflate(R.layout.plugin_pay_web, null);
            LinearLayout closeBtn = webView_layout.findViewById(R.id.llClose);
            closeBtn.setOnClickListener((view) -> dismiss());
            // hideCloseBtn is still false here because init runs from the constructor, so loadUrl
            // sets the real visibility later.
            closeBtn.setVisibility(hideCloseBtn ? View.GONE : View.VISIBLE);

            webView = webView_layout.findViewById(R.id.webView);
            webView.setWebViewClient(new MyWebViewClient(activity, webView));
            webView.setWebChromeClient(new MyWebChromeClient(activity));
            // One bridge serves both names; its close posts dismiss to the WebView's thread
            // because script calls arrive on a background thread.
            PluginWebView.AndroidJs bridge = new PluginWebView.AndroidJs(activity) {
                @JavascriptInterface
                @Override
                public void close() {
                    webView.post(WebViewDialog.this::dismiss);
                }
            };
            webView.addJavascriptInterface(bridge, "androidJs");
            webView.addJavascriptInterface(bridge, "customerJs");

            WebSettings setting = webView.getSettings();
            setting.setUseWideViewPort(true);
            setting.setDomStorageEnabled(true);
            setting.setJavaScriptEnabled(true);
            setting.setBuiltInZoomControls(true);
            setting.setTextZoom(100);

            PhoneUtil.hideVirtualNavigation(activity);

            // Without a window the dialog cannot be laid out, so it is dismissed at once.
            if (getWindow() != null) {
                getWindow().setContentView(webView_layout);
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                dismiss();
            }

            // Timers are resumed on each show because resumeTimers covers every WebView in the
            // process.
            setOnShowListener(dialog -> {
                if (webView != null) {
                    webView.resumeTimers();
                }
            });

            webView.setBackgroundColor(Color.TRANSPARENT);
            // Back gestures go to the same handler as onKeyDown.
            BackNavigationCompat.register(this, this::handleBackPressed);
        }

        @Override
        public void setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            dialogCancelable = cancelable;
        }

        /**
         * With interception on, back goes to the page's physicalButtonEvent; otherwise a
         * non-cancelable dialog ignores back and a cancelable one is cancelled, which leads to
         * dismiss.
         */
        private void handleBackPressed() {
            if (toInterceptBackButton) {
                if (webView != null) {
                    webView.loadUrl("javascript:physicalButtonEvent()");
                }
            } else if (dialogCancelable) {
                cancel();
            }
        }

        /**
         * dlg must be non-null; width and height are fractions of the device size, so a width of
         * 0.8 on a 1080-pixel screen gives 864 pixels, replacing the MATCH_PARENT set in init.
         */
        private void loadUrl(PluginAdapter_basic pluginAdapterBasic, String id, String url,
                             boolean toInterceptBackButton, boolean hideCloseBtn, Plugin_basic.Opt_openWebview.Dlg dlg, HashMap<String, String> headers) {
            this.id = id;
            this.plugin = pluginAdapterBasic;
            this.toInterceptBackButton = toInterceptBackButton;
            this.hideCloseBtn = hideCloseBtn;

            if (getWindow() != null) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                if (params != null) {
                    params.width = (int) (DeviceUtil.deviceWidth(getContext()) * dlg.width);
                    params.height = (int) (DeviceUtil.deviceHeight(getContext()) * dlg.height);
                }
                // setGravity applies the window attributes again, which also pushes the width and
                // height just written into the same params object.
                getWindow().setGravity(Gravity.CENTER);

                // The layout is already the window content, so the close button can be found and
                // given its real visibility now.
                View closeBtn = findViewById(R.id.llClose);
                if (closeBtn != null) {
                    closeBtn.setVisibility(hideCloseBtn ? View.GONE : View.VISIBLE);
                }

                if (!TextUtils.isEmpty(dlg.align)) {
                    try {
                        getWindow().setGravity(aligns.get(dlg.align));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // One flag governs back, through dialogCancelable, and touches outside the dialog.
            setCancelable(dlg.cancelable);
            setCanceledOnTouchOutside(dlg.cancelable);

            if (headers != null) {
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // 按下的如果是BACK，同时没有重复
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                handleBackPressed();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void show() {
            // Registers the dialog so PluginWebView.close can find it by id.
            super.show();
            if (PluginWebView.mWebViewDialog == null) {
                PluginWebView.mWebViewDialog = new ArrayList<>();
            }
            PluginWebView.mWebViewDialog.add(this);
        }

        @Override
        public void dismiss() {
            // Dialog.cancel ends in dismiss, so back and outside touches also unregister the
            // dialog, destroy its WebView and emit webviewClosed with its id through the dialog's
            // own adapter.
            super.dismiss();
            if (PluginWebView.mWebViewDialog == null) {
                PluginWebView.mWebViewDialog = new ArrayList<>();
            }
            PluginWebView.mWebViewDialog.remove(this);

            webView.loadUrl("javascript:pageClose()");
            webView.destroy();
            if (plugin != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", id);
                plugin.emit("webviewClosed", map);
            }
        }
    }
}
