/*
 * Connects to the AppCoins billing service and offers pay, consume and queryPurchases on top of
 * it. onInit must run first: it builds the billing client cab, starts its asynchronous connection,
 * and subscribes to activity results so they reach the client. pay launches the purchase flow on a
 * worker thread and stores the caller's callback in payCallback only once the launch returns OK.
 * purchasesUpdatedListener later reports the purchase outcome through that stored callback.
 * consume calls the client directly, and queryPurchases calls it on its own thread.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.BillingFlowParams;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;
import com.appcoins.sdk.billing.ResponseCode;
import com.appcoins.sdk.billing.helpers.CatapultBillingAppCoinsFactory;
import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;
import com.appcoins.sdk.billing.types.SkuType;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;

import java.util.List;

public class PluginAdapter_pay_aptoide extends PluginAdapter<Plugin_pay>
{
    // post message on logcat
    private final static String TAG = "AptoidePay";

    /**
     * Callback of the latest successfully launched purchase. It is written on the UI thread in pay
     * and read by purchasesUpdatedListener, so each new launch replaces the previous one.
     */
    private Callback<Plugin_pay.Result_pay> payCallback;
    private AppcoinsBillingClient cab;
    PurchasesUpdatedListener purchasesUpdatedListener;


    public PluginAdapter_pay_aptoide()
    {
        classPath2CheckEnabled = "com.appcoins.sdk.billing.AppcoinsBillingClient";
        name = "aptoide";
        version = "1.0.0";

        // Each entry matches a public method of this class: pay, consume and queryPurchases.
        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
    }

    @Override
    protected void onInit(Context context)
    {
        super.onInit(context);

        Application application = (Application) context.getApplicationContext();

        // Passes every activity result to the billing client; results that arrive while cab is
        // null or not ready are ignored.
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>()
        {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter)
            {
                if (cab != null && cab.isReady())
                {
                    cab.onActivityResult(data.requestCode, data.resultCode, data.intent);
                }
            }
        });

        //region 连接支付服务
        AppCoinsBillingStateListener billingStateListener = new AppCoinsBillingStateListener()
        {
            @Override
            public void onBillingSetupFinished(int responseCode)
            {
                // A setup failure only logs, and cab stays unready, so later pay calls fail at
                // their isReady check.
                if (responseCode != ResponseCode.OK.getValue())
                {
                    Log.d(TAG, "Problem setting up in-app billing: " + responseCode);
                    return;
                }

                Log.d(TAG, "Setup successful.");
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                Log.d(TAG, "Disconnected");
            }
        };

        // Reports the purchase outcome through payCallback; while no launch has succeeded,
        // payCallback is null and nothing is reported.
        purchasesUpdatedListener = (responseCode, purchases) -> {
            if (responseCode == ResponseCode.OK.getValue()) {
                if (payCallback != null) {
                    payCallback.success(new Plugin_pay.Result_pay(purchases));
                }
            } else if (payCallback != null) {
                // A non-OK code is named by indexing ResponseCode.values() with the code, so code
                // 1 yields the second declared constant.
                payCallback.fail(new Msg_pay(String.valueOf(responseCode), ResponseCode.values()[responseCode].name()));
            }
        };

        // 初始化支付服务
        String walletKey = application.getString(R.string.appcoins_wallet_key);
        // The key comes from the appcoins_wallet_key string resource, and the listener passed here
        // receives every purchase update from this client.
        cab = CatapultBillingAppCoinsFactory
                .BuildAppcoinsBilling(application, walletKey, purchasesUpdatedListener);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        cab.startConnection(billingStateListener);
        //endregion
    }

    //region 支付

    public void pay(Activity context, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback)
    {
        // cab is assigned only in onInit, so pay requires onInit to have run.
        if (!cab.isReady())
        {
            Log.d(TAG, "Billing service is not ready yet to make purchases.");
            callback.fail(new Msg_pay("Billing service is not ready yet to make purchases."));
            return;
        }

        // Launch the purchase UI flow.
        Log.d(TAG, "Launching purchase flow.");

        String type = SkuType.inapp.toString();

        // The third argument is an order id built as "orderId=" followed by the current time in
        // milliseconds.
        BillingFlowParams billingFlowParams = new BillingFlowParams(
                opt.appCoinsSkuId,
                type,
                "orderId=" + System.currentTimeMillis(),
                opt.appCoinsDeveloperPayload,
                opt.appCoinsOrigin);


        // launchBillingFlow runs off the calling thread, and its result is posted back with
        // runOnUiThread so the callback and the AlertDialog run on the UI thread.
        Thread thread = new Thread(() ->
        {
            int response = cab.launchBillingFlow(context, billingFlowParams);

            context.runOnUiThread(() ->
            {
                if (response != ResponseCode.OK.getValue())
                {
                    callback.fail(new Msg_pay(String.valueOf(response), ResponseCode.values()[response].name()));

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Error purchasing with response code : " + response);
                    builder.setNeutralButton("OK", null);
                    Log.d(TAG, "Error purchasing with response code : " + response);
                    builder.create().show();
                } else
                {
                    // Stored only on OK. A failed launch reports through callback directly and
                    // leaves any earlier payCallback in place.
                    this.payCallback = callback;
                }
            });
        });

        thread.start();
    }

    //endregion

    //region 查询购买

    public void queryPurchases(Activity context
            , Plugin_pay.Opt_queryPurchases opt
            , Callback<Plugin_pay.Result_queryPurchases> callback)
    {
        // The query covers only in-app SKUs, and callback.success is invoked from this worker
        // thread, not the UI thread.
        Thread thread = new Thread(() -> {
            List purchasedList = cab.queryPurchases(SkuType.inapp.toString()).getPurchases();

            callback.success(new Plugin_pay.Result_queryPurchases(purchasedList));
        });

        thread.start();
    }
    //endregion

    //region 消费

    public void consume(Activity context
            , Plugin_pay.Opt_consume opt
            , Callback<Plugin_pay.Result_consume> callback)
    {
        if (!cab.isReady())
        {
            return;
        }

        if (opt.purchaseToken == null)
        {
            callback.fail(new Msg_pay("Purchase token is null"));
            return;
        }

        // Start consumption flow.
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener()
        {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken)
            {
                Log.d(TAG, "Consumption finished. Purchase: " + purchaseToken + ", result: " + responseCode);

                if (responseCode == ResponseCode.OK.getValue())
                {
                    Log.d(TAG, "Consumption successful. Provisioning.");
                    callback.success(new Plugin_pay.Result_consume(responseCode));
                } else
                {
                    Log.e(TAG, "Error while consuming token: " + purchaseToken);

                    callback.fail(new Msg_pay(String.valueOf(responseCode)));
                }
                Log.d(TAG, "End consumption flow.");
            }
        };

        // The result arrives in onConsumeResponse; on success, Result_consume carries the response
        // code.
        cab.consumeAsync(opt.purchaseToken, consumeResponseListener);
    }
    //endregion
}
