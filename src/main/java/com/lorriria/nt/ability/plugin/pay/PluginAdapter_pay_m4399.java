/*
 * Implements only pay, by handing an order built from the caller's price, order number and product
 * name to the OperateCenter recharge screen. Its finished listener reports a completed payment as
 * a JSON string of the returned code and message, and anything else as a failure carrying just the
 * code.
 */
package com.lorriria.nt.ability.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Order;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;

import java.util.HashMap;

public class PluginAdapter_pay_m4399 extends PluginAdapter<Plugin_pay> {
    private static final String TAG = "PluginAdapter_pay_m4399";
    private OperateCenter mOpeCenter;

    public PluginAdapter_pay_m4399() {
        classPath2CheckEnabled = "cn.m4399.operate.OperateCenter";
        name = "m4399";
        version = "1.0.0";
        apiList.add("pay");
    }

    public void pay(Activity activity, final Plugin_pay.Opt_pay opt, final Callback<Plugin_pay.Result_pay> callback) {
        // 初始化OperateCenter单例对象
        if(mOpeCenter==null){
            Log.d(TAG, "尝试获取OperateCenter实例");
            mOpeCenter = OperateCenter.getInstance();
        }
        Log.d(TAG, "进入支付");
        mOpeCenter.recharge(activity,
                new Order(opt.productPrice, opt.orderNo)
                        .supportExcess(false) // 不支持超额支付
                        .commodity(opt.productName), // 商品名
                new OperateCenter.OnRechargeFinishedListener() {
                    @Override
                    public void onRechargeFinished(boolean rechargeDone, int code, String msg) {
                        // rechargeDone 表示用户是否支付完成
                        HashMap<String,String> stringStringMap = new HashMap<>();
                        stringStringMap.put("code",String.valueOf(code));
                        stringStringMap.put("msg",msg);
                        // 使用Gson序列化Map对象
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(stringStringMap);
                        if (rechargeDone) {
                            callback.success(new Plugin_pay.Result_pay(jsonString));
                        }else{
                            // Failures carry only the code as a string; msg is logged below but
                            // not passed to the callback.
                            callback.fail(new Msg_pay(String.valueOf(code)));
                        }
                        Log.d(TAG, "支付结果：" + code + msg);
                    }
                });
    }

    /**
     * Only the base-class default messages are used.
     */
    @Override
    protected void setDefaultMsg(Context ctx) {
        super.setDefaultMsg(ctx);
    }


}
