package com.lorriria.sdk.activity;

import android.content.Context;
import android.os.Message;

import com.lorriria.sdk.contents.ModoContents;

import org.greenrobot.eventbus.EventBus;

/**
 * Facebook binding from the web user center. Binding needs a signed-in Facebook account; there
 * is none, so the bind is reported as failed (EventBus AUTH_FAIL) and nothing opens.
 */
public class FbBindActivity {

    public static void open(Context context, boolean isBind) {
        Message message = Message.obtain();
        message.what = ModoContents.AUTH_FAIL;
        EventBus.getDefault().post(message);
    }
}
