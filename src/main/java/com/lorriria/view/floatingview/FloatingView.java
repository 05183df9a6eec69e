/*
 * Keeps one floating view for the whole process and moves it in and out of FrameLayout containers,
 * usually an Activity's content root. add() or the first attach/show creates the EnFloatingView
 * from the Application returned by EnContext, and getParams places it as a 50x40dp box near the
 * chosen side. attach defers the insertion until the container is in a window, attachInternal adds
 * it and posts layout checks, and detach/remove take it out again. mEnFloatingView, mIsAttach,
 * mContainer and mMagnetSide are shared by all these calls, and most changes run under mLock.
 * icon, listener, layoutParams and setMsgCount only act once the view exists, so they must follow
 * add(), as in the class example.
 */
package com.lorriria.view.floatingview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.lorriria.view.floatingview.utils.EnContext;
import com.lorriria.view.floatingview.utils.SystemUtils;

import java.lang.ref.WeakReference;

/**
 * 小窗管理类（单例）
 * <p>
 * 负责小窗的创建、添加到容器、从容器移除以及属性设置。
 * <p>
 * 注意：小窗的初始显示位置根据边缘吸附模式自动判断：
 * - AUTO / LEFT：初始在左边
 * - RIGHT：初始在右边
 * <p>
 * 使用示例：
 * FloatingView.get()
 * .add()
 * .icon(R.drawable.ic_app)
 * .listener(new MagnetViewListener() {
 *    public void onClick(FloatingMagnetView magnetView) {
 *    }
 *
 *    public void onRemove(FloatingMagnetView magnetView) {
 *       FloatingView.get().remove();
 *    }
 * })
 * .magnetSide(MagnetSide.AUTO)  // 边缘吸附模式
 * .attach(activity);
 */
public class FloatingView implements IFloatingView {
    private static final String TAG = "FloatingView";
    /**
     * Volatile so that a thread passing the unlocked null check in get() sees a fully built
     * instance.
     */
    private static volatile FloatingView mInstance = null;
    /**
     * Null until add, attach or show creates it, and set back to null only by remove; detach keeps
     * it so a later attach re-adds the same view with its icon and listener.
     */
    private EnFloatingView mEnFloatingView;
    /**
     * Set true when an attach succeeds or is still waiting for its container's window, and false
     * on detach, remove or a failed addView; not every write to it holds mLock.
     */
    private boolean mIsAttach;
    /**
     * Held weakly; getContainer clears it once the container has been collected, so every reader
     * must handle null.
     */
    private WeakReference<FrameLayout> mContainer; // 使用弱引用避免内存泄漏
    /**
     * The last count passed on to the view; it stays unchanged when the view does not exist yet.
     */
    private int msgCount;
    /**
     * Added as it stands to the status bar height in getParams, not converted from dp like the
     * other margins.
     */
    private int topMargin = 350;
    private final Object mLock = new Object(); // 线程安全锁
    /**
     * Defaults to AUTO; copied into each newly created view and used by getParams while no view
     * exists.
     */
    private FloatingMagnetView.MagnetSide mMagnetSide = FloatingMagnetView.MagnetSide.AUTO; // 保存边缘吸附模式（用于在 mEnFloatingView 为 null 时）

    /**
     * Private so get() is the only way to obtain the instance.
     */
    private FloatingView() {

    }

    /**
     * 获取单例实例
     *
     * @return 单例实例
     */
    public static FloatingView get() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (FloatingView.class) {
                if (mInstance == null) {
                    mInstance = new FloatingView();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置消息角标数字
     *
     * @param count 消息数量
     * @return 当前消息数量
     */
    @Override
    public int setMsgCount(int count) {
        // The returned value is the stored count, so without a view the previous value comes back;
        // with msgCount 3 and no view, setMsgCount(5) returns 3.
        synchronized (mLock) {
            if (mEnFloatingView != null) {
                mEnFloatingView.setMsgCount(count);
                this.msgCount = count;
                Log.d(TAG, "Set msg count: " + count);
            } else {
                Log.w(TAG, "Cannot set msg count, EnFloatingView is null");
            }
        }
        return this.msgCount;
    }

    /**
     * 获取当前消息数量
     *
     * @return 消息数量
     */
    public int getMsgCount() {
        return msgCount;
    }

    /**
     * 是否已添加到容器
     *
     * @return true 如果已添加，false 否则
     */
    public boolean isAttach() {
        return mIsAttach;
    }

    /**
     * 远程移除小窗
     *
     * @return FloatingView 实例，可用于链式调用
     */
    @Override
    public FloatingView remove() {
        Log.d(TAG, "Removing floating view");
        // 确保在主线程中执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeViewInternal();
        } else {
            new Handler(Looper.getMainLooper()).post(this::removeViewInternal);
        }
        return this;
    }

    /**
     * 内部移除方法，必须在主线程调用
     */
    private void removeViewInternal() {
        synchronized (mLock) {
            if (mEnFloatingView != null) {
                FrameLayout container = getContainer();
                // The view is taken out only if it is in a window and the container is still
                // referenced. Either way the reference is dropped below, so the next add() builds
                // a fresh view.
                if (ViewCompat.isAttachedToWindow(mEnFloatingView) && container != null) {
                    Log.d(TAG, "Removing view from container");
                    container.removeView(mEnFloatingView);
                } else {
                    Log.w(TAG, "View not attached or container is null");
                }
                mEnFloatingView = null;
            }
            mIsAttach = false;
            mContainer = null;
        }
    }

    /**
     * 确保 EnFloatingView 实例存在并已设置尺寸
     * <p>
     * 如果 mEnFloatingView 不存在，创建新实例并设置布局参数
     *
     * @param context Context，用于创建和设置尺寸
     */
    private void ensureMiniPlayer(Context context) {
        // attachInternal already holds mLock when it calls this; Java monitors are reentrant, so
        // the nested lock does not block.
        synchronized (mLock) {
            // 确保 mEnFloatingView 存在
            if (mEnFloatingView == null) {
                Log.d(TAG, "Creating new EnFloatingView");
                // 使用 ApplicationContext 避免内存泄漏
                mEnFloatingView = new EnFloatingView(context.getApplicationContext());
                // 应用保存的边缘吸附模式
                mEnFloatingView.setMagnetSide(mMagnetSide);
                FrameLayout.LayoutParams params = getParams(context);
                mEnFloatingView.setLayoutParams(params);
            } else {
                Log.d(TAG, "EnFloatingView already exists");
            }
        }
    }

    /**
     * 创建小窗（暂时不添加到容器）
     *
     * @return FloatingView 实例，可用于链式调用
     */
    @Override
    public FloatingView add() {
        // 使用ApplicationContext替代Activity Context避免内存泄漏
        Application currentApp = EnContext.get();
        // With no Application available nothing is created, and later calls such as icon or
        // listener only log a warning.
        if (currentApp == null) {
            Log.e(TAG, "Context is null, cannot add floating view");
            return this;
        }

        // 确保实例存在并已设置尺寸
        ensureMiniPlayer(currentApp);

        return this;
    }

    /**
     * 将小窗添加到指定的 Activity 容器中
     *
     * @param activity Activity
     * @return FloatingView 实例，可用于链式调用
     */
    @Override
    public FloatingView attach(Activity activity) {
        // The Activity's android.R.id.content FrameLayout is used as the container.
        FrameLayout container = getActivityRoot(activity);
        if (container != null) {
            attach(container);
            // When the container is not yet in a window, the view is added only later and the flag
            // is set now for that pending case. Otherwise attachInternal sets it from the result.
            if (!ViewCompat.isAttachedToWindow(container)) {
                mIsAttach = true;
            }
        } else {
            Log.e(TAG, "Cannot get activity root, attach failed");
        }
        return this;
    }

    /**
     * 将小窗添加到指定的 FrameLayout 容器中
     *
     * @param container FrameLayout 容器
     * @return FloatingView 实例，可用于链式调用
     */
    @Override
    public FloatingView attach(FrameLayout container) {
        if (container == null) {
            Log.e(TAG, "Container is null, cannot attach");
            return this;
        }
        
        // 如果容器尚未 attach 到窗口，等待其 attach 后再执行（等待 Activity 准备好）
        if (!ViewCompat.isAttachedToWindow(container)) {
            // A one-shot listener: it removes itself on the first attach or detach. If the
            // container leaves without ever being attached, the view is never added by this call.
            container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removed before attachInternal so a later re-attach of the same container
                    // does not add the view a second time.
                    container.removeOnAttachStateChangeListener(this);
                    attachInternal(container);
                }
                
                @Override
                public void onViewDetachedFromWindow(View v) {
                    container.removeOnAttachStateChangeListener(this);
                }
            });
            return this;
        }
        
        return attachInternal(container);
    }
    
    /**
     * 内部 attach 实现
     *
     * @param container FrameLayout 容器
     * @return FloatingView 实例，可用于链式调用
     */
    private FloatingView attachInternal(FrameLayout container) {
        synchronized (mLock) {
            // 确保实例存在并已设置尺寸
            if (mEnFloatingView == null) {
                Application currentApp = EnContext.get();
                if (currentApp == null) {
                    Log.e(TAG, "Context is null, cannot create floating view");
                    return this;
                }
                ensureMiniPlayer(currentApp);
            }

            if (mEnFloatingView != null) {
                // 检查容器是否改变（容器应该保持一致）
                ViewParent currentParent = mEnFloatingView.getParent();
                ViewGroup parentViewGroup = null;
                if (currentParent instanceof ViewGroup) {
                    parentViewGroup = (ViewGroup) currentParent;
                }
                
                // 如果容器改变且 mEnFloatingView 已经有其他 parent，需要先移除
                if (parentViewGroup != container) {
                    // The old parent is removed first, whether or not it is still in a window,
                    // because a child can have only one parent and addView below would otherwise throw.
                    if (parentViewGroup != null) {
                        // 从之前的 parent 移除
                        try {
                            parentViewGroup.removeView(mEnFloatingView);
                        } catch (Exception e) {
                            Log.e(TAG, "Error removing view from previous parent", e);
                        }
                    }
                    
                    // 更新容器引用（容器应该保持一致，这里只是确保引用正确）
                    mContainer = new WeakReference<>(container);
                    
                    try {
                        // 确保 View 可见
                        mEnFloatingView.setVisibility(View.VISIBLE);
                        // 确保布局参数正确设置（尺寸已在 ensureMiniPlayer 中设置，这里重新设置以确保参数正确）
                        // 特别是 gravity，对于 LEFT 模式应该是 Gravity.START，确保在新 parent 中能正确布局
                        Application currentApp = EnContext.get();
                        if (currentApp != null) {
                            FrameLayout.LayoutParams params = getParams(currentApp);
                            
                            // 重置 View 的位置属性，确保从父容器的起始位置开始布局
                            // 这对于 LEFT 模式特别重要，否则 View 可能保持之前的位置（translationX/Y）
                            mEnFloatingView.setTranslationX(0);
                            mEnFloatingView.setTranslationY(0);
                            
                            // 重新设置布局参数，确保 gravity 等参数正确
                            mEnFloatingView.setLayoutParams(params);
                        }
                        
                        // 添加到 FrameLayout 容器中
                        container.addView(mEnFloatingView);
                        
                        // 确保 View 被测量和布局
                        mEnFloatingView.requestLayout();
                        
                        // 在 post 中再次验证，如果测量/布局失败，使用备用方案（手动调用 layout）
                        container.post(() -> {
                            if (mEnFloatingView != null && mEnFloatingView.isAttachedToWindow()) {
                                int width = mEnFloatingView.getWidth();
                                int height = mEnFloatingView.getHeight();
                                
                                if (width == 0 || height == 0) {
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mEnFloatingView.getLayoutParams();
                                    // 获取期望的尺寸（从布局参数中读取，确保使用正确的宽度值）
                                    int desiredWidth = (layoutParams != null && layoutParams.width > 0) 
                                            ? layoutParams.width 
                                            : dip2px(mEnFloatingView.getContext(), 50);
                                    int desiredHeight = (layoutParams != null && layoutParams.height > 0) 
                                            ? layoutParams.height 
                                            : dip2px(mEnFloatingView.getContext(), 40);
                                    
                                    // 尝试重新测量和布局（使用从布局参数中读取的正确宽度）
                                    int widthSpec = View.MeasureSpec.makeMeasureSpec(desiredWidth, View.MeasureSpec.EXACTLY);
                                    int heightSpec = View.MeasureSpec.makeMeasureSpec(desiredHeight, View.MeasureSpec.EXACTLY);
                                    mEnFloatingView.measure(widthSpec, heightSpec);
                                    mEnFloatingView.requestLayout();
                                    
                                    // 如果仍然无法布局，使用手动 layout（作为最后手段）
                                    container.post(() -> {
                                        if (mEnFloatingView != null && mEnFloatingView.isAttachedToWindow()) {
                                            int w = mEnFloatingView.getWidth();
                                            int h = mEnFloatingView.getHeight();
                                            if (w == 0 || h == 0) {
                                                // 计算布局位置（考虑 margins 和 gravity）
                                                int left = 0;
                                                int top = 0;
                                                int right = 0;
                                                
                                                FrameLayout.LayoutParams currentParams = (FrameLayout.LayoutParams) mEnFloatingView.getLayoutParams();
                                                if (currentParams != null) {
                                                    left = currentParams.leftMargin;
                                                    top = currentParams.topMargin;
                                                    right = currentParams.rightMargin;
                                                }
                                                
                                                // 如果考虑 gravity，需要计算实际位置
                                                int gravity = currentParams != null ? currentParams.gravity : Gravity.START | Gravity.TOP;
                                                int viewWidth = mEnFloatingView.getMeasuredWidth();
                                                int viewHeight = mEnFloatingView.getMeasuredHeight();
                                                int containerWidth = container.getWidth();
                                                
                                                // 靠 END 对齐时，根据容器宽度计算 left
                                                if ((gravity & Gravity.END) == Gravity.END) {
                                                    left = containerWidth - viewWidth - right;
                                                }
                                                
                                                // For START the left margin is used directly, so a
                                                // -40 px margin leaves 40 px off the left edge; top
                                                // is the top margin in both cases.
                                                mEnFloatingView.layout(left, top, left + viewWidth, top + viewHeight);
                                                Log.w(TAG, "Fallback manual layout applied, size=" + viewWidth + "x" + viewHeight);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        
                        // Set as soon as addView returns, before the posted size checks have run.
                        mIsAttach = true;
                    } catch (Exception e) {
                        Log.e(TAG, "Error adding view to container", e);
                        mIsAttach = false;
                    }
                } else {
                    // 已在同一容器中：重置位置和布局参数，并确保可见
                    Application currentApp = EnContext.get();
                    if (currentApp != null) {
                        FrameLayout.LayoutParams params = getParams(currentApp);
                        mEnFloatingView.setTranslationX(0);
                        mEnFloatingView.setTranslationY(0);
                        mEnFloatingView.setLayoutParams(params);
                        mEnFloatingView.setVisibility(View.VISIBLE);
                        mEnFloatingView.requestLayout();
                    }
                    mIsAttach = true;
                    mContainer = new WeakReference<>(container);
                }
            } else {
                Log.e(TAG, "Failed to create floating view");
                // 即使创建失败也保存容器引用，以便后续重试
                mContainer = new WeakReference<>(container);
            }
        }
        return this;
    }

    /**
     * 将小窗从指定的 Activity 容器中移除
     *
     * @param activity Activity
     * @return FloatingView 实例，可用于链式调用
     */
    @Override
    public FloatingView detach(Activity activity) {
        // Resolves the same content root that attach(Activity) used, so both calls target the same
        // container.
        FrameLayout container = getActivityRoot(activity);
        if (container != null) {
            detach(container);
        }
        // Cleared even when the Activity is null or its root cannot be found.
        mIsAttach = false;
        return this;
    }

    /**
     * 将小窗从指定的 FrameLayout 容器中移除
     *
     * @param container FrameLayout 容器
     * @return FloatingView 实例，可用于链式调用
     */
    @Override
    public FloatingView detach(FrameLayout container) {
        Log.d(TAG, "Detaching from container");
        synchronized (mLock) {
            if (mEnFloatingView != null && container != null) {
                ViewParent currentParent = mEnFloatingView.getParent();
                ViewGroup parentViewGroup = null;
                if (currentParent instanceof ViewGroup) {
                    parentViewGroup = (ViewGroup) currentParent;
                }
                
                // 只有当当前 parent 是要移除的容器时才移除
                if (parentViewGroup == container && ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                    container.removeView(mEnFloatingView);
                    Log.d(TAG, "View removed from container");
                } else if (parentViewGroup != null && parentViewGroup != container) {
                    Log.d(TAG, "Container mismatch, current parent: " + parentViewGroup.getClass().getSimpleName() 
                            + ", requested: " + container.getClass().getSimpleName());
                }
            }

            // 如果当前容器是要移除的容器，清空容器引用
            FrameLayout currentContainer = getContainer();
            // Compares the weakly held container by identity; a different container leaves the
            // reference in place.
            if (currentContainer == container) {
                mContainer = null;
            }
            mIsAttach = false;
        }
        return this;
    }
    
    /**
     * 在指定容器中显示小窗（必要时先创建小窗，再 attach 到容器并设为可见）
     *
     * @param container FrameLayout 容器
     * @return FloatingView 实例，可用于链式调用
     */
    public FloatingView show(FrameLayout container) {
        if (container == null) {
            Log.e(TAG, "show: container is null");
            return this;
        }
        // 确保实例存在并已设置尺寸
        if (mEnFloatingView == null) {
            Application currentApp = EnContext.get();
            if (currentApp == null) {
                Log.e(TAG, "show: context is null, cannot create floating view");
                return this;
            }
            ensureMiniPlayer(currentApp);
        }
        // 这里直接 attach 到传入的 container
        attach(container);
        // 确保 View 可见
        if (mEnFloatingView != null) {
            mEnFloatingView.setVisibility(View.VISIBLE);
        }
        return this;
    }
    
    /**
     * 隐藏app的悬浮球
     *
     * @return FloatingView 实例，可用于链式调用
     */
    public FloatingView hide() {
        Log.d(TAG, "hide float view");
        if (mEnFloatingView != null) {
            // GONE keeps the view in its parent and leaves mIsAttach as it is; show and
            // attachInternal set it back to VISIBLE.
            mEnFloatingView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 获取浮动视图实例
     *
     * @return EnFloatingView 实例，可能为 null
     */
    @Override
    public EnFloatingView getView() {
        return mEnFloatingView;
    }


    /**
     * 设置小窗图标
     *
     * @param iconImage 图标资源 ID
     * @return FloatingView 实例，可用于链式调用
     */
    @Override
    public FloatingView icon(int iconImage) {
        // Applies to the current view only; a view rebuilt after remove() starts without this icon
        // until icon is called again.
        synchronized (mLock) {
            if (mEnFloatingView != null) {
                mEnFloatingView.setIconImage(iconImage);
                Log.d(TAG, "Set icon resource: " + iconImage);
            } else {
                Log.w(TAG, "Cannot set icon, EnFloatingView is null");
            }
            return this;
        }
    }

    /**
     * 设置小窗布局参数
     *
     * @param params 布局参数
     * @return FloatingView 实例，可用于链式调用
     */
    @Override
    public FloatingView layoutParams(ViewGroup.LayoutParams params) {
        synchronized (mLock) {
            if (mEnFloatingView != null) {
                // Each attachInternal call replaces these params with getParams when an
                // Application is available, so custom params last only until the next attach.
                mEnFloatingView.setLayoutParams(params);
                Log.d(TAG, "Set layout params");
            } else {
                Log.w(TAG, "Cannot set layout params, EnFloatingView is null");
            }
            return this;
        }
    }

    /**
     * 设置小窗视图监听器
     *
     * @param listener 监听器
     * @return FloatingView 实例，可用于链式调用
     */
    @Override
    public FloatingView listener(MagnetViewListener listener) {
        synchronized (mLock) {
            if (mEnFloatingView != null) {
                // Like the icon, the listener is stored on the current view only and must be set
                // again after remove().
                mEnFloatingView.setMagnetViewListener(listener);
                Log.d(TAG, "Set magnet view listener");
            } else {
                Log.w(TAG, "Cannot set listener, EnFloatingView is null");
            }
            return this;
        }
    }

    /**
     * 设置边缘吸附模式
     *
     * @param magnetSide 吸附模式
     * @return FloatingView 实例，可用于链式调用
     */
    public FloatingView magnetSide(FloatingMagnetView.MagnetSide magnetSide) {
        synchronized (mLock) {
            // 保存模式，以便在 mEnFloatingView 为 null 时也能保存
            this.mMagnetSide = magnetSide != null ? magnetSide : FloatingMagnetView.MagnetSide.AUTO;
            
            if (mEnFloatingView != null) {
                mEnFloatingView.setMagnetSide(magnetSide);
                Log.d(TAG, "Set magnet side: " + magnetSide);
                
                // 如果已经attached，需要更新位置，使小窗吸附到新的边缘
                // 注意：需要在 View 已经 attached 到窗口后再调用 updateSize()
                if (mIsAttach && ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                    FrameLayout container = getContainer();
                    if (container != null) {
                        // 使用 post 延迟执行，确保 View 已经完全 attached
                        container.post(() -> {
                            if (mEnFloatingView != null && ViewCompat.isAttachedToWindow(mEnFloatingView)) {
                                mEnFloatingView.updateSize();
                                mEnFloatingView.moveToEdge();
                            }
                        });
                    }
                }
            } else {
                Log.d(TAG, "Set magnet side before view created: " + magnetSide);
            }
            return this;
        }
    }

    /**
     * 已废弃，不做任何添加操作，只输出警告日志。
     * <p>
     * 小窗应该通过 {@link #attach(Activity)} 或 {@link #attach(FrameLayout)} 添加到 FrameLayout 容器中。
     */
    private void addViewToWindow(EnFloatingView view) {
        Log.w(TAG, "addViewToWindow is deprecated, view should be added via attach()");
    }

    /**
     * 获取当前窗口容器
     *
     * @return FrameLayout 容器，如果 WeakReference 已回收则返回 null
     */
    private FrameLayout getContainer() {
        // Has a side effect: when the container has been collected, the stale reference is cleared
        // here.
        if (mContainer == null) {
            return null;
        }
        FrameLayout container = mContainer.get();
        if (container == null) {
            Log.w(TAG, "Container weak reference is null, cleaning up");
            mContainer = null;
        }
        return container;
    }

    /**
     * 获取小窗布局参数
     *
     * @param application Context
     * @return 小窗布局参数
     */
    private FrameLayout.LayoutParams getParams(Context application) {
        // Example at density 2.0 with a 50 px status bar: 100x80 px, top margin 350 + 50 = 400,
        // bottom 112, left -40, right -60.
        int width = dip2px(application, 50.0f);// 宽度
        int height = dip2px(application, 40.0f);// 高度
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        int statusBarHeight = SystemUtils.getStatusBarHeight(application);
        int margin = this.topMargin + statusBarHeight;
        int bottomMargin = dip2px(application, 56.0f);// 距离底部的间距
        // Negative margins let part of the view extend past the container edge on the side it is
        // attached to.
        int leftMargin = -dip2px(application, 20.0f);// 左侧吸边时的左边距
        int marginSpace = -dip2px(application, 30.0f);// 右侧吸边时的右边距

        // 根据 MagnetSide 设置 gravity 和 margin
        // 优先使用 mEnFloatingView 的当前模式（如果已创建），否则使用保存的 mMagnetSide
        FloatingMagnetView.MagnetSide currentMagnetSide = mMagnetSide;
        // Once the view exists its own side wins, so params always match what the view was told
        // last.
        if (mEnFloatingView != null) {
            currentMagnetSide = mEnFloatingView.getMagnetSide();
        }
        
        // Only RIGHT gives END gravity; LEFT and AUTO both start at the START edge.
        if (currentMagnetSide == FloatingMagnetView.MagnetSide.RIGHT) {
            layoutParams.gravity = Gravity.END | Gravity.TOP;
            layoutParams.setMargins(0, margin, marginSpace, bottomMargin);
        } else { // 左侧或自动
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.setMargins(leftMargin, margin, 0, bottomMargin);
        }
        return layoutParams;
    }

    /**
     * dp 转 px 工具方法
     *
     * @param context  Context
     * @param dipValue dp 值
     * @return px 值
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 and truncates, rounding half up for positive input; 50dp at density 1.75 is
        // 87.5 + 0.5, giving 88. The callers pass positive values and negate the result
        // afterwards.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获取Activity的根布局容器
     *
     * @param activity Activity
     * @return FrameLayout 容器，如果获取失败返回 null
     */
    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) {
            return null;
        }
        // Any exception on the way to the content view is printed and reported as null, which
        // attach(Activity) logs as a failed attach.
        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            return decorView.findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
