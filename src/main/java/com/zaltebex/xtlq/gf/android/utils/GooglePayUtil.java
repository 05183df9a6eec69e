/*
 * Wraps GoogleBillingManager for Play Billing. Each purchase is confirmed with the server through
 * ModoUtil.googlePayBillSuccess and consumed only when the server accepts it. Outcomes are
 * broadcast as EventBus Messages: what 9 on acceptance, 16 on failure, and 39 carrying query
 * results. Construction runs initGooglePay, which connects billing and, once connected, runs
 * consumeAllAsync, then registers the purchase-update and consume listeners. The other public
 * methods forward to the manager and do nothing when it is null.
 */
package com.zaltebex.xtlq.gf.android.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.lorriria.driverlibrary.util.ToastUtil;
import com.lorriria.sdk.activity.ModoMainActivity;
import com.lorriria.sdk.bean.ModoBaseJson;
import com.lorriria.sdk.bean.OrderBean;
import com.lorriria.sdk.contents.ModoUtil;
import com.lorriria.sdk.googlePay.GoogleBillingManager;
import com.lorriria.sdk.googlePay.PurchaseBean;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.zaltebex.xtlq.gf.android.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GooglePayUtil {

    private GoogleBillingManager mGoogleBillingManager;

    /**
     * Kept for sendClientLog, which needs it for the device ID and the upload request.
     */
    private Activity mActivity;


    public GooglePayUtil(Activity activity, GooglePayCallBack googlePayCallBack){
        mActivity = activity;
        initGooglePay(activity,googlePayCallBack);
    }

    /**
     * The setup listener runs after the billing connection attempt, and only on success does it
     * process outstanding purchases through consumeAllAsync with isQ false.
     */
    private void initGooglePay(Activity activity, GooglePayCallBack googlePayCallBack) {
        mGoogleBillingManager = new GoogleBillingManager();
        mGoogleBillingManager.initialize(activity, billingResult -> {
            if (mGoogleBillingManager.isBillResultSuccess(billingResult)){

                consumeAllAsync(activity, false);
            }
        });
        // For a successful update, the product details of each purchase are looked up first. The
        // bean sent to the server then carries the first detail entry, or null when none comes
        // back.
        mGoogleBillingManager.setPurchasesUpdatedListener((billingResult, purchases) -> {
                    //支付结果回调
                    if (mGoogleBillingManager.isBillResultSuccess(billingResult)
                            && purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            mGoogleBillingManager.querySkuDetailsAsync(
                                    GoogleBillingManager.getSku(purchase),
                                    (skuDetailsResult, skuDetails) -> {
                                        ProductDetails detail = null;
                                        if (skuDetails != null && skuDetails.size() > 0) {
                                            detail = skuDetails.get(0);
                                        }
                                        // The purchase is consumed only after the server accepts
                                        // it. On rejection it stays unconsumed, and a client log
                                        // with device build fields and the error message is
                                        // uploaded.
                                        ModoUtil.googlePayBillSuccess(mGoogleBillingManager.billPurchaseToBean(purchase, detail), new ModoUtil.GooglePayBillCallback() {
                                            @Override
                                            public void success(PurchaseBean purchaseBean) {
                                                mGoogleBillingManager.consumeAsync(purchaseBean);
                                                Message message = Message.obtain();
                                                message.what =  9;
                                                EventBus.getDefault().post(message);
                                            }

                                            @Override
                                            public void failed(String errorMsg) {

                                                sendClientLog("googlePayBillSuccess 接口 failed : Build.FINGERPRINT = " + Build.FINGERPRINT +
                                                        ",Build.MODEL=" + Build.MODEL + ",Build.SERIAL=" + Build.SERIAL + ",Build.MANUFACTURER=" + Build.MANUFACTURER +
                                                        ",Build.BRAND=" + Build.BRAND + ",Build.DEVICE=" + Build.DEVICE + ",Build.PRODUCT=" + Build.PRODUCT + ",msg = "+errorMsg);
                                                Message message = Message.obtain();
                                                message.what = 16;
                                                EventBus.getDefault().post(message);
                                            }
                                        });
                                        // Called with code 0 for each purchase once its details
                                        // lookup returns. It sits outside the server callbacks, so
                                        // it does not depend on their outcome.
                                        if (googlePayCallBack != null) {
                                            googlePayCallBack.onError(0, "充值成功");
                                        }
                                    });
                        }
                    } else {
                        //(code=6 ,message=) 基础库出错误，疑似未安装googlePlay商店
                        if (billingResult.getResponseCode() == 6
                                && TextUtils.isEmpty(billingResult.getDebugMessage())) {
                            //检查是否安装google商店了
                            if (GoogleBillingManager.isInstallGoogleStore(activity)) {
                                //打开商店设置界面
                                GoogleBillingManager.openGoogleStoreSetting(activity);
                            } else {
                                // Response code 6 with an empty debug message opens the Play Store
                                // settings when the store is installed; otherwise this toast ends
                                // in "(code=N6)".
                                ToastUtil.showMsg(activity, activity.getResources().getString(R.string.google_pay_fail) + "(code=N" + billingResult.getResponseCode() + ")");
                            }
                        } else {
                            // Every other case lands here, including a success result with a null
                            // or empty purchase list, which shows "(code=0)". The callback then
                            // receives the response code and debug message.
                            ToastUtil.showMsg(activity, activity.getResources().getString(R.string.google_pay_fail) + "(code=" + billingResult.getResponseCode() + ")");
                        }
                        //支付失败
                        if(billingResult != null && googlePayCallBack != null) googlePayCallBack.onError(billingResult.getResponseCode(),billingResult.getDebugMessage());
                    }
            });

        // A failed consume only shows a toast with the response code; nothing is retried here.
        mGoogleBillingManager.setConsumeResponseListener((billingResult, outToken) -> {
            if (!mGoogleBillingManager.isBillResultSuccess(billingResult)) {
                ToastUtil.showMsg(activity, activity.getResources().getString(R.string.google_tip_pay) + "(code=" + billingResult.getResponseCode() + ")");
            }
        });

    }



    /**
     * 重复消除订单
     */
    public void consumeAllAsync(Activity activity,boolean isQ){

        // Each purchase the manager hands back goes through the same server confirmation as a new
        // purchase, but a rejection posts what 16 without a client log. Returns at once if billing
        // was not set up or activity is null.
        if (mGoogleBillingManager == null || activity == null){
            return;
        }
        BillingResult billingResult =  mGoogleBillingManager.consumeAllAsync(purchase -> {
            ModoUtil.googlePayBillSuccess(purchase, new ModoUtil.GooglePayBillCallback() {
                @Override
                public void success(PurchaseBean purchaseBean) {
                    mGoogleBillingManager.consumeAsync(purchaseBean);
                    Message message = Message.obtain();
                    message.what = 9;
                    EventBus.getDefault().post(message);
                }
                @Override
                public void failed(String errorMsg) {
                    Message message = Message.obtain();
                    message.what = 16;
                    EventBus.getDefault().post(message);
                }
            });
        } ,isQ);

        // A non-success result from starting the operation is posted as what 16, with the debug
        // message as obj, separately from any per-purchase results.
        if (!mGoogleBillingManager.isBillResultSuccess(billingResult)) {
            Message message = Message.obtain();
            message.what = 16;
            message.obj = billingResult.getDebugMessage();
            EventBus.getDefault().post(message);
        }
    }

    /**
     * Posts the manager's result as the obj of a what 39 message; false is passed through as the
     * manager's second argument.
     */
    public void queryAllPurchases() {
        if (mGoogleBillingManager != null) {
            mGoogleBillingManager.queryAllPurchases(result -> {
                Message message = Message.obtain();
                message.what = 39;
                message.obj = result;
                EventBus.getDefault().post(message);
            },false);
        }
    }

    /**
     * Forwards straight to the manager, and does nothing when billing was not set up.
     */
    public void querySkuDetailsAndPurchaseAsync(String sku,String productId,String productType){
        if (mGoogleBillingManager != null) {
            mGoogleBillingManager.querySkuDetailsAndPurchaseAsync(sku, productId, productType);
        }
    }

    public void queryAllPurchaseList(String accessToken,String openId, String platform, String action) {
        if (mGoogleBillingManager != null){
            mGoogleBillingManager.queryAllPurchaseList(list -> {
                if (list != null && list.size() > 0){
                    ArrayList<OrderBean> orderBeans = new ArrayList<>();
                    for (PurchaseBean purchaseBean : list) {
                        OrderBean orderBean = new OrderBean();
                        orderBean.setPurchaseToken(purchaseBean.getPurchaseToken());
                        orderBean.setProductId(purchaseBean.getSku());
                        orderBean.setOrderId(purchaseBean.getOrderId());
                        orderBean.setUcOrderId(purchaseBean.getAccountIdentifiers().getObfuscatedAccountId());
                        orderBean.setPurchaseTime(purchaseBean.getPurchaseTime());
                        orderBean.setOriginalJson(purchaseBean.getOriginalJson());
                        orderBeans.add(orderBean);
                    }
                    ModoUtil.uploadGooglePayOrder(accessToken,openId, platform, action,orderBeans);
                }

            },false);
        }
    }

    /**
     * Releases the billing manager.
     */
    public void destroy() {
        if (mGoogleBillingManager != null) {
            mGoogleBillingManager.destroy();
        }
    }

    /**
     * Appends the device ID to the log and uploads it. A successful response is ignored, and a
     * failure only prints its stack trace.
     */
    protected void sendClientLog(String log) {

        String androidDeviceId = ModoMainActivity.getDeviceId(mActivity);
        String finalLog = log + ", deviceId:" + androidDeviceId;
        ModoLoginHttp.getInstance().uploadClientLog(mActivity, finalLog, new Callback<ModoBaseJson>() {
            @Override
            public void onResponse(Call<ModoBaseJson> call, Response<ModoBaseJson> response) {

            }

            @Override
            public void onFailure(Call<ModoBaseJson> call, Throwable t) {
                if (t != null) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Used for both outcomes: code 0 with a success text after a purchase update, or the billing
     * response code and debug message on failure.
     */
    public interface GooglePayCallBack{
        void onError(int code,String msg);
    }
}
