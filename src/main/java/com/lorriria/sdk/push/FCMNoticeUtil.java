package com.lorriria.sdk.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.lorriria.sdk.activity.ScoreActivity;
import com.lorriria.sdk.contents.EventBusContents;
import com.lorriria.util.NoticeUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Notification helpers of the old SDK: permission state and settings are com.lorriria.util.NoticeUtil's
 * (this class extends it); a tapped push is opened here from its "toPageType" and "url".
 */
public class FCMNoticeUtil extends NoticeUtil {

    public static void handleNotificationOpen(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        handleNotificationOpen(context, intent.getStringExtra("toPageType"), intent.getStringExtra("url"));
    }

    /**
     * No target: nothing. "store": the rating flow. With a url: the url in the browser. Any other
     * target is a page of the personal center, asked for with EventBus message
     * EVENT_GO_TO_PERSON_INFO.
     */
    public static void handleNotificationOpen(Context context, String toPageType, String url) {
        if (TextUtils.isEmpty(toPageType)) {
            return;
        }
        if ("store".equals(toPageType)) {
            if (context instanceof Activity) {
                ScoreActivity.rateNow((Activity) context);
            }
        } else if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            Message message = Message.obtain();
            message.what = EventBusContents.EVENT_GO_TO_PERSON_INFO;
            message.obj = toPageType;
            EventBus.getDefault().post(message);
        }
    }
}
