// Stand-in for GDSDK (com.gd.sdk, the chuxin publisher SDK), not served by the registry. Plain:
// start succeeds at once, local info is not available (onFail), the app-review flow ends at once
// (onFinish), and the member center and customer-service pages show nothing.
package com.gd.sdk;

import android.content.Context;

import com.gd.sdk.listener.GamedreamerCommentListener;
import com.gd.sdk.listener.GamedreamerLocalInfoListener;
import com.gd.sdk.listener.GamedreamerMemberCenterListener;
import com.gd.sdk.listener.GamedreamerPayResultAndFinishListener;
import com.gd.sdk.listener.GamedreamerStartListener;

public class GDSDK {
    public static void gamedreamerDebug(Context context) {
    }

    public static void gamedreamerADInit(Context context) {
    }

    /** Ad revenue report: nothing is sent. */
    public static void gamedreamerAdRevenue(Context context, String adNetwork, double revenue, java.util.Map<String, Object> params) {
    }

    public static void gamedreamerStart(Context context, GamedreamerStartListener listener) {
        listener.onSuccess();
    }

    public static void gamedreamerMemberCenter(Context context, GamedreamerMemberCenterListener listener) {
    }

    public static void gamedreamerLocalInfo(Context context, GamedreamerLocalInfoListener listener) {
        listener.onFail("local info is not available");
    }

    public static void gamedreamerAppReview(Context context, GamedreamerCommentListener listener) {
        listener.onFinish();
    }

    /** Answers from the app's notification permission as the system holds it; asks nothing. */
    public static void gamedreamerNotificationPermissionRequest(Context context, com.gd.sdk.listener.GDNotificationPermissionRequestListener listener) {
        if (androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled()) listener.onGranted();
        else listener.onDeclined();
    }

    public static Cs gamedreamerCs(Context context) {
        return new Cs();
    }

    /** The customer-service page. */
    public static class Cs {
        public void show() {
        }
    }

    // Added for the report and share plugins: role and custom events and shares are recorded in
    // `calls` ({method, args...}); a Facebook share answers facebookShareStatus (1: shared).
    public static final java.util.ArrayList<Object[]> calls = new java.util.ArrayList<>();
    public static int facebookShareStatus = 1;

    public static void gamedreamerSaveRoleName(Context context, String roleId, String roleName, String roleLevel) {
        calls.add(new Object[]{"gamedreamerSaveRoleName", roleId, roleName, roleLevel});
    }

    public static void gamedreamerNewRoleName(Context context, String roleId, String roleName) {
        calls.add(new Object[]{"gamedreamerNewRoleName", roleId, roleName});
    }

    public static void gamedreamerEvent(Context context, String eventName, java.util.Map<String, Object> values) {
        calls.add(new Object[]{"gamedreamerEvent", eventName, values});
    }

    public static void gamedreamerFacebookShare(Context context, com.gd.gdlib.share.GDShareFacebookContent content,
                                                com.gd.sdk.listener.GamedreamerFacebookShareListener listener) {
        calls.add(new Object[]{"gamedreamerFacebookShare", content.getLinkUrl()});
        if (listener != null) listener.onFacebookShare(facebookShareStatus);
    }

    public static void gamedreamerFacebookShareImage(Context context, android.graphics.Bitmap bitmap,
                                                     com.gd.sdk.listener.GamedreamerFacebookShareListener listener) {
        calls.add(new Object[]{"gamedreamerFacebookShareImage", bitmap});
        if (listener != null) listener.onFacebookShare(facebookShareStatus);
    }

    public static void gamedreamerLineShare(Context context, String lineLink) {
        calls.add(new Object[]{"gamedreamerLineShare", lineLink});
    }

    private static int testPaidPoint = -1;

    /** Test hook: the next single pay is made and buys this many points (-1: it is not paid). */
    public static void setTestPayment(int point) {
        testPaidPoint = point;
    }

    public static void gamedreamerSinglePay(Context context, java.util.Map<String, String> params,
                                            GamedreamerPayResultAndFinishListener listener) {
        int point = testPaidPoint;
        testPaidPoint = -1;
        listener.onPayResult(point >= 0, Math.max(point, 0));
        listener.onFinish();
    }

    /** Looks for purchases left unfinished; the stand-in has none. */
    public static void gamedreamerCheckPurchase(Context context) {
    }
}
