/*
 * Moves string messages between Android code and Cocos script through the JsbBridgeWrapper
 * singleton. Incoming script events reach Java callbacks on the activity's UI thread, and only
 * while that activity is alive and not finishing. Outgoing bodies are scheduled onto the Cocos
 * game thread and dispatched under JNI_LOCK. Because the wrapper is shared, constructing a
 * CCBridge wipes every listener registered before it, including those that register added on other
 * instances, so register must run after the constructor it has to survive. The static helpers
 * dispatch the same way without needing an instance.
 */
package com.lorriria.nt.ability.communication.channel.cocos;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.lorriria.core.EasyEmitter;
import com.lorriria.nt.ability.communication.Channel;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CCBridge {

    /**
     * The constructor's listener always passes null as extInfo.
     */
    public interface AbCallback {
        void receive(String body, Channel.ExtInfo extInfo);
    }

    private static final String TAG = "CCBridge";
    /**
     * Equals 1,048,576. onSend compares it with String.length(), which counts UTF-16 chars rather
     * than encoded bytes, and drops longer bodies with a log line.
     */
    private static final int MAX_BODY_SIZE = 1024 * 1024;
    
    /**
     * Held weakly so the script listener does not keep a destroyed activity alive. Only the
     * constructor's listener reads it; register captures its own reference.
     */
    private final WeakReference<Activity> activityRef;
    
    // Serializes all dispatches into the script engine
    private static final Object JNI_LOCK = new Object();
    /**
     * It has a single worker thread, so tasks from safeCallJniInQueue reach
     * CocosHelper.runOnGameThread in the order the executor received them.
     */
    private static final ExecutorService JNI_EXECUTOR = Executors.newSingleThreadExecutor();
    
    public CCBridge(Activity activity, String key2Js, AbCallback callback) {
        this.activityRef = new WeakReference<>(activity);
        
        try {
            JsbBridgeWrapper instance = getJsbBridgeWrapper();
            if (instance != null) {
                // Removal happens before the key check, so a constructor called with an empty key
                // or a null callback still leaves the wrapper with no listeners.
                instance.removeAllListeners();
                
                if (!TextUtils.isEmpty(key2Js) && callback != null) {
                    instance.addScriptEventListener(
                            key2Js,
                            body -> {
                        Activity act = activityRef.get();
                        // Events that arrive while the activity is gone or finishing are dropped,
                        // not queued.
                        if (act != null && !act.isFinishing()) {
                            act.runOnUiThread(() -> {
                                try {
                                    callback.receive(body, null);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error in receive callback: " + e.getMessage(), e);
                                }
                            });
                        }
                            }
                    );
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so a CCBridge can exist with no listener attached.
            Log.e(TAG, "Error in CCBridge constructor: " + e.getMessage(), e);
        }
    }

    /**
     * Unlike the constructor, this adds to the existing listeners without clearing them. The
     * listener holds the activity weakly, but a callback that holds it too (as Channel_cocos's
     * do) keeps it reachable until the next CCBridge constructor clears the listeners.
     */
    public void register(Activity activity, String key2Js, EasyEmitter.Listener<String> callback) {
        if (TextUtils.isEmpty(key2Js) || callback == null) {
            return;
        }
        
        try {
            JsbBridgeWrapper instance = getJsbBridgeWrapper();
            if (instance != null) {
                // The listener captures the activity passed here, which may differ from the one
                // given to the constructor.
                final WeakReference<Activity> registeredRef = new WeakReference<>(activity);
                instance.addScriptEventListener(
                        key2Js,
                        body -> {
                    Activity act = registeredRef.get();
                    if (act == null || act.isFinishing()) {
                        return;
                    }
                    
                    act.runOnUiThread(() -> {
                        try {
                            callback.call(body);
                        } catch (Exception | Error e) {
                            Log.e(TAG, "Error in listener callback: " + e.getMessage(), e);
                        }
                    });
                        }
                );
            }
        } catch (Exception e) {
            Log.e(TAG, "Error registering event: " + e.getMessage(), e);
        }
    }

    public void onSend(String key2Js, String body, Channel.ExtInfo extInfo) {

        if (TextUtils.isEmpty(key2Js)) {
            Log.e(TAG, "Cannot send: key is empty");
            return;
        }
        
        if (body == null) {
            Log.e(TAG, "Cannot send: body is null");
            return;
        }
        
        // A non-empty String in extInfo.origin replaces the given key. For example, origin
        // "scoreUpdated" sends to that key whatever key2Js was.
        if (null != extInfo
                && extInfo.origin instanceof String
                && !TextUtils.isEmpty(extInfo.origin.toString())) {
            key2Js = ((String) extInfo.origin);
        }
        
        if (body.length() > MAX_BODY_SIZE) {
            Log.e(TAG, "Body too large: " + body.length() + " bytes, max allowed: " + MAX_BODY_SIZE);
            return;
        }
        
        final String finalKey = key2Js;
        final String finalBody = body;
        
        safeRunOnGameThread(() -> {
            try {
                // An empty body passes the null check above but is rejected here, on the game
                // thread. So a call with body "" returns normally and sends nothing.
                if (TextUtils.isEmpty(finalKey) || TextUtils.isEmpty(finalBody)) {
                    Log.e(TAG, "Invalid arguments for dispatchEventToScript");
                    return;
                }
                
                JsbBridgeWrapper instance = getJsbBridgeWrapper();
                if (instance == null) {
                    Log.e(TAG, "JsbBridgeWrapper instance is null");
                    return;
                }
                
                String bodyPreview = finalBody.length() > 500 ? finalBody.substring(0, 500) : finalBody;
                Log.i(TAG, "n2j params: key=" + finalKey + ", body length=" + finalBody.length());
                
                safeDispatchEventToScript(instance, finalKey, finalBody);
            } catch (Throwable e) {
                Log.e(TAG, "Error in game thread task: " + e.getMessage(), e);
            }
        });
    }
    
    private JsbBridgeWrapper getJsbBridgeWrapper() {
        try {
            return JsbBridgeWrapper.getInstance();
        } catch (Throwable e) {
            Log.e(TAG, "Error getting JsbBridgeWrapper instance: " + e.getMessage(), e);
            return null;
        }
    }
    
    private void safeRunOnGameThread(Runnable runnable) {
        try {
            CocosHelper.runOnGameThread(runnable);
        } catch (Throwable e) {
            Log.e(TAG, "Error running task on game thread: " + e.getMessage(), e);
            // If scheduling on the game thread throws, the same task runs on the main thread
            // instead. JNI_LOCK still keeps it from overlapping other dispatches from this class.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
    
    private void safeDispatchEventToScript(JsbBridgeWrapper instance, String key, String body) {
        if (instance == null || TextUtils.isEmpty(key) || body == null) {
            return;
        }
        
        try {
            // The static helpers use the same lock, so at most one dispatchEventToScript call from
            // this class runs at a time.
            synchronized (JNI_LOCK) {
                instance.dispatchEventToScript(key, body);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Error dispatching event to script: " + e.getMessage(), e);
        }
    }

    /**
     * Schedules a dispatch on the game thread without an instance. Unlike onSend, it has no size
     * limit, accepts an empty body and has no main-thread fallback. An exception from
     * runOnGameThread itself reaches the caller.
     */
    public static void safeCallJni(String eventKey, String body) {
        if (TextUtils.isEmpty(eventKey) || body == null) {
            Log.e(TAG, "Cannot call JNI with empty key or null body");
            return;
        }

        CocosHelper.runOnGameThread(() -> {
            try {
                Log.d(TAG, "游戏线程执行JNI调用: " + eventKey);
                JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
                if (instance != null) {
                    synchronized (JNI_LOCK) {
                        instance.dispatchEventToScript(eventKey, body);
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "游戏线程JNI调用异常: " + e.getMessage(), e);
            }
        });
    }
    
    /**
     * Does the same dispatch as safeCallJni but passes it through JNI_EXECUTOR first. It returns
     * at once, and a scheduling failure is logged on the executor thread instead of thrown.
     */
    public static void safeCallJniInQueue(String eventKey, String body) {
        if (TextUtils.isEmpty(eventKey) || body == null) {
            Log.e(TAG, "Cannot call JNI with empty key or null body");
            return;
        }
        
        JNI_EXECUTOR.execute(() -> {
            try {
                Log.d(TAG, "执行器收到JNI调用任务: " + eventKey);
                CocosHelper.runOnGameThread(() -> {
                    try {
                        Log.d(TAG, "游戏线程执行JNI调用: " + eventKey);
                        JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
                        if (instance != null) {
                            synchronized (JNI_LOCK) {
                                instance.dispatchEventToScript(eventKey, body);
                            }
                        }
                    } catch (Throwable e) {
                        Log.e(TAG, "游戏线程JNI调用异常: " + e.getMessage(), e);
                    }
                });
            } catch (Throwable e) {
                Log.e(TAG, "执行器JNI调用异常: " + e.getMessage(), e);
            }
        });
    }
    
    /**
     * Starts count threads, each queueing key test_concurrent_jni_<i> with a JSON body whose data
     * is that same key; a count of 0 or less starts none. The threads race to the executor, so
     * dispatch order need not follow the index.
     */
    public static void testConcurrentJniSafely(int count) {
        Log.d(TAG, "开始测试并发JNI访问 (安全方式)");
        
        try {
            for (int i = 0; i < count; i++) {
                final int index = i;
                Thread testThread = new Thread(() -> {
                    try {
                        String eventKey = "test_concurrent_jni_" + index;
                        String body = "{\"data\":\"test_concurrent_jni_" + index + "\"}";
                        safeCallJniInQueue(eventKey, body);
                    } catch (Exception e) {
                        Log.e(TAG, "并发线程异常: " + e.getMessage(), e);
                    }
                });
                testThread.start();
            }
            
            Log.d(TAG, "所有测试线程已启动");
        } catch (Exception e) {
            Log.e(TAG, "测试并发JNI访问异常: " + e.getMessage(), e);
        }
    }
}
