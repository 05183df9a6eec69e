/*
 * Bridges the basic plugin API to UJoySDK. Each public method wraps its SDK call in a catch of
 * Throwable. A thrown error is logged and passed to callback.fail with a code shaped like
 * "ujoy_<api>_exception"; storeReview instead reports success with 0. getDeviceId and
 * inspectionText reach SDK methods through reflection and dynamic proxies. If those methods cannot
 * be found or called, they fall back to a local device id or to the unchanged text. A static flag
 * makes sure the activity-destroy listener is registered once per process, however many adapter
 * instances are initialised.
 */
package com.lorriria.nt.ability.plugin.basic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.DeviceUtil;
import com.ujoy.games.sdk.UJoySDK;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PluginAdapter_basic_ujoy extends PluginAdapter<Plugin_basic> {
    private static final String TAG = "Adapter_basic_ujoy";
    private static final String LOG_PREFIX = "[UjoySDK] ";
    /**
     * Shared by every instance and never reset, so only the first onInit in the process subscribes
     * to ON_DESTROY.
     */
    private static final AtomicBoolean BOUND = new AtomicBoolean(false);

    public PluginAdapter_basic_ujoy() {
        // Holds the fully qualified name of the UJoySDK class.
        this.classPath2CheckEnabled = "com.ujoy.games.sdk.UJoySDK";
        this.name = "ujoy";
        this.version = "1.0.0";
        apiList.add("openFaq");
        apiList.add("openCs");
        apiList.add("openCommunity");
        // "showCafe" is exposed as a second API name for openCommunity.
        apiList.add("showCafe");
        apiList.add("handleBackPressed");
        apiList.add("isSdkViewShown");
        apiList.add("getDeviceId");
        apiList.add("inspectionText");
        apiList.add("openWebview");
        apiList.add("storeReview");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        Log.i(TAG, LOG_PREFIX + "basic ujoy adapter init");
        bindOnce();
    }

    private void bindOnce() {
        // compareAndSet checks and sets the flag in one atomic step, so two concurrent onInit
        // calls cannot both register the listener.
        if (!BOUND.compareAndSet(false, true)) {
            return;
        }
        // Activity 销毁时通知 SDK
        Core.emitter.on(Core.ON_DESTROY, new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String event, Activity activity, Emitter emitter) {
                try {
                    // Every destroyed activity the emitter reports is passed to the SDK. Errors
                    // are swallowed after logging.
                    UJoySDK.onDestroy(activity);
                } catch (Throwable t) {
                    // 不要因为这里抛异常影响宿主生命周期
                    Log.e(TAG, LOG_PREFIX + "onDestroy error", t);
                }
            }
        });
    }

    public void openFaq(Activity activity, Plugin_basic.Opt_openFaq opt, Callback<Plugin_basic.Result_openFaq> callback) {
        try {
            // The second argument is passed as null, and success with 1 is reported once the call
            // returns without throwing.
            UJoySDK.showFaqs(activity, null);
            if (callback != null) {
                callback.success(new Plugin_basic.Result_openFaq(1));
            }
        } catch (Throwable t) {
            Log.e(TAG, LOG_PREFIX + "openFaq error", t);
            if (callback != null) {
                callback.fail(new Msg_basic("ujoy_openFaq_exception", t.getMessage()));
            }
        }
    }

    public void openCs(Activity activity, Plugin_basic.Opt_openCs opt, Callback<Plugin_basic.Result_openCs> callback) {
        try {
            // The SDK receives a deep copy of opt.metaData, or null when there is none.
            UJoySDK.showConversation(activity, parseMetaDataFromUserData(opt));
            if (callback != null) {
                callback.success(new Plugin_basic.Result_openCs(1));
            }
        } catch (Throwable t) {
            Log.e(TAG, LOG_PREFIX + "openCs error", t);
            if (callback != null) {
                callback.fail(new Msg_basic("ujoy_openCs_exception", t.getMessage()));
            }
        }
    }

    private HashMap<String, Object> parseMetaDataFromUserData(Plugin_basic.Opt_openCs opt) {
        // A null opt, a null map and an empty map all yield null, so the SDK never receives an
        // empty map.
        if (opt == null || opt.metaData == null || opt.metaData.isEmpty()) {
            return null;
        }
        return mapToHashMap(opt.metaData);
    }

    /**
     * Copies recursively: each nested Map becomes a new HashMap and each nested List a new
     * ArrayList, while all other values keep the same reference. For example,
     * {"a":{"b":[{"c":1}]}} comes back as HashMap → HashMap → ArrayList → HashMap.
     */
    private HashMap<String, Object> mapToHashMap(Map<String, Object> metaData) {
        HashMap<String, Object> hashMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : metaData.entrySet()) {
            Object val = entry.getValue();
            if (val instanceof Map) {
                hashMap.put(entry.getKey(), mapToHashMap((Map<String, Object>) val));
            } else if (val instanceof List) {
                hashMap.put(entry.getKey(), listToList((List<Object>) val));
            } else {
                hashMap.put(entry.getKey(), val);
            }
        }
        return hashMap;
    }

    /**
     * Mirror of mapToHashMap for lists. Element order is kept, and maps or lists inside are
     * converted the same way.
     */
    private List<Object> listToList(List<Object> list) {
        List<Object> result = new ArrayList<>();
        for (Object v : list) {
            if (v instanceof Map) {
                result.add(mapToHashMap((Map<String, Object>) v));
            } else if (v instanceof List) {
                result.add(listToList((List<Object>) v));
            } else {
                result.add(v);
            }
        }
        return result;
    }

    public void openCommunity(Activity activity, Plugin_basic.Opt_openCommunity opt, Callback<Plugin_basic.Result_openCommunity> callback) {
        try {
            UJoySDK.showCafe(activity);
            if (callback != null) {
                callback.success(new Plugin_basic.Result_openCommunity(1));
            }
        } catch (Throwable t) {
            Log.e(TAG, LOG_PREFIX + "openCommunity error", t);
            if (callback != null) {
                callback.fail(new Msg_basic("ujoy_openCommunity_exception", t.getMessage()));
            }
        }
    }

    /**
     * Reuses openCommunity's option and result types, so both API names behave identically.
     */
    public void showCafe(Activity activity, Plugin_basic.Opt_openCommunity opt, Callback<Plugin_basic.Result_openCommunity> callback) {
        openCommunity(activity, opt, callback);
    }

    /**
     * 交给 SDK 处理返回键，回传 SDK 是否已处理。
     */
    public void handleBackPressed(Activity activity, Plugin_basic.Opt_handleBackPressed opt, Callback<Plugin_basic.Result_handleBackPressed> callback) {
        try {
            // The SDK's answer is passed on unchanged; false tells the caller the SDK did not
            // consume the back press.
            boolean handled = UJoySDK.handleBackPressed(activity);
            if (callback != null) {
                callback.success(new Plugin_basic.Result_handleBackPressed(handled));
            }
        } catch (Throwable t) {
            Log.e(TAG, LOG_PREFIX + "handleBackPressed error", t);
            if (callback != null) {
                callback.fail(new Msg_basic("ujoy_handleBackPressed_exception", t.getMessage()));
            }
        }
    }

    public void isSdkViewShown(Activity activity, Plugin_basic.Opt_isSdkViewShown opt, Callback<Plugin_basic.Result_isSdkViewShown> callback) {
        try {
            // Static query that ignores the activity argument.
            boolean shown = UJoySDK.isSdkViewShown();
            if (callback != null) {
                callback.success(new Plugin_basic.Result_isSdkViewShown(shown));
            }
        } catch (Throwable t) {
            Log.e(TAG, LOG_PREFIX + "isSdkViewShown error", t);
            if (callback != null) {
                callback.fail(new Msg_basic("ujoy_isSdkViewShown_exception", t.getMessage()));
            }
        }
    }

    public void getDeviceId(Activity activity, Plugin_basic.Opt_getDeviceId opt, Callback<Plugin_basic.Result_getDeviceId> callback) {
        try {
            // 先尝试 SDK 的 getDeviceId，失败就 fallback 到 DeviceUtil
            boolean invoked = tryGetDeviceIdBySdk(activity, callback);
            if (!invoked && callback != null) {
                callback.success(new Plugin_basic.Result_getDeviceId(DeviceUtil.getDeviceId(activity)));
            }
        } catch (Throwable t) {
            if (callback != null) {
                callback.fail(new Msg_basic("ujoy_getDeviceId_exception", t.getMessage()));
            }
        }
    }

    /**
     * Returns whether an SDK method was called successfully. With the callback variant, that is
     * true as soon as the call is made, and the actual answer comes later through the proxy.
     */
    private boolean tryGetDeviceIdBySdk(Context context, Callback<Plugin_basic.Result_getDeviceId> callback) {
        try {
            // First tries getDeviceId(Context, Object) with a null second argument and passes its
            // return value to the callback. If the method is missing, returns null or anything
            // throws, the callback-interface variant is tried next. This includes SDK exceptions,
            // which invoke wraps.
            Object id = UJoySDK.class.getMethod("getDeviceId", Context.class, Object.class).invoke(null, context, null);
            if (id == null) {
                throw new IllegalStateException("getDeviceId returned null");
            }
            if (callback != null) {
                callback.success(new Plugin_basic.Result_getDeviceId(String.valueOf(id)));
            }
            return true;
        } catch (Throwable e) {
            try {
                // 退而使用带回调接口的 getDeviceId(Context, UjoyDeviceIdCallback)
                Class<?> cbInterface = Class.forName("com.ujoy.games.sdk.UjoyDeviceIdCallback");
                // Turns onSuccess(x) into success with String.valueOf(x) and onFail(x) into fail
                // with code "ujoy_getDeviceId_fail". Any other interface method, or a call with no
                // arguments, does nothing. Exceptions thrown by the caller's callback are logged
                // here rather than reaching the SDK.
                InvocationHandler handler = new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        try {
                            String name = method.getName();
                            if ("onSuccess".equals(name) && args != null && args.length >= 1) {
                                if (callback != null) {
                                    callback.success(new Plugin_basic.Result_getDeviceId(String.valueOf(args[0])));
                                }
                            } else if ("onFail".equals(name) && args != null && args.length >= 1) {
                                if (callback != null) {
                                    callback.fail(new Msg_basic("ujoy_getDeviceId_fail", String.valueOf(args[0])));
                                }
                            }
                        } catch (Throwable t) {
                            Log.e(TAG, LOG_PREFIX + "getDeviceId callback error", t);
                        }
                        // Returning null suits void callback methods.
                        return null;
                    }
                };

                Object cbProxy = Proxy.newProxyInstance(cbInterface.getClassLoader(), new Class<?>[]{cbInterface}, handler);

                // Returns once the SDK accepts the proxy; the id may arrive later on whatever
                // thread the SDK uses.
                UJoySDK.class.getMethod("getDeviceId", Context.class, cbInterface).invoke(null, context, cbProxy);
                return true;
            } catch (Throwable err) {
                // Any failure here, including a missing method or an SDK exception wrapped by
                // invoke, makes the caller use DeviceUtil.
                Log.w(TAG, LOG_PREFIX + "tryGetDeviceIdBySdk fallback to DeviceUtil, err=" + err.getMessage());
                return false;
            }
        }
    }

    public void inspectionText(Activity activity, Plugin_basic.Opt_inspectionText opt, Callback<Plugin_basic.Result_inspectionText> callback) {
        try {
            // Only searchText is required; replaceText may be null and only affects which SDK
            // overload is chosen.
            if (opt == null || opt.searchText == null) {
                if (callback != null) {
                    callback.fail(new Msg_basic("ujoy_inspection_invalid", "searchText is null"));
                }
                return;
            }

            boolean invoked = tryInspectionBySdk(opt.searchText, opt.replaceText, callback);
            // If the SDK path is unavailable, the original text is returned as is, so searchText
            // "hello" yields the result "hello".
            if (!invoked && callback != null) {
                // fallback：回传原文
                callback.success(new Plugin_basic.Result_inspectionText(opt.searchText));
            }
        } catch (Throwable t) {
            if (callback != null) {
                callback.fail(new Msg_basic("ujoy_inspection_exception", t.getMessage()));
            }
        }
    }

    /**
     * Builds the same kind of proxy as the device-id path, but for the inspection callback
     * interface. It returns false only if building the proxy, finding the method or calling it
     * throws.
     */
    private boolean tryInspectionBySdk(String searchText, String replaceText, Callback<Plugin_basic.Result_inspectionText> callback) {
        try {
            Class<?> ujoyClass = UJoySDK.class;
            Class<?> cbInterface = Class.forName("com.ujoy.games.sdk.UjoyInspectionCallback");

            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    try {
                        String name = method.getName();
                        if ("onSuccess".equals(name) && args != null && args.length >= 1) {
                            if (callback != null) {
                                callback.success(new Plugin_basic.Result_inspectionText(String.valueOf(args[0])));
                            }
                        } else if ("onFail".equals(name) && args != null && args.length >= 1) {
                            if (callback != null) {
                                callback.fail(new Msg_basic("ujoy_inspection_fail", String.valueOf(args[0])));
                            }
                        }
                    } catch (Throwable t) {
                        Log.e(TAG, LOG_PREFIX + "inspection callback error", t);
                    }
                    return null;
                }
            };

            Object cbProxy = Proxy.newProxyInstance(cbInterface.getClassLoader(), new Class<?>[]{cbInterface}, handler);

            // A non-empty replaceText selects the three-argument InspectionApi. A null or ""
            // replaceText selects the two-argument form, which receives no replacement.
            if (replaceText != null && !replaceText.isEmpty()) {
                Method m = ujoyClass.getMethod("InspectionApi", String.class, String.class, cbInterface);
                m.invoke(null, searchText, replaceText, cbProxy);
            } else {
                Method m = ujoyClass.getMethod("InspectionApi", String.class, cbInterface);
                m.invoke(null, searchText, cbProxy);
            }
            // The result itself arrives later through the proxy's onSuccess or onFail.
            return true;
        } catch (Throwable t) {
            Log.w(TAG, LOG_PREFIX + "tryInspectionBySdk fallback, err=" + t.getMessage());
            return false;
        }
    }

    public void openWebview(Activity activity, Plugin_basic.Opt_openWebview opt, Callback<Plugin_basic.Result_openWebview> callback) {
        try {
            // TextUtils.isEmpty treats both null and "" as missing, and either one fails before
            // the SDK is touched.
            if (opt == null || TextUtils.isEmpty(opt.url)) {
                if (callback != null) {
                    callback.fail(new Msg_basic("ujoy_openWebview_invalid", "url is empty"));
                }
                return;
            }
            UJoySDK.openWebView(activity, opt.url);
            if (callback != null) {
                callback.success(new Plugin_basic.Result_openWebview(1));
            }
        } catch (Throwable t) {
            if (callback != null) {
                callback.fail(new Msg_basic("ujoy_openWebview_exception", t.getMessage()));
            }
        }
    }

    public void storeReview(Activity activity, Plugin_basic.Opt_storeReview opt, Callback<Plugin_basic.Result_storeReview> callback) {
        try {
            UJoySDK.storeReview(activity);
            if (callback != null) {
                callback.success(new Plugin_basic.Result_storeReview(1));
            }
        } catch (Throwable t) {
            if (callback != null) {
                // A thrown error is reported as success with 0 rather than through fail, so
                // callers tell the outcome by the value: 1 for called, 0 for error.
                callback.success(new Plugin_basic.Result_storeReview(0));
            }
        }
    }
}
