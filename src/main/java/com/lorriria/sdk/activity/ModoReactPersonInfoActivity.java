/*
 * Hosts the "personalCenter" React Native screen and relays events between its JS side and the
 * rest of the SDK through EventBus. The static open() overloads store the app id, version, target
 * page and close callback in static fields, then start the activity; getLanchBundle later puts
 * that page and the stored user's token into the launch options. onEvenMainThread maps each JS
 * "event" name to a native action, and many of these actions post a Message to EventBus. Replies
 * such as EVENT_INQUIRE_OK, BILL_SUCCESS, BILL_FAIL and the red-dot count come back through the
 * same method and are sent to JS with NativeToRNModule.sendMsg. The fields are static, so the most
 * recent open() call decides the page of any instance and which callback is told on destroy.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.sdk.R;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.bean.RNBean;
import com.lorriria.sdk.bean.UpdateTaskBean;
import com.lorriria.sdk.callback.OpenCenterCallback;
import com.lorriria.sdk.contents.EventBusContents;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.googlePay.PurchaseBean;
import com.lorriria.sdk.rn.NativeToRNModule;
import com.lorriria.sdk.util.Purchase;
import com.lorriria.util.SPUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ModoReactPersonInfoActivity extends ModoReactBaseActivity {

    /**
     * Set by open() before the activity starts; shared by every instance and overwritten by each
     * later open() call.
     */
    protected static String mVersionName;
    protected static String mAppId;
    protected static String mToPageType;
    protected static OpenCenterCallback mOpenCenterCallback;

    private Purchase mPurchase;
    private boolean isGetData;

    /**
     * Defaults the target page to "userAccountCenter" and passes no close callback.
     */
    public static void open(Context context, String appId, String versionName) {
        open(context, appId, versionName, "userAccountCenter");
    }

    public static void open(Context context, String appId, String versionName, String toPageType) {
        open(context, appId, versionName, toPageType, null);
    }


    /**
     * The Intent carries no extras; the launch data reaches the screen only through the static
     * fields assigned here.
     */
    public static void open(Context context, String appId, String versionName, String toPageType, OpenCenterCallback openCenterCallback) {
        mAppId = appId;
        mVersionName = versionName;
        mOpenCenterCallback = openCenterCallback;
        mToPageType = toPageType;
        safedk_ModoReactPersonInfoActivity_startActivity(context,
                new Intent(context, ModoReactPersonInfoActivity.class));
    }

    /**
     * Keeps one bill inquiry outstanding at a time: queryInventoryAsync sets it after posting
     * EVENT_INQUIRE_BILL, and the EVENT_INQUIRE_OK branch clears it.
     */
    private volatile boolean isGettingData;

    @Override
    public String getMainComponentName() {
        // Must match the component name registered on the JS side, or no screen is mounted.
        return "personalCenter";
    }

    @Override
    public Bundle getLanchBundle() {
        Bundle bundle = super.getLanchBundle();
        // The token is added only when a "local_user" JSON string is stored; otherwise the bundle
        // has no "token" key and JS must handle that.
        String userJson = SPUtil.getInstance(mActivity).getString("local_user");
        if (userJson != null && !TextUtils.isEmpty(userJson)) {
            ModoUserinfo modoUserinfo = JSON.parseObject(userJson, ModoUserinfo.class);
            bundle.putString("token", modoUserinfo.getToken());
        }
        // Added unconditionally, so it is null if the activity starts without open() having run.
        bundle.putString("toPageType", mToPageType);
        return bundle;
    }

    @Override
    protected void onEvenMainThread(int event, Object data) {
        if (event == EventBusContents.EVENT_RN) {
            // EVENT_RN carries a JSON string whose "event" field names the action. A payload
            // without that field throws here, before any case runs.
            String status = new JsonParser().parse(data.toString()).getAsJsonObject().get("event").getAsString();
            switch (status) {
                case "toPushAuth":
                    toPushAuth();
                    break;
                case "twitterBind":
                    twitterLogin("twitterBind");
                    break;
                case "requestPushAuth":
                    requestPushAuth();
                    break;
                case "fbBind":
                    fbLogin("fbBind");
                    break;
                case "googleBind":
                    googleLogin("googleBind");
                    break;
                case "lineBind":
                    lineLogin("lineBind");
                    break;
                case "wechatBind":
                    wechatLogin("wechatBind");
                    break;
                case "personalCenterClose":
                    finish();
                    break;
                case "failOrder":
                    isGetData = true;
                    // The result comes back later as EVENT_INQUIRE_OK and is forwarded by
                    // inquireOk; a second "failOrder" during a pending query posts nothing.
                    queryInventoryAsync();
                    break;
                case "modoPushRedDot":
                    requestRedPoint();
                    break;
                case "orderRedelivery":
                    // The outcome arrives as BILL_SUCCESS or BILL_FAIL, and both are reported to
                    // JS under the same "orderRedelivery" event.
                    consumeOrder();
                    break;
                // The two cases share one body: both clear the preload cache and then call
                // clearCacheData; only "evaluationGo" first opens the rating screen.
                case "clearCache":
                case "evaluationGo":
                    if ("evaluationGo".equals(status)) {
                        ScoreActivity.rateNow(mActivity);
                    }
                    PreloadUtil.clearAllCache(mActivity);
                    clearCacheData("clearCache", true);
                    break;
                case "logout":
                    // The flag is stored before finishing, so whoever receives the message below
                    // can already read it.
                    SPUtil.getInstance(mActivity).putString("isSwitchAccount", "1");
                    finish();
                    Message message = Message.obtain();
                    message.what = 6;
                    //退出时通知父层调用的行为
                    EventBus.getDefault().post(message);
                    break;
                case "showCustomerService":
                    showCustomerService(data);
                    break;
                default:
                    break;
            }
        } else if (event == EventBusContents.EVENT_INQUIRE_OK) {// 订单处理状态查询
            // Cleared before forwarding, so a later "failOrder" can query again even if inquireOk
            // throws.
            isGettingData = false;
            inquireOk(data);
        } else if (event == EventBusContents.BILL_SUCCESS) {
            WritableMap params = Arguments.createMap();
            params.putString("event", "orderRedelivery");
            // Success sends the literal "success", while failure sends a localized text, so JS can
            // only detect success by that exact value.
            params.putString("status", "success");
            NativeToRNModule.sendMsg(mReactInstanceManager.getCurrentReactContext(), params);
        } else if (event == EventBusContents.BILL_FAIL) {
            WritableMap params = Arguments.createMap();
            params.putString("event", "orderRedelivery");
            params.putString("status", mActivity.getResources().getString(R.string.bill_fail));
            NativeToRNModule.sendMsg(mReactInstanceManager.getCurrentReactContext(), params);
        } else if (event == EventBusContents.EVENT_MODO_PUSH_RED_DOT_OK) {
            WritableMap params = Arguments.createMap();
            params.putString("event", "modoPushRedDot");
            params.putString("status", "success");
            WritableMap writableMap = Arguments.createMap();
            // The event data must be an Integer; any other type throws ClassCastException here.
            writableMap.putInt("redPoint", (Integer) data);
            params.putMap("data", writableMap);
            NativeToRNModule.sendMsg(mReactInstanceManager.getCurrentReactContext(), params);

        } else if (event == ModoContents.WX_LOGIN_SUCCESS) {
            wechatLoginSuccess(data.toString());
        } else if (event == ModoContents.WX_LOGIN_FAILURE) {
            wechatLoginFailure(data.toString());
        }
    }

    /**
     * 查询处理异常订单
     *
     * @param data 订单集合
     */
    private void inquireOk(Object data) {
        // The cast checks only that data is a List and runs outside the try; null data fails in
        // the loop and is caught.
        List<PurchaseBean> purchaseBeans = (List<PurchaseBean>) data;
        try {
            // Each purchase goes out as its own "failOrder" message with a one-element array, not
            // as one batch.
            for (PurchaseBean item : purchaseBeans) {
                WritableArray writableArray = Arguments.createArray();
                WritableMap productInfo = Arguments.createMap();
                productInfo.putString("cp_order_id", item.getAccountIdentifiers().getObfuscatedAccountId());
                String developerPayload = item.getAccountIdentifiers().getObfuscatedProfileId();
                if (TextUtils.isEmpty(developerPayload))
                    developerPayload = String.valueOf(item.getPurchaseTime() / 1000L);
                productInfo.putString("timestamp", developerPayload);

                // With a currency the amount and name come from the bean; without one, the SKU is
                // used as order_name.
                if (!TextUtils.isEmpty(item.getCurrency())) {
                    productInfo.putString("currency", item.getCurrency());
                    productInfo.putString("order_amount", item.getOrder_amount());
                    productInfo.putString("order_name", item.getOrder_name());
                } else {
                    productInfo.putString("order_name", item.getSku());
                }

                writableArray.pushMap(productInfo);

                WritableMap params = Arguments.createMap();
                params.putString("event", "failOrder");
                params.putArray("data", writableArray);
                NativeToRNModule.sendMsg(mReactInstanceManager.getCurrentReactContext(), params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void consumeOrder() {
        Message message = Message.obtain();
        message.what = EventBusContents.EVENT_CONSUME_BILL;
        EventBus.getDefault().post(message);
    }

    private void queryInventoryAsync() {
        if (!isGettingData) {
            Message message = Message.obtain();
            message.what = EventBusContents.EVENT_INQUIRE_BILL;
            EventBus.getDefault().post(message);
            isGettingData = true;
        }
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            // Kept so that onCreate can reach the parent view of the root view.
            private RNGestureHandlerEnabledRootView gestureHandlerEnabledRootView;

            @Override
            protected Bundle getLaunchOptions() {
                return getLanchBundle();
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                // super.onCreate builds the root view through createRootView, so the field is set
                // before the parent lookup below.
                super.onCreate(savedInstanceState);
                overridePendingTransition(R.anim.modo_left_to_right_ani, 0);
                //判断自定义底层透明父容器设置点击时间,点击空白区域后退出
                ((ViewGroup) gestureHandlerEnabledRootView.getParent()).setOnClickListener(view -> finish());
            }

            @Override
            protected ReactRootView createRootView() {
                gestureHandlerEnabledRootView = new RNGestureHandlerEnabledRootView(ModoReactPersonInfoActivity.this);
                return gestureHandlerEnabledRootView;
            }
        };
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 through 25 the override configuration is dropped and the inherited call is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit animation replaces the default transition.
        overridePendingTransition(0, R.anim.modo_right_to_left_ani);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is told whenever this instance is destroyed, whatever the reason it
        // finished.
        if (mOpenCenterCallback != null) {
            mOpenCenterCallback.close();
        }
    }

    /**
     * Expects data to be a JSON String in the RNBean<UpdateTaskBean> shape and posts only its data
     * field as the message object.
     */
    private void updateTaskData(Object data) {
        Type type = new TypeToken<RNBean<UpdateTaskBean>>() {
        }.getType();
        String json = (String) data;
        UpdateTaskBean updateTaskBean = new Gson().<RNBean<UpdateTaskBean>>fromJson(json, type).data;
        Message message = Message.obtain();
        message.what = EventBusContents.EVENT_UPDATE_TASK_DATA;
        message.obj = updateTaskBean;
        EventBus.getDefault().post(message);
    }

    private void requestRedPoint() {
        Message message = Message.obtain();
        message.what = EventBusContents.EVENT_MODO_PUSH_RED_DOT;
        EventBus.getDefault().post(message);
    }

    /**
     * Logs the call and returns quietly on a null intent; otherwise it passes the intent to
     * BrandSafetyUtils.detectAdClick before starting the activity.
     */
    public static void safedk_ModoReactPersonInfoActivity_startActivity(Context context,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lorriria/sdk/activity/ModoReactPersonInfoActivity;->startActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.facebook.react");
        startActivity(context, intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Each touch is reported to DetectTouchUtils before normal dispatch, and dispatch is never
        // blocked.
        DetectTouchUtils.activityOnTouch("com.facebook.react", me);
        return super.dispatchTouchEvent(me);
    }
}
