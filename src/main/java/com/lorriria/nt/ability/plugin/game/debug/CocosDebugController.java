/*
 * Gates debug tooling on the application's debuggable flag and installs a hidden gesture entry
 * that opens the debug panel. installHiddenEntry adds two invisible 40dp views to the top-left and
 * bottom-right corners of the activity's content frame. Both share one click listener whose
 * counters live in captured single-element arrays. Four alternating taps, starting at top-left,
 * each within two seconds of the previous one, launch CocosDebugActivity with normalized SDK URLs.
 * Every public entry point, and the log helpers, first check the debuggable flag.
 */
package com.lorriria.nt.ability.plugin.game.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lorriria.util.PhoneUtil;

public final class CocosDebugController {
    public static final String EXTRA_NORMAL_SDK_URL = "modo.debug.normal_sdk_url";
    public static final String EXTRA_TEST_SDK_URL = "modo.debug.test_sdk_url";

    private static final String LOG_TAG = "ModoCocosDebugEntry";
    private static final int REQUIRED_STEPS = 4;
    private static final long STEP_TIMEOUT_MS = 2000L;
    private static final String TAG_LEFT = "modo_debug_corner_left";
    private static final String TAG_RIGHT = "modo_debug_corner_right";

    private CocosDebugController() {
    }

    /**
     * False for a null context; true only when FLAG_DEBUGGABLE is set in the application info.
     */
    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * On a non-debuggable build any stored session is erased and null returned, so release builds
     * never act on leftover debug settings.
     */
    public static DebugGameSession getActiveSession(Context context) {
        if (!isDebuggable(context)) {
            DebugSessionStore.clear(context);
            return null;
        }
        return DebugSessionStore.load(context);
    }

    public static void installHiddenEntry(Activity activity, String normalSdkUrl, String testSdkUrl) {
        if (!isDebuggable(activity)) {
            return;
        }
        FrameLayout root = activity.findViewById(android.R.id.content);
        // The tag lookup keeps repeated calls from stacking a second pair of corner views on the
        // same activity.
        if (root == null || root.findViewWithTag(TAG_LEFT) != null) {
            return;
        }
        logInfo(activity, "install hidden entry, package=" + activity.getPackageName());
        // Single-element arrays let the lambda mutate state shared between both corner views.
        final int[] step = new int[]{0};
        final long[] lastTapAt = new long[]{0L};
        // Taps must alternate top-left / bottom-right within the timeout to open the panel.
        View.OnClickListener listener = view -> {
            long now = SystemClock.elapsedRealtime();
            // A zero timestamp marks the very first tap; a gap longer than STEP_TIMEOUT_MS also
            // restarts progress from zero.
            if (lastTapAt[0] == 0L || now - lastTapAt[0] > STEP_TIMEOUT_MS) {
                if (step[0] > 0) {
                    logDebug(activity, "tap timeout, reset from step=" + step[0]);
                }
                step[0] = 0;
            }
            // Even steps expect top-left and odd steps expect bottom-right.
            boolean expectedLeft = step[0] % 2 == 0;
            boolean actualLeft = TAG_LEFT.equals(view.getTag());
            if (expectedLeft == actualLeft) {
                step[0]++;
            } else {
                // A wrong tap on top-left counts as the first step of a new sequence, while a
                // wrong tap on bottom-right resets to zero; for example, left, left leaves the
                // progress at 1.
                step[0] = actualLeft ? 1 : 0;
            }
            lastTapAt[0] = now;
            logDebug(activity, "tap="
                    + (actualLeft ? "TOP_LEFT" : "BOTTOM_RIGHT")
                    + ", progress=" + step[0] + "/" + REQUIRED_STEPS);
            // Example: left, right, left, right with each gap under 2000 ms gives progress 1, 2,
            // 3, 4, which opens the panel and resets to 0.
            if (step[0] >= REQUIRED_STEPS) {
                step[0] = 0;
                logInfo(activity, "gesture completed, open debug panel");
                openPanel(activity, normalSdkUrl, testSdkUrl);
            }
        };
        int size = PhoneUtil.dip2px(activity, 40.0f);
        View left = cornerView(activity, TAG_LEFT, listener);
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(size, size);
        leftParams.gravity = Gravity.TOP | Gravity.START;
        root.addView(left, leftParams);

        View right = cornerView(activity, TAG_RIGHT, listener);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(size, size);
        rightParams.gravity = Gravity.BOTTOM | Gravity.END;
        root.addView(right, rightParams);
        // Moves both views to the end of the frame's child order so content added earlier does not
        // cover them.
        left.bringToFront();
        right.bringToFront();
    }

    public static void openPanel(Activity activity, String normalSdkUrl, String testSdkUrl) {
        if (!isDebuggable(activity)) {
            return;
        }
        Intent intent = new Intent(activity, CocosDebugActivity.class);
        // Trailing slashes are stripped here, and null becomes "", before the values reach the
        // activity.
        intent.putExtra(EXTRA_NORMAL_SDK_URL, DebugGameSession.normalizeBaseUrl(normalSdkUrl));
        intent.putExtra(EXTRA_TEST_SDK_URL, DebugGameSession.normalizeBaseUrl(testSdkUrl));
        activity.startActivity(intent);
    }

    private static View cornerView(Activity activity, String tag, View.OnClickListener listener) {
        View view = new View(activity);
        view.setTag(tag);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setContentDescription("debug-entry");
        view.setOnClickListener(listener);
        // The high elevation keeps the transparent view drawn above siblings that use elevation.
        view.setElevation(10000f);
        return view;
    }

    private static void logDebug(Context context, String message) {
        if (isDebuggable(context)) {
            Log.d(LOG_TAG, message);
        }
    }

    private static void logInfo(Context context, String message) {
        if (isDebuggable(context)) {
            Log.i(LOG_TAG, message);
        }
    }
}
