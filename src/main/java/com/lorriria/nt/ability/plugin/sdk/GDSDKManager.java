/*
 * Starts the GD SDK once per process and passes the outcome to every caller that asked for it.
 * initSDK moves through three states held in the shared instance: idle, starting (isStarting, with
 * callers queued in currentCallback) and started (isInitialized). A caller that arrives during a
 * start is merged into the pending callback. A caller that arrives afterwards gets onSuccess
 * posted at once. Every result reaches callers through the main-thread handler, and
 * ensureInitialized and executeWithSDK are thin layers over initSDK.
 */
package com.lorriria.nt.ability.plugin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gd.sdk.GDSDK;
import com.gd.sdk.listener.GamedreamerStartListener;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.modolibrary.BuildConfig;

/**
 * GDSDK初始化管理器
 * 单例模式，提供统一的SDK初始化入口
 * 确保SDK只被初始化一次，提供统一的初始化状态管理
 */
public class GDSDKManager {

    private static final String TAG = "GDSDKManager";

    /**
     * 单例实例
     */
    private static GDSDKManager instance;

    /**
     * 初始化状态标志
     */
    private boolean isInitialized = false;

    /**
     * 主线程Handler，用于回调
     */
    private Handler mainHandler;

    /**
     * 当前回调，用于存储初始化回调
     */
    private InitCallback currentCallback;

    /**
     * 启动是否正在进行中
     */
    private boolean isStarting = false;

    /**
     * Chains two callbacks so each event reaches both, first before second; repeated merging nests
     * them, so callers A, B, C become combine(combine(A, B), C) and hear each event in the order
     * they called.
     */
    private static InitCallback combine(InitCallback first, InitCallback second) {
        return new InitCallback() {
            @Override
            public void onSuccess() {
                first.onSuccess();
                second.onSuccess();
            }

            @Override
            public void onFail(String message) {
                first.onFail(message);
                second.onFail(message);
            }

            @Override
            public void onExit() {
                first.onExit();
                second.onExit();
            }
        };
    }

    /**
     * 私有构造函数
     */
    private GDSDKManager(Context context) {
        // Bound to the main looper so every callback posted by this class runs on the UI thread,
        // whatever thread called initSDK; the context argument is not kept.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 获取单例实例
     *
     * @param context Context
     * @return GDSDKManager实例
     */
    public static synchronized GDSDKManager getInstance(Context context) {
        // Synchronized creation gives one manager per process.
        if (instance == null) {
            instance = new GDSDKManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 初始化GDSDK（无回调版本）
     *
     * @param context Context
     * @return boolean true表示初始化已发起或已完成，false表示初始化失败
     */
    public boolean initSDK(Context context) {
        // With no callback the boolean return is the only signal the caller gets.
        return initSDK(context, null);
    }

    /**
     * 初始化GDSDK
     *
     * @param context Context
     * @param callback 初始化回调
     * @return boolean true表示初始化已发起或已完成，false表示初始化失败
     */
    public boolean initSDK(Context context, InitCallback callback) {
        // 如果已经初始化过，直接返回成功
        if (isInitialized) {
            Log.i(TAG, "GDSDK已经初始化过，无需重复初始化");
            if (callback != null) {
                mainHandler.post(() -> callback.onSuccess());
            }
            return true;
        }

        // A call made while a start is in flight does not start again: its callback joins the
        // pending one and it returns true, so the return value does not show whether the SDK is
        // ready yet.
        if (isStarting) {
            if (callback != null) {
                currentCallback = currentCallback == null ? callback : combine(currentCallback, callback);
            }
            return true;
        }

        // 设置Debug模式
        if (BuildConfig.DEBUG) {
            GDSDK.gamedreamerDebug(context);
        }

        // 存储回调
        this.currentCallback = callback;
        // Set before the SDK calls so a repeat initSDK is queued rather than starting twice; it is
        // cleared only on the exception path, after which a later call starts over.
        isStarting = true;

        try {
            Log.i(TAG, "开始初始化GDSDK...");

            // 初始化GDSDK广告部件
            GDSDK.gamedreamerADInit(context);

            // 初始化GDSDK基础服务
            GDSDK.gamedreamerStart(context, new GamedreamerStartListener() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "GDSDK初始化成功");
                    // Set before posting, so any initSDK call made after callers hear onSuccess
                    // takes the already-started branch.
                    isInitialized = true;
                    if (currentCallback != null) {
                        mainHandler.post(() -> currentCallback.onSuccess());
                    }
                }

                @Override
                public void onExit() {
                    Log.i(TAG, "GDSDK要求退出游戏");
                    if (currentCallback != null) {
                        mainHandler.post(() -> {
                            currentCallback.onExit();
                            // The callers' own answers are posted to this handler by onExit;
                            // the process ends once they have run.
                            mainHandler.post(() -> System.exit(0));
                        });
                    } else {
                        // No caller to tell: the process ends here.
                        System.exit(0);
                    }
                }
            });

            // True here only means the start was issued; success or exit arrives later through the
            // listener.
            return true;
        } catch (Exception e) {
            Log.e(TAG, "GDSDK初始化失败: " + e.getMessage(), e);
            // Clearing both flags lets a later initSDK call retry from the beginning.
            isInitialized = false;
            isStarting = false;
            String errorMessage = e.getMessage();
            if (currentCallback != null) {
                mainHandler.post(() -> currentCallback.onFail(errorMessage));
            }
            return false;
        }
    }

    /**
     * 检查SDK是否已初始化
     *
     * @return boolean true表示已初始化，false表示未初始化
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * 确保SDK已初始化
     * 如果未初始化，则进行初始化
     *
     * @param context Context
     * @return boolean true表示SDK可用，false表示初始化失败
     */
    public boolean ensureInitialized(Context context) {
        return ensureInitialized(context, null);
    }

    /**
     * 确保SDK已初始化
     * 如果未初始化，则进行初始化
     *
     * @param context Context
     * @param callback 初始化回调
     * @return boolean true表示SDK可用，false表示初始化失败
     */
    public boolean ensureInitialized(Context context, InitCallback callback) {
        // An uninitialized manager is handed to initSDK with the same callback, so a start already
        // in flight is joined rather than repeated.
        if (isInitialized) {
            if (callback != null) {
                mainHandler.post(() -> callback.onSuccess());
            }
            return true;
        } else {
            return initSDK(context, callback);
        }
    }

    /**
     * 在SDK初始化完成后执行操作
     * 如果SDK已初始化，直接执行；否则先初始化再执行
     *
     * @param context Context
     * @param callback 业务回调
     * @param businessAction 需要执行的业务操作
     * @param errorMessageCreator 错误消息创建器
     */
    public <T, R> void executeWithSDK(Context context, Callback<R> callback,
                                      BusinessAction businessAction, ErrorMessageCreator<T> errorMessageCreator) {
        // When already started the action runs synchronously on the calling thread; otherwise it
        // runs later from the posted onSuccess on the main thread, so the action must work on
        // either thread.
        if (isInitialized) {
            // SDK已初始化，直接执行业务操作
            businessAction.execute();
        } else {
            // SDK未初始化，先初始化再执行业务操作
            initSDK(context, new InitCallback() {
                @Override
                public void onSuccess() {
                    businessAction.execute();
                }

                @Override
                public void onFail(String message) {
                    // The creator's result is cast to Msg inside the posted lambda, so T must be a
                    // Msg type; with a null callback a failed start leaves the action unrun and
                    // nobody is told.
                    if (callback != null) {
                        T errorMsg = errorMessageCreator.create(message);
                        mainHandler.post(() -> callback.fail((Msg) errorMsg));
                    }
                }

                @Override
                public void onExit() {
                    if (callback != null) {
                        // An exit request reaches the caller as a failure with a fixed text; this
                        // post is queued ahead of the manager's System.exit post.
                        T exitMsg = errorMessageCreator.create("GDSDK要求退出游戏");
                        mainHandler.post(() -> callback.fail((Msg) exitMsg));
                    }
                }
            });
        }
    }

    /**
     * 初始化回调接口
     */
    public interface InitCallback {
        /**
         * This class invokes every method on the main thread; after onExit the manager ends the
         * process.
         */
        void onSuccess();
        void onFail(String message);
        void onExit();
    }

    /**
     * 业务操作接口
     */
    public interface BusinessAction {
        /**
         * Called at most once per executeWithSDK call, and only after a successful or earlier
         * start.
         */
        void execute();
    }

    /**
     * 错误消息创建器接口
     */
    public interface ErrorMessageCreator<T> {
        /**
         * Receives the SDK failure message, or a fixed text for an exit request.
         */
        T create(String message);
    }
}
