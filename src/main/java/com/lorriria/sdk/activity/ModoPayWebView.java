/*
 * Hosts a payment web page in a WebView and connects it to native code through an object
 * registered as "androidJs". The page uses that object to report a result, to close itself or to
 * start a Google Play purchase. The static open method stores the caller's PayCallback in a static
 * field and starts the activity with the URL as an extra. onCreate reads the URL, configures the
 * WebView and sets up the billing manager, and onResume loads the URL each time the activity comes
 * to the foreground. Purchases from the billing manager get their product details, go to
 * ModoUtil.googlePayBillSuccess, are consumed on success, and the outcome is posted on the
 * EventBus as a Message.
 */
package com.lorriria.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.lorriria.driverlibrary.util.ToastUtil;
import com.lorriria.sdk.R;
import com.lorriria.sdk.bean.PayFinishBean;
import com.lorriria.sdk.callback.PayCallback;
import com.lorriria.sdk.contents.EventBusContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.googlePay.GoogleBillingManager;
import com.lorriria.sdk.googlePay.PurchaseBean;
import com.lorriria.sdk.util.LogUtil;
import com.lorriria.util.SPUtil;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModoPayWebView extends ModoBasicActivity {
    /**
     * Intent extra key under which open passes the page URL and init reads it back.
     */
    public static final String URL = "url";

    private final String TAG = "ModoPayWebView.class";
    private WebView pay_wb;
    private Activity activity;
    private GoogleBillingManager mGoogleBillingManager;
    private Context context;

    private TextView modo_title_tv;
    private String mUrl;
    /**
     * Static so that open can set it before the activity instance exists; each call to open
     * replaces the previous callback, and the JavaScript bridge reads whichever one is current
     * when the page reports a result.
     */
    private static PayCallback mPaycallback;


    /**
     * Receives Message posts on the main thread because onCreate registers this instance. EXIT_SYS
     * finishes and then ends the whole process with System.exit, a what of 5 only finishes this
     * page, and other codes are ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenMainThread(Message m) {
        switch (m.what) {
            case EventBusContents.EXIT_SYS:
                finish();
                System.exit(0);
                break;
            case 5:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The callback is kept in a static field rather than the intent, so it reaches the new
     * activity without being parcelled.
     */
    public static void open(Context context, String url, PayCallback callback) {
        mPaycallback = callback;
        Intent intent = new Intent();
        intent.setClass(context, ModoPayWebView.class);
        intent.putExtra(URL, url);
        safedk_Context_startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the EventBus messages handled in onEvenMainThread close this page
        // from elsewhere in the app.
        EventBus.getDefault().register(this);
        setContentView(R.layout.modo_activity_pay_web);

        // context is assigned after init. It is read only by the bridge's googlePay, which the
        // page can call only once loaded, and loading starts in onResume after onCreate has
        // returned.
        init();
        initGooglePay();
        this.activity = this;
        this.context = this;
    }

    private void initGooglePay() {
        // 1.初始化
        mGoogleBillingManager = new GoogleBillingManager();
        mGoogleBillingManager.initialize(this, null);

        // 2.购买监听
        mGoogleBillingManager.setPurchasesUpdatedListener((purchasesResult, list) -> {
            // Runs after a purchase flow. Only a successful result with at least one purchase is
            // processed; otherwise a toast shows the billing response code.
            boolean success = mGoogleBillingManager.isBillResultSuccess(purchasesResult);
            if (success && (list != null && list.size() > 0)) {
                for (Purchase purchase : list) {
                    // Each purchase is looked up by its SKU so billPurchaseToBean can include
                    // product details. If the query returns an empty or null list, details stays
                    // null and the purchase is still reported.
                    mGoogleBillingManager.querySkuDetailsAsync(
                            GoogleBillingManager.getSku(purchase),
                            (billingResult, detailsList) -> {
                                ProductDetails details = null;
                                if (detailsList != null && detailsList.size() > 0) {
                                    details = detailsList.get(0);
                                }
                                // On success the purchase is consumed and BILL_SUCCESS is posted.
                                // On failure the message is toasted and BILL_FAIL is posted, and
                                // the purchase is not consumed.
                                ModoUtil.googlePayBillSuccess(mGoogleBillingManager.billPurchaseToBean(purchase, details),
                                        new ModoUtil.GooglePayBillCallback() {
                                            @Override
                                            public void success(PurchaseBean purchaseBean) {
                                                mGoogleBillingManager.consumeAsync(purchaseBean);
                                                Message message = Message.obtain();
                                                message.what = EventBusContents.BILL_SUCCESS;
                                                EventBus.getDefault().post(message);
                                            }

                                            @Override
                                            public void failed(String info) {
                                                ToastUtil.showMsg(ModoPayWebView.this, info);

                                                Message message = Message.obtain();
                                                message.what = EventBusContents.BILL_FAIL;
                                                EventBus.getDefault().post(message);
                                            }
                                        });
                            });
                }

            } else {
                ToastUtil.showMsg(ModoPayWebView.this, getResources().getString(R.string.google_pay_fail) + "(code=" + purchasesResult.getResponseCode() + ")");
            }
        });

        //消耗商品监听
        mGoogleBillingManager.setConsumeResponseListener((billingResult, purchaseToken) -> {
            // Successful consumption needs no action, so only a failed result is shown, with its
            // response code.
            if (!mGoogleBillingManager.isBillResultSuccess(billingResult)) {
                ToastUtil.showMsg(ModoPayWebView.this, getResources().getString(R.string.google_tip_pay) + "(code=" + billingResult.getResponseCode() + ")");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate means the page starts again from mUrl whenever
        // the activity returns to the foreground, for example after an external payment app opened
        // by MyWebViewClient closes.
        if (pay_wb != null && !TextUtils.isEmpty(mUrl)) {
            pay_wb.loadUrl(mUrl);
        }
        if (pay_wb != null) {
            // resumeTimers resumes JavaScript timers for the WebViews in the process, not just
            // this one.
            pay_wb.resumeTimers();
        }

    }

    private void init() {
        // If the URL is empty, only a toast is shown and the WebView gets no client, bridge or
        // JavaScript; onResume then skips loading because mUrl is empty.
        mUrl = getIntent().getStringExtra(URL);
        pay_wb = findViewById(R.id.pay_wb);
        if (TextUtils.isEmpty(mUrl)) {
            com.lorriria.sdk.util.ToastUtil.showMsg(this, "Payment address is blank, please contact customer service");
            return;
        }
        pay_wb.setWebViewClient(new MyWebViewClient()); //每次跳转新的URL仍旧在Webview当中显示
        pay_wb.setWebChromeClient(new WebChromeClient());
        // The page calls it as window.androidJs, and only methods marked @JavascriptInterface are
        // reachable from it.
        pay_wb.addJavascriptInterface(new AndroidJs(), "androidJs");//添加js监听 这样html就能调用客户端
        WebSettings webSettings = pay_wb.getSettings();
        webSettings.setUseWideViewPort(true);
        // 设置webview缓存
        webSettings.setDomStorageEnabled(true);
        // JavaScript must be on both for the page itself and for its calls into the androidJs
        // bridge.
        webSettings.setJavaScriptEnabled(true);
        // 按照比将text进行比例缩放（百分比），取值0-100，-1取系统默认值
        webSettings.setTextZoom(100);
    }

    @Override
    protected void onDestroy() {
        //调用js中的方法
        pay_wb.loadUrl("javascript:pageClose()");
        // The pageClose call above is issued before the billing manager is released and before
        // super.onDestroy tears the activity down.
        mGoogleBillingManager.destroy();
        super.onDestroy();
    }

    /**
     * Logs the call, does nothing for a null intent, and otherwise starts the activity from the
     * given context.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Bridge methods called from page JavaScript. The no-argument overloads only close the page,
     * while the String overloads first parse a PayFinishBean and report it to the static callback.
     */
    class AndroidJs {
        @JavascriptInterface
        public void payFinish() {
            finish();
        }

        // 关闭页面
        @JavascriptInterface
        public void payFinish(String payData) {
            // Gson returns null for empty input, so an empty payData skips the callback. Malformed
            // JSON throws instead and is reported as a bean with orderStatus "-2". In every case
            // the page then finishes.
            LogUtil.i(TAG, "pay finish:" + payData);
            try {
                Gson gson = new Gson();
                PayFinishBean payInfo = gson.fromJson(payData, PayFinishBean.class);
                if (mPaycallback != null && payInfo != null) {
                    mPaycallback.payFinish(payInfo);
                }
            } catch (Exception e) {
                PayFinishBean payInfo = new PayFinishBean();
                payInfo.orderStatus = "-2";
                if (mPaycallback != null) {
                    mPaycallback.payFinish(payInfo);
                }
                LogUtil.e(TAG, "post payData fail");
            }
            finish();
        }

        // google pay
        @JavascriptInterface
        public void googlePay(String sku, String orderId) {
            // 保存订单id
            SPUtil.getInstance(context).putString("orderUuid", orderId);
            // 调起支付
            mGoogleBillingManager.querySkuDetailsAndPurchaseAsync(sku, orderId, "");
        }

        @JavascriptInterface
        public void closePay(String payData) {
            // Handles payData exactly as payFinish(String) does, but logs it at error level.
            LogUtil.e(TAG, "close pay :" + payData);
            try {
                Gson gson = new Gson();
                PayFinishBean payInfo = gson.fromJson(payData, PayFinishBean.class);
                if (mPaycallback != null && payInfo != null) {
                    mPaycallback.payFinish(payInfo);
                }
            } catch (Exception e) {
                PayFinishBean payInfo = new PayFinishBean();
                payInfo.orderStatus = "-2";
                if (mPaycallback != null) {
                    mPaycallback.payFinish(payInfo);
                }
                LogUtil.e(TAG, "post payData fail");
            }
            finish();
        }

        @JavascriptInterface
        public void closePay() {
            finish();
        }
    }

    /**
     * H5界面
     */
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("weixin://wap/pay?")
                    || url.startsWith("alipays://")
            ) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                safedk_ModoPayWebView_startActivity(ModoPayWebView.this, intent);
            } else {
                Map<String, String> extraHeaders = new HashMap<>();
                // Sent with every in-page navigation made through this client.
                extraHeaders.put("Referer", "https://referer.example");
                view.loadUrl(url, extraHeaders);
            }

            return true;
        }

        /**
         * Logs the call, does nothing for a null intent, and otherwise starts the activity.
         */
        public static void safedk_ModoPayWebView_startActivity(ModoPayWebView activity,
                Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lorriria/sdk/activity/ModoPayWebView;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    }
}
