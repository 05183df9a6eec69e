/*
 * Static controller for two overlays over a game: a floating button held by the FloatingView
 * singleton, and a content warning shown either through the FloatingWindow library or, in
 * always-visible mode, as a panel window added through WindowManager on the activity's decor
 * token. All state is static and shared: the warning view, its window params and manager, an
 * attached flag, and a hideWarningForever flag set when the warning is dismissed. An init method
 * must run before attachWarning, and setVietnamR18AlwaysVisible is read at init time to choose
 * which path init builds. Detach removes or hides the warning, and detachWarning(true) blocks
 * further attaches until the next init.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fullcombos.easyfloating.FloatBuilder;
import com.fullcombos.easyfloating.FloatingWindow;
import com.fullcombos.easyfloating.draggable.ClickableMovingDraggable;
import com.fullcombos.easyfloating.draggable.UnDraggable;
import com.lorriria.modolibrary.R;
import com.lorriria.util.PhoneUtil;
import com.lorriria.view.floatingview.FloatingMagnetView;
import com.lorriria.view.floatingview.FloatingView;
import com.lorriria.view.floatingview.MagnetViewListener;

/**
 * Every member is static, so one warning and one floating button exist per process.
 */
public class FloatView {
    // ===== 常量集中定义（按 dp 统一管理）=====
    private static final int DEFAULT_R18_SIZE_DP = 65;     // 默认 R18 悬浮按钮尺寸
    /** VIE AUD 警告条：宽 100dp，高 65dp（见 {@link #initR18Warning}） */
    private static final int VIE_AUD_WIDTH_DP = 100;
    private static final int VIE_AUD_HEIGHT_DP = 65;
    private static final String TAG = "R18FloatView";

    /** R18 布局内容尺寸（px），在 init 时写入，供 WindowManager 等复用。 */
    private static int r18ContentWidthPx = 0;
    /**
     * Width and height last written by assignR18ContentSize; zero until the first init, and used
     * as a size fallback while dragging.
     */
    private static int r18ContentHeightPx = 0;

    /**
     * Chooses the WindowManager path over FloatingWindow in init, attach, detach and cleanup.
     */
    private static boolean vietnamR18AlwaysVisible = false;
    /**
     * Set by detachWarning(true) and cleared by each init; while set, both attachWarning overloads
     * and attachWarningWindow return early.
     */
    private static boolean hideWarningForever = false;
    /**
     * Non-null only between a successful attach and the next detachWarningWindow.
     */
    private static WindowManager warningWindowManager;
    /**
     * Holds the warning only in always-visible mode; the FloatingWindow path sets it to null.
     */
    private static View warningView;
    private static WindowManager.LayoutParams warningWindowParams;
    /**
     * True from a successful addView until removeView or a failed attach.
     */
    private static boolean warningWindowAttached = false;

    /**
     * Probes that the FloatingWindow class can be loaded without initializing it; Error is caught
     * too, so a missing class counts as disabled. Every warning entry point is gated on this.
     */
    public static boolean isEnabledWarning() {
        try {
            Class.forName(FloatingWindow.class.getName(), false, FloatView.class.getClassLoader());
            return true;
        } catch (Exception | Error e) {
            return false;
        }
    }

    /**
     * 设置是否常显 R18 浮动警告（通过 WindowManager 叠层显示）。
     */
    public static void setVietnamR18AlwaysVisible(boolean visible) {
        vietnamR18AlwaysVisible = visible;
    }

    public static boolean isVietnamR18AlwaysVisible() {
        return vietnamR18AlwaysVisible;
    }

    /**
     * Adds the floating button and forwards its clicks to the callback, which may be null; removal
     * events are ignored.
     */
    public static void initFloatView(final OnFloatingViewClick onFloatingViewClick) {
        FloatingView.get().add();
        FloatingView.get().listener(new MagnetViewListener() {
            @Override
            public void onRemove(FloatingMagnetView magnetView) {
            }

            @Override
            public void onClick(FloatingMagnetView magnetView) {
                if (onFloatingViewClick != null) {
                    onFloatingViewClick.onClick();
                }
            }
        });
    }

    /**
     * Earlier warning displays are cleared first. The vie_aud layout gets a 100×65dp content size,
     * any other non-zero layout and the default layout (layoutId 0) get 65×65dp. In always-visible
     * mode the view is only stored with its drag listener and is shown later by attachWarning;
     * otherwise it is set up in FloatingWindow at (0, 0).
     */
    public static void initR18Warning(Activity activity, int layoutId) {
        if (isEnabledWarning()) {
            cleanupWarningDisplay();

            // Re-initializing brings back a warning that was permanently dismissed, in either
            // mode.
            hideWarningForever = false;

            View view;
            int cw;
            int ch;
            if (layoutId == R.layout.layout_r18_float_vie_aud) {
                view = createVieAudWarningView(activity);
                // cw and ch copy the statics that assignR18ContentSize has just written.
                cw = r18ContentWidthPx;
                ch = r18ContentHeightPx;
            } else if (layoutId != 0) {
                view = LayoutInflater.from(activity).inflate(layoutId, null);
                assignR18ContentSize(activity, view, DEFAULT_R18_SIZE_DP, DEFAULT_R18_SIZE_DP);
                cw = r18ContentWidthPx;
                ch = r18ContentHeightPx;
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.layout_r18_float, null);
                assignR18ContentSize(activity, view, DEFAULT_R18_SIZE_DP, DEFAULT_R18_SIZE_DP);
                cw = r18ContentWidthPx;
                ch = r18ContentHeightPx;
            }

            if (vietnamR18AlwaysVisible) {
                warningView = view;
                warningView.setOnTouchListener(new WarningDragTouchListener());
                // Clearing the params makes attachWarningWindow build fresh ones on its next call.
                warningWindowParams = null;
                return;
            }

            // Clearing warningView makes the always-visible attach path return early while
            // FloatingWindow is in use.
            warningView = null;

            // The draggable gets two handlers: one shows the disable-warning toast, the other
            // calls detachWarning(true), which hides the warning until the next init.
            FloatBuilder builder = FloatingWindow.INSTANCE.init()
                    .setContentView(view)
                    .setDraggable(new ClickableMovingDraggable(
                            v -> Toast.makeText(activity, R.string.tip_disable_r18_warning, Toast.LENGTH_SHORT).show(),
                            v -> detachWarning(true)
                    ))
                    .setAbsoluteXY(0, 0);
            // A fixed content size is set only when both sizes are positive.
            if (cw > 0 && ch > 0) {
                builder.setFixedContentSize(cw, ch);
            }
        }
    }

    /** VIE-AUD：固定 100×65dp 内容尺寸 */
    private static View createVieAudWarningView(Activity activity) {
        View warningView = LayoutInflater.from(activity).inflate(R.layout.layout_r18_float_vie_aud, null);
        assignR18ContentSize(activity, warningView, VIE_AUD_WIDTH_DP, VIE_AUD_HEIGHT_DP);
        return warningView;
    }

    /**
     * Converts dp with PhoneUtil.dip2px, stores the results in the shared statics as a side
     * effect, and gives the view FrameLayout params of that size.
     */
    private static void assignR18ContentSize(Activity activity, View view, int widthDp, int heightDp) {
        r18ContentWidthPx = PhoneUtil.dip2px(activity, widthDp);
        r18ContentHeightPx = PhoneUtil.dip2px(activity, heightDp);
        view.setLayoutParams(new FrameLayout.LayoutParams(r18ContentWidthPx, r18ContentHeightPx));
    }

    /**
     * Unlike initR18Warning, this skips cleanup, leaves warningView and content sizes untouched,
     * and places a non-draggable view at (20dp, 100dp) whose clicks go to the given listener.
     */
    public static void initCADPAWarning(Activity activity, int layoutId, View.OnClickListener cadpaClientOnClickListener) {
        if (isEnabledWarning()) {
            hideWarningForever = false;
            View view = layoutId != 0
                    ? LayoutInflater.from(activity).inflate(layoutId, null)
                    : LayoutInflater.from(activity).inflate(R.layout.layout_r18_float, null);
            FloatingWindow.INSTANCE.init()
                    .setContentView(view)
                    .setDraggable(new UnDraggable(cadpaClientOnClickListener))
                    .setAbsoluteXY(PhoneUtil.dip2px(activity, 20), PhoneUtil.dip2px(activity, 100));
        }
    }

    /**
     * In always-visible mode the warning is added as a panel window; otherwise the FloatingWindow
     * warning is shown on the activity.
     */
    public static void attachWarning(Activity activity) {
        if (hideWarningForever || activity == null) {
            return;
        }

        if (vietnamR18AlwaysVisible) {
            attachWarningWindow(activity);
            return;
        }

        if (isEnabledWarning()) {
            FloatingWindow.INSTANCE.get().show(activity);
        }
    }

    /**
     * The activity is found by unwrapping the container's context; if none is found nothing is
     * shown. In always-visible mode a null warningView also ends the call.
     */
    public static void attachWarning(FrameLayout gameContainer) {
        if (hideWarningForever || gameContainer == null) {
            return;
        }

        if (vietnamR18AlwaysVisible) {
            if (warningView == null) {
                return;
            }
            Activity activity = findActivity(gameContainer.getContext());
            if (activity != null) {
                attachWarningWindow(activity);
            }
            return;
        }

        Activity activity = findActivity(gameContainer.getContext());
        if (activity != null) {
            attachWarning(activity);
        }
    }

    /**
     * Passing true makes the dismissal last until the next init; false only hides it, and a later
     * attach shows it again.
     */
    public static void detachWarning(boolean isAudOrNot) {
        if (isAudOrNot) {
            hideWarningForever = true;
        }

        // Both the WindowManager window and any FrameLayout parent are removed, so the view can be
        // added again later.
        if (vietnamR18AlwaysVisible) {
            detachWarningWindow();
            detachWarningParentOnly();
            return;
        }

        if (isEnabledWarning()) {
            FloatingWindow.INSTANCE.get().hide();
        }
    }

    /**
     * Removes the warning window and FrameLayout parent and drops the params; any exception or
     * error from hiding FloatingWindow is ignored so init continues.
     */
    private static void cleanupWarningDisplay() {
        detachWarningWindow();
        detachWarningParentOnly();
        warningWindowParams = null;
        if (!vietnamR18AlwaysVisible && isEnabledWarning()) {
            try {
                FloatingWindow.INSTANCE.get().hide();
            } catch (Exception | Error ignored) {
            }
        }
    }

    /**
     * A 100×65dp translucent panel at (0, 20dp) from the top-start corner that never takes focus;
     * its token is filled in by attachWarningWindow.
     */
    private static WindowManager.LayoutParams createWarningWindowParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = PhoneUtil.dip2px(context, VIE_AUD_WIDTH_DP);
        params.height = PhoneUtil.dip2px(context, VIE_AUD_HEIGHT_DP);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = PhoneUtil.dip2px(context, 20);
        return params;
    }

    /**
     * Returns true when the window is added, updated or deferred, and false when it is blocked or
     * the attach throws.
     */
    private static boolean attachWarningWindow(Activity activity) {
        if (hideWarningForever || activity == null || activity.isFinishing() || warningView == null) {
            return false;
        }

        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            // The decor view has no token until its window is attached, so the attach is retried
            // on the decor view's queue; the retry checks hideWarningForever and the other
            // conditions again.
            if (decorView.getWindowToken() == null) {
                decorView.post(() -> attachWarningWindow(activity));
                return true;
            }

            // A window bound to an older token, for example of a recreated activity, is removed so
            // that it is added again below.
            if (warningWindowAttached && warningWindowParams != null
                    && warningWindowParams.token != decorView.getWindowToken()) {
                detachWarningWindow();
            }

            // A view that still has a parent cannot be added to WindowManager, so any FrameLayout
            // parent is removed first.
            detachWarningParentOnly();

            warningWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (warningWindowManager == null) {
                return false;
            }

            if (warningWindowParams == null) {
                warningWindowParams = createWarningWindowParams(activity);
            }
            // 跟随 decorView 所在窗口
            warningWindowParams.token = decorView.getWindowToken();

            // addView runs once per token. Later calls with the same token only update the params.
            if (!warningWindowAttached) {
                warningWindowManager.addView(warningView, warningWindowParams);
                warningWindowAttached = true;
            } else {
                warningWindowManager.updateViewLayout(warningView, warningWindowParams);
            }
            return true;
        } catch (Exception | Error e) {
            Log.e(TAG, "attachWarningWindow failed", e);
            // Clearing the flag makes the next attach try addView again instead of
            // updateViewLayout.
            warningWindowAttached = false;
            return false;
        }
    }

    /**
     * Does nothing unless the window was added; the finally block clears the flag and manager even
     * if removeView throws, so a later attach adds the view again.
     */
    private static void detachWarningWindow() {
        if (!warningWindowAttached || warningWindowManager == null || warningView == null) {
            return;
        }

        try {
            warningWindowManager.removeView(warningView);
        } catch (Exception | Error e) {
            Log.e(TAG, "detachWarningWindow failed", e);
        } finally {
            warningWindowAttached = false;
            warningWindowManager = null;
        }
    }

    /**
     * Only a FrameLayout parent is detached; a view in any other kind of parent stays where it is.
     */
    private static void detachWarningParentOnly() {
        if (warningView != null && warningView.getParent() instanceof FrameLayout) {
            ((FrameLayout) warningView.getParent()).removeView(warningView);
        }
    }

    /**
     * Walks the ContextWrapper chain toward the base context and returns the first Activity, or
     * null when the chain ends without one.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Moves the warning window by the finger's offset from the down point, starting from the
     * window position captured on down.
     */
    private static class WarningDragTouchListener implements View.OnTouchListener {
        private float downRawX;
        private float downRawY;
        private int startWindowX;
        private int startWindowY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == null || event == null) {
                return true;
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // The start position is captured only while the window is attached; otherwise
                    // the previous start, initially 0, is reused.
                    if (warningWindowAttached && warningWindowParams != null) {
                        startWindowX = warningWindowParams.x;
                        startWindowY = warningWindowParams.y;
                    }
                    // Asks the parent not to intercept the rest of the gesture; it is released
                    // again on up or cancel.
                    if (v.getParent() != null) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // E.g. down at rawX 300 with window x 0, then a move to rawX 350 gives target
                    // x 50 before clamping.
                    updateWarningWindowPosition(v,
                            startWindowX + Math.round(event.getRawX() - downRawX),
                            startWindowY + Math.round(event.getRawY() - downRawY));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (v.getParent() != null) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return true;
                default:
                    // Every event is consumed, including ones not handled above.
                    return true;
            }
        }

        /**
         * Does nothing when no window manager or params are held. The size falls back from
         * measured size to the stored content size to 100×65dp, then both coordinates are clamped
         * onscreen.
         */
        private void updateWarningWindowPosition(View view, int targetX, int targetY) {
            if (warningWindowManager == null || warningWindowParams == null) {
                return;
            }

            int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = view.getResources().getDisplayMetrics().heightPixels;
            int viewWidth = view.getWidth() > 0 ? view.getWidth() : r18ContentWidthPx;
            int viewHeight = view.getHeight() > 0 ? view.getHeight() : r18ContentHeightPx;
            if (viewWidth <= 0) {
                viewWidth = PhoneUtil.dip2px(view.getContext(), VIE_AUD_WIDTH_DP);
            }
            if (viewHeight <= 0) {
                viewHeight = PhoneUtil.dip2px(view.getContext(), VIE_AUD_HEIGHT_DP);
            }

            // E.g. a screen 1080px wide and a view 200px wide give maxX 880, so a target of 950
            // becomes 880 and -10 becomes 0.
            int maxX = Math.max(0, screenWidth - viewWidth);
            int maxY = Math.max(0, screenHeight - viewHeight);
            warningWindowParams.x = Math.max(0, Math.min(targetX, maxX));
            warningWindowParams.y = Math.max(0, Math.min(targetY, maxY));

            try {
                warningWindowManager.updateViewLayout(view, warningWindowParams);
            } catch (Exception | Error e) {
                Log.e(TAG, "updateWarningWindowPosition failed", e);
            }
        }
    }

    /**
     * Posted to the container's queue; add() ensures the floating view exists before it is
     * attached.
     */
    public static void attach(final FrameLayout gameContainer) {
        gameContainer.post(() -> {
            FloatingView.get().add().attach(gameContainer);
            Log.d("FloatVieww", "after attach, mEnFloatingView.getParent()=" + FloatingView.get().getView().getParent());
        });
    }

    public static void detach(FrameLayout gameContainer) {
        FloatingView.get()
                .detach(gameContainer);
    }

    public static void attach(Activity activity) {
        FloatingView.get()
                .attach(activity);
    }

    public static void detach(Activity activity) {
        FloatingView.get()
                .detach(activity);
    }

    public static void show(FrameLayout gameContainer) {
        FloatingView.get()
                .show(gameContainer);
    }

    public static void hide() {
        FloatingView.get().hide();
    }

    public static void setIcon(int iconRes) {
        FloatingView.get().icon(iconRes);
    }

    /**
     * Sets the top margin to half of the real screen height minus 50dp, e.g. 2400px high and 50dp
     * as 150px gives (2400 - 150) / 2 = 1125. The view must already have FrameLayout.LayoutParams,
     * or the cast fails.
     */
    public static void setVerticalCenter(Activity activity) {
        View floatingView = FloatingView.get().getView();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int fixHeight = dm.heightPixels;
        int internalHeight = PhoneUtil.dip2px(activity, 50);
        int floatHeight = (fixHeight - internalHeight) / 2;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) floatingView.getLayoutParams();
        params.topMargin = floatHeight;
        floatingView.setLayoutParams(params);

    }

    public static void setMagnetSide(FloatingMagnetView.MagnetSide side) {
        FloatingView.get().magnetSide(side);
    }

    public interface OnFloatingViewClick {
        void onClick();
    }

}
