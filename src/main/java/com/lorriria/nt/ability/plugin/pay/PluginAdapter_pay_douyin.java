/*
 * Connects pay and riskInfo to the IUnionService obtained from GBCommonSDK. pay copies the order,
 * amount and product fields of Opt_pay into a PayInfo. On success it relays the SDK's result
 * object, and on failure the SDK's code and message. riskInfo returns the service's risk-control
 * string directly. onInit sets nothing up, and setDefaultMsg adds no codes of its own.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayResult;
import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;

public class PluginAdapter_pay_douyin extends PluginAdapter<Plugin_pay>
{
    private static final String TAG = "PluginAdapter_douyin";

    public PluginAdapter_pay_douyin()
    {
        classPath2CheckEnabled = "com.bytedance.ttgame.tob.common.host.api.GBCommonSDK";
        name = "douyin";
        version = "1.0.0";

        apiList.add("pay");
        apiList.add("riskInfo");
    }

    @Override
    protected void setDefaultMsg(Context context)
    {
        super.setDefaultMsg(context);
    }

    @Override
    protected void onInit(Context context)
    {
    }

    public void riskInfo(Activity context, Plugin_pay.Opt_riskInfo opt, Callback<Plugin_pay.Result_riskInfo> callback)
    {
        // The service is fetched on every call, and the ticket is reported synchronously before
        // riskInfo returns.
        IUnionService unionService = GBCommonSDK.getService(IUnionService.class);
        String verifyTicket = unionService.getRiskControlInfo();

        if (callback != null)
        {
            callback.success(new Plugin_pay.Result_riskInfo(verifyTicket));
        }
    }

    public void pay(Activity context, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback)
    {

        PayInfo payInfo = new PayInfo();
        payInfo.setCpOrderId(opt.cpOrderId); // 游戏内部订单号
        // A price of 6.00 is sent as 600.
        payInfo.setAmountInCent(opt.amountInCent); // 支付金额，单位为分
        payInfo.setProductId(opt.dyProductId); // 抖音商品id
        payInfo.setProductName(opt.dyProductName); // 商品名称
        payInfo.setSdkParam(opt.sdkParam); // 游戏方透传

        IUnionService unionService = GBCommonSDK.getService(IUnionService.class);
        unionService.pay(context, payInfo, new IPayCallback<PayResult>()
        {
            @Override
            public void onSuccess(PayResult result)
            {
                new Gson();
                if (callback != null)
                {
                    // The whole PayResult object is handed back as the result data.
                    callback.success(new Plugin_pay.Result_pay(result));
                }
            }

            @Override
            public void onFailed(PayResult result)
            {
                if (callback != null)
                {
                    // The SDK code is turned into a string by concatenating it with "".
                    callback.fail(new Msg_pay(result.getSdkCode() + "", result.getSdkMessage()));
                }
            }
        });
    }
}
