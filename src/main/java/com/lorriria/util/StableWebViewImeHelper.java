/*
 * Shifts a chosen view upward with translationY so that the focused input stays above the soft
 * keyboard, for native views and for WebView pages. The keyboard height comes from a window-insets
 * listener and a global-layout listener that measures the visible window frame. Both sources go
 * through one change filter, which posts a single debounced runnable on the main handler. That
 * pass checks whether the keyboard is visible and finds the bottom edge of the focused content. It
 * takes that edge from a native view rectangle, a rectangle the page reports over a JavaScript
 * bridge, the last touch point, or half the keyboard height. It then computes and applies the
 * shift needed to keep that edge a margin above the visible frame, animated or set directly. The
 * Builder creates the helper, start attaches everything, destroy detaches it and clears the shift,
 * and ensureResetOnResume schedules delayed checks that clear a leftover shift.
 */
package com.lorriria.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * State is mutable and unsynchronized apart from the bridge rectangle, so every pass, listener and
 * posted runnable is expected to run on the main thread.
 */
public class StableWebViewImeHelper {

    private static final String TAG = "StableImeHelper";

    // ===== 配置常量 =====
    private static final int DEF_THRESHOLD_DP = 24;
    /**
     * Defaults for debounce and animation time in milliseconds, used by the constructor when the
     * Builder holds a negative value.
     */
    private static final int DEF_DEBOUNCE_MS = 40;
    private static final int DEF_ANIM_MS = 120;
    /**
     * applyTranslation sets the value directly, without animating, when less than this many
     * milliseconds have passed since the previous apply.
     */
    private static final int MIN_ANIM_INTERVAL_MS = 30; // 最小动画间隔
    private static final int SAFE_MARGIN_DP = 16; // 安全边距
    /**
     * Lower and upper bounds, in dp, for the margin computed in the JavaScript-report path; the
     * constructor converts both to pixels.
     */
    private static final int MIN_SAFE_MARGIN_DP = 6;
    private static final int MAX_SAFE_MARGIN_DP = 26;
    /**
     * Example: a keyboard of 800 px gives 128 and an element of 100 px gives 60; the smaller
     * value, 60, is then clamped between the min and max margins.
     */
    private static final double DYNAMIC_MARGIN_BY_IME_RATIO = 0.16; // 按 IME 高度占比动态调整边距
    private static final double DYNAMIC_MARGIN_BY_ELEMENT_RATIO = 0.60; // 按元素高度占比动态调整边距（上限）

    // ===== 核心字段 =====
    private final WeakReference<Activity> activityRef;
    /**
     * Source of window insets, the visible display frame and the layout listener; the constructor
     * requires it to be non-null.
     */
    private final View root;
    /**
     * Falls back to root when the Builder sets no target.
     */
    private final View translationTarget; // 推动这个 View（可与 root 不同）
    private final WebView webView;
    /**
     * Handler on the main looper; debounced passes, bridge callbacks and resume checks are all
     * posted here.
     */
    private final Handler main;
    private final boolean debug;
    /**
     * Reused by handleImeChangeInternal to avoid allocating a Rect on every pass.
     */
    private final Rect tmpRect = new Rect();

    // ===== 可配置字段（Builder 设置） =====
    private final boolean enableJsBridge;
    private final boolean enableTouchHeuristic;
    private final boolean enableImeFallback;
    /**
     * The dp threshold is converted once; for example 24 dp at density 2.75 gives 66 px. It serves
     * as the change filter, as half of the visibility fallback (more than 2×) and as the resume
     * check (more than 1×).
     */
    private final int thresholdPx;
    private final int debounceMs;
    private final int animMs;
    /**
     * safeMarginPx is also subtracted from the keyboard height to cap the shift, whichever margin
     * the pass used.
     */
    private final int safeMarginPx;
    private final int minSafeMarginPx;
    private final int maxSafeMarginPx;

    // ===== 运行时字段 =====
    private int lastImeHeight = 0;
    /**
     * The shift last requested, in pixels; it is zero or negative, and it holds the target value
     * even while an animation is still moving toward it.
     */
    private int lastTranslationY = 0;
    /**
     * Raw screen Y of the last DOWN or UP on the WebView, compared directly against the visible
     * frame bottom; -1 until the first touch.
     */
    private int lastTouchYOnScreen = -1; // 屏幕坐标
    /**
     * Time of the last applied translation, used for the animation throttle.
     */
    private long lastAnimTs = 0L;
    /**
     * Guards start and destroy against running twice, and stops the queued pass from working after
     * destroy.
     */
    private boolean started = false;
    private boolean isLowRamDevice = false;

    // ===== 监听器 =====
    private View.OnApplyWindowInsetsListener insetsListener;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private View.OnTouchListener webTouchListener;

    // ===== JS 桥接 =====
    private JsBridge jsBridge;

    // Builder 构造
    private StableWebViewImeHelper(Builder b) {
        // Only the activity is held weakly; each use re-reads it and returns early once it has
        // been collected.
        this.activityRef = new WeakReference<>(b.activity);
        this.root = b.root;
        this.main = new Handler(Looper.getMainLooper());
        this.debug = b.debug;

        this.webView = b.webView;
        // The JavaScript bridge and touch heuristic are forced off when there is no WebView; the
        // keyboard-height fallback is not.
        this.enableJsBridge = b.enableJsBridge && (this.webView != null);
        this.enableTouchHeuristic = b.enableTouchHeuristic && (this.webView != null);
        this.enableImeFallback = b.enableImeFallback;

        // A null target means root itself is shifted.
        this.translationTarget = b.translationTarget != null ? b.translationTarget : root;

        // Screen density turns every dp setting into pixels here, so later density changes are not
        // picked up.
        float density = b.activity.getResources().getDisplayMetrics().density;
        // Rounded and kept at 1 px or more, so the change filter never collapses to zero.
        this.thresholdPx = Math.max(1, Math.round(DEF_THRESHOLD_DP * density));
        // A negative value selects the default; 0 is kept and means the pass is posted with no
        // delay.
        this.debounceMs = b.debounceMs >= 0 ? b.debounceMs : DEF_DEBOUNCE_MS;
        this.animMs = b.animMs >= 0 ? b.animMs : DEF_ANIM_MS;
        // Example: 16 dp at density 3 gives 48 px.
        this.safeMarginPx = Math.round((b.safeMarginDp >= 0 ? b.safeMarginDp : SAFE_MARGIN_DP) * density);
        this.minSafeMarginPx = Math.round(MIN_SAFE_MARGIN_DP * density);
        this.maxSafeMarginPx = Math.round(MAX_SAFE_MARGIN_DP * density);

        // 探测低内存设备（低端机可更严格限流/降级）
        try {
            // On low-RAM devices applyTranslation never animates; if the query fails, the device
            // is treated as not low-RAM.
            ActivityManager am = (ActivityManager) b.activity.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                isLowRamDevice = am.isLowRamDevice();
            }
        } catch (Throwable ignored) {
            isLowRamDevice = false;
        }

        if (debug) {
            Log.d(TAG, "constructed jsBridge=" + enableJsBridge +
                    " touchHeu=" + enableTouchHeuristic + " lowRam=" + isLowRamDevice);
        }
    }

    // 外部调用：启动监听
    public void start() {
        // A second call is a no-op; if the activity is already gone the helper stays unstarted.
        if (started) return;
        Activity act = activityRef.get();
        if (act == null) return;

        try {
            // Resize mode makes the window's visible frame shrink when the keyboard opens, which
            // the layout listener and every pass depend on; a failure is ignored.
            act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        } catch (Throwable ignored) {
        }

        // The listeners are attached before started is set, but any pass they post checks started
        // only when it runs, so the order is safe.
        attachInsetsListenerIfPossible();
        attachGlobalLayoutFallback();
        if (enableJsBridge) setupJsBridge();
        if (enableTouchHeuristic) setupTouchListener();

        started = true;
        // The first pass runs with lastImeHeight as it stands (0 on a first start), so a
        // translation left behind is cleared when no keyboard is detected.
        requestProcessWithDebounce(0); // 初始处理（确保无残留）
    }

    // 外部调用：销毁/还原
    public void destroy() {
        // Does nothing unless start ran; each detach step is wrapped on its own so one failure
        // does not skip the rest.
        if (!started) return;

        try {
            if (insetsListener != null && root != null) root.setOnApplyWindowInsetsListener(null);
            insetsListener = null;
        } catch (Throwable ignored) {
        }

        try {
            if (globalLayoutListener != null && root != null) {
                // Removing a listener from an observer that is no longer alive throws, so it is
                // checked first.
                if (root.getViewTreeObserver().isAlive()) {
                    root.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
            }
            globalLayoutListener = null;
        } catch (Throwable ignored) {
        }

        try {
            if (webView != null && webTouchListener != null) {
                webView.setOnTouchListener(null);
                webTouchListener = null;
            }
        } catch (Throwable ignored) {
        }

        try {
            if (webView != null && enableJsBridge && jsBridge != null) {
                // Removed only when the bridge was enabled and created; the page keeps its
                // installed listeners, but their calls no longer reach this object.
                webView.removeJavascriptInterface(JsBridge.INTERFACE_NAME);
            }
        } catch (Throwable ignored) {
        }

        try {
            // Drops any queued pass so it cannot reapply a shift after the reset below.
            main.removeCallbacks(processRunnable);
        } catch (Throwable ignored) {
        }

        try {
            if (translationTarget != null) {
                translationTarget.animate().cancel();
                // The shift is reset without animation, and the recorded value is reset to match.
                translationTarget.setTranslationY(0f);
                lastTranslationY = 0;
            }
        } catch (Throwable ignored) {
        }

        started = false;
        if (debug) Log.d(TAG, "destroyed");
    }

    // ================= 内部实现 ==================

    private void attachInsetsListenerIfPossible() {
        // On API 30 and up, only the keyboard inset is read; on older versions, the bottom
        // system-window inset is used, which covers other bottom windows too. If reading throws, a
        // height of 0 is reported.
        insetsListener = new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int imeBottom = 0;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        android.graphics.Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
                        imeBottom = imeInsets.bottom;
                    } else {
                        imeBottom = insets.getSystemWindowInsetBottom();
                    }
                } catch (Throwable ignored) {
                }

                onImeHeightDetected(imeBottom);

                // 可传播给子 view
                return v.onApplyWindowInsets(insets);
            }
        };

        // Replaces any insets listener already on root; returning v.onApplyWindowInsets keeps the
        // view's default handling.
        root.setOnApplyWindowInsetsListener(insetsListener);
        // 请求应用 insets
        try {
            // Asks for a fresh insets dispatch so the listener fires once right away.
            root.requestApplyInsets();
        } catch (Throwable ignored) {
        }
    }

    private void attachGlobalLayoutFallback() {
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // One Rect per listener, reused on every layout callback.
            private final Rect r = new Rect();

            @Override
            public void onGlobalLayout() {
                Activity act = activityRef.get();
                if (act == null) return;
                // Root view height minus the visible frame's bottom edge and the stable bottom
                // bar inset, so the status and navigation bars are not counted.
                int keypadHeight = visibleFrameImeHeight(r);
                // Both sources report into the same filter, so matching heights from insets and
                // layout do not schedule a second pass.
                onImeHeightDetected(keypadHeight);
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void setupJsBridge() {
        try {
            jsBridge = new JsBridge(this);
            // The name registered here must match the object the injected script looks up on
            // window.
            webView.addJavascriptInterface(jsBridge, JsBridge.INTERFACE_NAME);
            if (debug) Log.d(TAG, "js bridge added");
        } catch (Throwable e) {
            if (debug) Log.w(TAG, "js bridge fail", e);
        }
    }

    // （可选）注入脚本：图片延迟加载逻辑 + 焦点位置桥接逻辑
    public void injectBridgeScript() {
        if (webView == null) return;
        try {
            // Each call copies data-src into src on every img element. It installs focusin and
            // touchend listeners only once per page, guarded by a window flag. The listeners send
            // the active element's top and bottom in CSS pixels, plus devicePixelRatio, as JSON to
            // onFocusRect. The touchend report waits 50 ms so that focus has moved first.
            String js =
                    "(function() {" +
                            "  try {" +
                            "    /* === 1) 你的图片延迟加载逻辑 === */" +
                            "    var images = document.getElementsByTagName('img');" +
                            "    for (var i = 0; i < images.length; i++) {" +
                            "      try {" +
                            "        var img = images[i];" +
                            "        var ds = img.getAttribute('data-src');" +
                            "        if (ds) img.setAttribute('src', ds);" +
                            "      } catch(e) {}" +
                            "    }" +
                            "    /* === 2) IME 桥接逻辑（只安装一次） === */" +
                            "    if (!window.__androidImeBridgeInstalled) {" +
                            "      window.__androidImeBridgeInstalled = true;" +
                            "      function reportFocusRect() {" +
                            "        try {" +
                            "          var e = document.activeElement;" +
                            "          if (!e) return;" +
                            "          var r = e.getBoundingClientRect();" +
                            "          var dpr = window.devicePixelRatio || 1;" +
                            "          if (window.AndroidImeBridge && window.AndroidImeBridge.onFocusRect) {" +
                            "            AndroidImeBridge.onFocusRect(JSON.stringify({top: r.top, bottom: r.bottom, dpr: dpr}));" +
                            "          }" +
                            "        } catch (err) { /* ignore */ }" +
                            "      }" +
                            "      /* 当元素获得焦点时上报 */" +
                            "      document.addEventListener('focusin', function() {" +
                            "        try { reportFocusRect(); } catch(e) {}" +
                            "      }, true);" +
                            "      /* 触摸后稍延时上报（覆盖 touch -> focus 的延迟场景） */" +
                            "      document.addEventListener('touchend', function() {" +
                            "        try { setTimeout(reportFocusRect, 50); } catch(e) {}" +
                            "      }, true);" +
                            "    }" +
                            "  } catch (e) { /* 防止任何异常破坏页面 */ }" +
                            "})();";
            // The result callback is null, so the script's return value is ignored.
            webView.evaluateJavascript(js, null);
            if (debug) Log.d(TAG, "injected bridge script");
        } catch (Throwable e) {
            if (debug) Log.w(TAG, "inject script fail", e);
        }
    }

    private void setupTouchListener() {
        try {
            webTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both DOWN and UP are recorded, so after a tap the stored value is the
                    // release point.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                            || event.getActionMasked() == MotionEvent.ACTION_UP) {
                        lastTouchYOnScreen = (int) event.getRawY();
                        if (debug)
                            Log.d(TAG, "touchY recorded: " + lastTouchYOnScreen);
                    }
                    // Returning false leaves the event to the WebView, so scrolling and taps are
                    // unaffected.
                    return false;
                }
            };
            webView.setOnTouchListener(webTouchListener);
        } catch (Throwable e) {
            if (debug) Log.w(TAG, "touch listener fail", e);
        }
    }

    /**
     * Example: root view height 2400, visible bottom 1500, stable bottom inset 130 gives 770; with
     * no keyboard, visible bottom 2270 gives 0. Below API 23 no inset is subtracted, and the
     * result is never negative.
     */
    private int visibleFrameImeHeight(Rect r) {
        int screenHeight = root.getRootView().getHeight();
        root.getWindowVisibleDisplayFrame(r);
        int barsBottom = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets wi = root.getRootWindowInsets();
            if (wi != null) barsBottom = wi.getStableInsetBottom();
        }
        return Math.max(0, screenHeight - r.bottom - barsBottom);
    }

    // 通过系统 API 判断 IME 是否真的可见
    private boolean isImeActuallyVisible(int keypadHeight) {
        // On API 30 and up, when root insets exist, their keyboard-visibility answer is returned
        // as is, whether true or false. Otherwise the input manager is asked whether the focused
        // view is active. Only as a last resort is the height compared with twice the threshold.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsets wi = root != null ? root.getRootWindowInsets() : null;
                if (wi != null) {
                    return wi.isVisible(WindowInsets.Type.ime());
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            Activity act = activityRef.get();
            if (act != null) {
                View current = act.getCurrentFocus();
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && current != null && imm.isActive(current)) return true;
            }
        } catch (Throwable ignored) {
        }
        // 回退到高度启发
        return keypadHeight > (thresholdPx * 2);
    }

    /**
     * Example with threshold 66: a change from 0 to 40 is stored without a pass, and a change from
     * 40 to 800 schedules one. Small changes still overwrite the stored height, so the next pass
     * reads the latest value.
     */
    private void onImeHeightDetected(int keypadHeight) {
        // 降抖放节流
        if (Math.abs(keypadHeight - lastImeHeight) < thresholdPx) {
            lastImeHeight = keypadHeight;
            return;
        }
        lastImeHeight = keypadHeight;
        // Each qualifying change cancels the pending pass, so a burst of changes produces one pass
        // debounceMs after the last one.
        requestProcessWithDebounce(debounceMs);
    }

    /**
     * Reads lastImeHeight when it runs, not when it was posted, so a debounced pass always uses
     * the newest height.
     */
    private final Runnable processRunnable = new Runnable() {
        @Override
        public void run() {
            Activity act = activityRef.get();
            if (act == null || !started) return;
            handleImeChangeInternal(lastImeHeight);
        }
    };

    private void requestProcessWithDebounce(int delayMs) {
        try {
            // Remove then post: at most one pass is queued at any time.
            main.removeCallbacks(processRunnable);
            main.postDelayed(processRunnable, delayMs);
        } catch (Throwable ignored) {
        }
    }

    private void handleImeChangeInternal(int keypadHeight) {
        Activity act = activityRef.get();
        if (act == null || root == null) return;

        int rootBottom;
        try {
            // The visible frame bottom is the line the focused content must stay above, minus the
            // margin.
            root.getWindowVisibleDisplayFrame(tmpRect);
            rootBottom = tmpRect.bottom;
        } catch (Throwable ignored) {
            int[] loc = new int[2];
            root.getLocationOnScreen(loc);
            // If reading the frame throws, the bottom is estimated as root's screen top plus its
            // height minus the keyboard height.
            rootBottom = loc[1] + (root.getHeight() - keypadHeight);
        }

        int neededTranslate = 0;
        int effectiveMargin = safeMarginPx;
        boolean imeVisible = isImeActuallyVisible(keypadHeight);

        View focused = act.getCurrentFocus();

        if (imeVisible) {
            // Any focused view other than root takes this branch, including the WebView itself; in
            // that case its own rectangle is used, not the page's report.
            if (focused != null && focused != root) {
                // Native view 优先
                Rect locRect = new Rect();
                focused.getGlobalVisibleRect(locRect);
                // Measured without the current shift so repeated passes reach the same result.
                int focusBottom = locRect.bottom - Math.round(translationTarget.getTranslationY());
                if (focusBottom > rootBottom - effectiveMargin) {
                    neededTranslate = focusBottom - (rootBottom - effectiveMargin);
                }
                if (debug)
                    Log.d(TAG,
                            "native focus bottom=" + (focused != null ? locRect.bottom : -1) +
                                    " need=" + neededTranslate);
            } else {
                Rect focusRect = null;
                if (enableJsBridge && jsBridge != null && jsBridge.hasLastReportedRect()) {
                    // Consuming clears the report, so each report drives at most one pass.
                    focusRect = jsBridge.consumeLastReportedRect();
                    if (focusRect != null) {
                        // 动态安全边距：
                        try {
                            int elementHeight = Math.max(0, focusRect.bottom - focusRect.top);
                            int marginByIme = (int) Math.round(keypadHeight * DYNAMIC_MARGIN_BY_IME_RATIO);
                            int marginByElem = (int) Math.round(elementHeight * DYNAMIC_MARGIN_BY_ELEMENT_RATIO);
                            int dynamicMargin = Math.min(marginByIme, marginByElem);
                            // If the keyboard height or the element height is 0, the minimum is 0,
                            // so the configured margin is used before clamping.
                            if (dynamicMargin <= 0) dynamicMargin = safeMarginPx;
                            effectiveMargin = Math.max(minSafeMarginPx, Math.min(maxSafeMarginPx, dynamicMargin));
                            if (debug)
                                Log.d(TAG, "dynamic marginPx=" + effectiveMargin + " elemH=" + elementHeight + " imeH=" + keypadHeight);
                        } catch (Throwable ignored) {
                        }
                        // This bottom is already in screen coordinates, converted by the bridge,
                        // so no current shift is taken out of it.
                        int focusBottom = focusRect.bottom;
                        if (focusBottom > rootBottom - effectiveMargin) {
                            neededTranslate = focusBottom - (rootBottom - effectiveMargin);
                        }
                        if (debug)
                            Log.d(TAG, "js reported bottom=" + focusBottom + " need=" + neededTranslate);
                    }
                }
                // Used only when no earlier step produced a shift and a touch has been recorded.
                if (neededTranslate == 0 && enableTouchHeuristic && lastTouchYOnScreen > 0) {
                    if (lastTouchYOnScreen > rootBottom - effectiveMargin) {
                        neededTranslate = lastTouchYOnScreen - (rootBottom - effectiveMargin);
                    }
                    if (debug)
                        Log.d(TAG, "touchY=" + lastTouchYOnScreen + " need=" + neededTranslate);
                }

                if (neededTranslate == 0 && enableImeFallback && keypadHeight > 0) {
                    // Last resort: the shift is half the keyboard height, for example 400 for an
                    // 800 px keyboard, before the cap below.
                    neededTranslate = keypadHeight / 2;
                    if (debug) Log.d(TAG, "fallback need=" + neededTranslate);
                }
            }
        } else {
            // 真收起
            if (lastTranslationY != 0) {
                // When the keyboard is hidden the shift is cleared at once; neededTranslate stays
                // 0, so the comparison below then finds nothing left to do.
                applyTranslation(0);
            }
        }

        // 兜底限制：不超过 IME 高度，避免出界
        if (keypadHeight > 0 && neededTranslate > 0) {
            // Example: an 800 px keyboard with a 48 px margin allows at most 752 px. The cap is
            // skipped when the keyboard height is 0.
            int maxAllowed = Math.max(0, keypadHeight - safeMarginPx);
            if (neededTranslate > maxAllowed) neededTranslate = maxAllowed;
        }

        // A negative translation moves the target up.
        int newTranslateY = neededTranslate > 0 ? -neededTranslate : 0;
        if (newTranslateY == lastTranslationY) {
            // If the keyboard height is 0 but the computed shift equals a non-zero current one,
            // the shift is cleared instead of kept.
            if (keypadHeight == 0 && lastTranslationY != 0) {
                applyTranslation(0);
            }
            return;
        }

        applyTranslation(newTranslateY);
    }

    private void applyTranslation(final int targetY) {
        if (translationTarget == null) return;

        long now = System.currentTimeMillis();
        // Animation is off on low-RAM devices or when animMs is 0.
        boolean disableAnim = isLowRamDevice || (animMs <= 0);
        // 节流：低端设备或短间隔内连续动画，改为直接 set 避免拥塞
        if (!disableAnim && (now - lastAnimTs) < MIN_ANIM_INTERVAL_MS) {
            disableAnim = true;
        }

        try {
            if (disableAnim) {
                translationTarget.animate().cancel();
                translationTarget.setTranslationY(targetY);
            } else {
                translationTarget.animate()
                        .translationY(targetY)
                        .setDuration(animMs)
                        .start();
            }
            // The target is recorded right away, even while the animation runs, so the next pass
            // compares against where the view is heading.
            lastTranslationY = targetY;
            lastAnimTs = now;
            if (debug) Log.d(TAG, "applied transY=" + targetY + " animDisabled=" + disableAnim);
        } catch (Throwable t) {
            // 任何异常都退化为直接 setTranslationY，确保布局一致性
            try {
                // If anything throws, the value is set directly; the timestamp is not updated on
                // this path.
                translationTarget.animate().cancel();
                translationTarget.setTranslationY(targetY);
                lastTranslationY = targetY;
                if (debug) Log.w(TAG, "applyTranslation fallback setTranslationY", t);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 恢复到还原状态（供外部在 onResume 等时机调用）
     * 延迟/渐进恢复策略：
     * - 在几个延迟点进行尝试
     * - 如果检测到键盘可见，则跳过强制还原
     * - 恢复前先检查是否真的需要恢复（lastTranslationY != 0 或 rootScrollY != 0 或 jsBridge 有上报）
     * - 先取消动画，再重置 translationY 并清理 scroll
     */
    public void ensureResetOnResume() {
        // Four independent checks; each one rechecks the keyboard and the state, so a check that
        // finds the keyboard open skips without affecting the later ones.
        final int[] delays = new int[]{50, 150, 400, 800};
        for (int i = 0; i < delays.length; i++) {
            try {
                final int delay = delays[i];
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Activity act = null;
                        try {
                            act = activityRef.get();
                            if (act == null) return;
                            if (root == null) return;

                            // 首先通过系统/IMM/高度启发式确认键盘是否可见
                            boolean imeVisible = false;
                            // Unlike isImeActuallyVisible, a false from the insets does not end
                            // the check here; the input manager and the height test are still
                            // tried.
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    WindowInsets wi = root.getRootWindowInsets();
                                    if (wi != null) imeVisible = wi.isVisible(WindowInsets.Type.ime());
                                }
                            } catch (Throwable ignored) {
                            }

                            if (!imeVisible) {
                                try {
                                    View focused = act.getCurrentFocus();
                                    InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imeVisible = imeVisible || (imm != null && focused != null && imm.isActive(focused));
                                } catch (Throwable ignored) {
                                }
                            }

                            if (!imeVisible) {
                                // 用高度启发式再检测一次
                                try {
                                    Rect r = new Rect();
                                    int keypadHeight = visibleFrameImeHeight(r);
                                    // This uses the threshold once, not twice: with a threshold of
                                    // 66, a height of 100 counts as visible here but not in
                                    // isImeActuallyVisible.
                                    imeVisible = keypadHeight > thresholdPx;
                                } catch (Throwable ignored) {
                                }
                            }

                            if (imeVisible) {
                                // 疑似键盘可见，跳过强制恢复
                                if (debug) Log.d(TAG, "ensureResetOnResume: imeVisible==true -> skip restore (delay=" + delay + ")");
                                return;
                            }

                            // 判断是否需要恢复：lastTranslationY != 0 或 root scrollY !=0 或 jsBridge 有上报
                            boolean needRestore = false;
                            try {
                                // A restore is needed when this helper left a shift, when root is
                                // scrolled for any reason, or when a bridge report is still
                                // waiting.
                                if (lastTranslationY != 0) needRestore = true;
                                if (root.getScrollY() != 0) needRestore = true;
                                if (jsBridge != null && jsBridge.hasLastReportedRect()) needRestore = true;
                            } catch (Throwable ignored) {
                                needRestore = false;
                            }

                            if (!needRestore) {
                                if (debug) Log.d(TAG, "ensureResetOnResume: nothing to restore (delay=" + delay + ")");
                                return;
                            }

                            // 执行恢复：先取消原动画（若有），再重置 translationY 并清零 scroll
                            try {
                                // Cancelling first keeps a running animation from moving the view
                                // again after the reset.
                                translationTarget.animate().cancel();
                                translationTarget.setTranslationY(0f);
                                lastTranslationY = 0;
                            } catch (Throwable ignored) {
                            }

                            try {
                                // Root's scroll is reset too, whatever set it.
                                root.scrollTo(0, 0);
                            } catch (Throwable ignored) {
                            }

                            try {
                                // Drops a stale report so that a later pass does not act on it.
                                if (jsBridge != null) jsBridge.consumeLastReportedRect();
                            } catch (Throwable ignored) {
                            }

                            if (debug) Log.d(TAG, "ensureResetOnResume: restored (delay=" + delay + ")");
                        } catch (Throwable ignored) {
                        }
                    }
                }, delay);
            } catch (Throwable ignored) {
            }
        }
    }

    // ----------------- JS Bridge -----------------
    private static class JsBridge {
        /**
         * The injected script calls onFocusRect on the object with this name.
         */
        static final String INTERFACE_NAME = "AndroidImeBridge";
        /**
         * Weak, so the WebView's reference to the bridge does not keep the helper reachable.
         */
        private final WeakReference<StableWebViewImeHelper> ref;
        // 使用 volatile 确保可见性
        private volatile Rect lastRect = null;

        JsBridge(StableWebViewImeHelper helper) {
            this.ref = new WeakReference<>(helper);
        }

        /**
         * Called from the page on a thread other than the main thread, so the result is published
         * through the volatile field and the reprocessing is posted to the main handler.
         */
        @JavascriptInterface
        public void onFocusRect(String json) {
            if (json == null) return;
            try {
                // Braces and double quotes are stripped, for example turning
                // {"top":120.5,"bottom":160.5,"dpr":2.75} into top:120.5,bottom:160.5,dpr:2.75.
                // Missing keys keep top 0, bottom 0 and dpr 1. A malformed number throws, is
                // caught, and stores nothing.
                json = json.replaceAll("[{}\\\"]", ""); // very simple parse: top:...,bottom:...,dpr:...
                String[] parts = json.split(",");
                double top = 0, bottom = 0, dpr = 1;
                for (String p : parts) {
                    // Splitting on a colon: only the first two pieces are used, and pairs without
                    // a colon are skipped.
                    String[] kv = p.split(":");
                    if (kv.length < 2) continue;
                    String k = kv[0].trim();
                    String v = kv[1].trim();
                    if ("top".equals(k)) top = Double.parseDouble(v);
                    else if ("bottom".equals(k)) bottom = Double.parseDouble(v);
                    else if ("dpr".equals(k)) dpr = Double.parseDouble(v);
                }

                StableWebViewImeHelper helper = ref.get();
                if (helper == null) return;
                Activity act = helper.activityRef.get();
                if (act == null) return;

                // 坐标转换：局部 -> 屏幕
                if (helper.webView != null) {
                    int[] wvLoc = new int[2];
                    helper.webView.getLocationOnScreen(wvLoc);
                    int wvTopOnScreen = wvLoc[1];
                    // Example: with dpr 2.75 and the WebView's top at 200 on screen, top 120.5
                    // becomes 331 and bottom 160.5 becomes 441, giving a rectangle from 531 to
                    // 641. Left and right stay 0 because only the vertical edges are used.
                    int topPx = (int) Math.round(top * dpr);
                    int bottomPx = (int) Math.round(bottom * dpr);
                    Rect screenRect = new Rect(0, wvTopOnScreen + topPx, 0, wvTopOnScreen + bottomPx);
                    // The rectangle is stored before the pass is posted, so the pass can see it.
                    lastRect = screenRect;
                    if (helper.debug) Log.d(TAG, "js bridge rect: " + screenRect.top + "," + screenRect.bottom);
                    helper.main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Delay 0 replaces any pending debounced pass, so the report is acted
                            // on immediately.
                            helper.requestProcessWithDebounce(0);
                        }
                    });
                }
            } catch (Throwable e) {
                // ignore
            }
        }

        boolean hasLastReportedRect() {
            return lastRect != null;
        }

        /**
         * Returns the report and clears it; the result is null if nothing was reported.
         */
        Rect consumeLastReportedRect() {
            Rect r = lastRect;
            lastRect = null;
            return r;
        }
    }

    // ================= Builder =================
    public static class Builder {
        private final Activity activity;
        private final View root;
        /**
         * Optional; without a WebView the bridge and touch options have no effect.
         */
        private WebView webView = null;
        private boolean enableJsBridge = true;
        private boolean enableTouchHeuristic = true;
        private boolean enableImeFallback = true;
        private int debounceMs = DEF_DEBOUNCE_MS;
        private int animMs = DEF_ANIM_MS;
        private boolean debug = false;
        private View translationTarget = null;
        private int safeMarginDp = SAFE_MARGIN_DP;

        /**
         * Activity and root are required up front; every other setting has a default.
         */
        public Builder(Activity activity, View root) {
            if (activity == null || root == null) throw new IllegalArgumentException("activity/root required");
            this.activity = activity;
            this.root = root;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setEnableJsBridge(boolean v) {
            this.enableJsBridge = v;
            return this;
        }

        public Builder setEnableTouchHeuristic(boolean v) {
            this.enableTouchHeuristic = v;
            return this;
        }

        public Builder setEnableImeFallback(boolean v) {
            this.enableImeFallback = v;
            return this;
        }

        /**
         * A negative value makes the helper use the 40 ms default.
         */
        public Builder setDebounceMs(int ms) {
            this.debounceMs = ms;
            return this;
        }

        /**
         * 0 turns animation off; a negative value selects the 120 ms default.
         */
        public Builder setAnimMs(int ms) {
            this.animMs = ms;
            return this;
        }

        public Builder setDebug(boolean d) {
            this.debug = d;
            return this;
        }

        /**
         * null keeps root as the view that is shifted.
         */
        public Builder setTranslationTarget(View v) {
            this.translationTarget = v;
            return this;
        }

        public Builder setSafeMarginDp(int dp) {
            // Clamped to 0 or more; 0 lets the native and touch paths align the content exactly
            // with the visible frame bottom.
            this.safeMarginDp = Math.max(0, dp);
            return this;
        }

        /**
         * Only reads density and the low-RAM flag; no listener is attached until start is called.
         */
        public StableWebViewImeHelper build() {
            return new StableWebViewImeHelper(this);
        }
    }
}
