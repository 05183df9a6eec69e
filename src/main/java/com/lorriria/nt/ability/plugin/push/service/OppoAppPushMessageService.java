/*
 * Receives data messages from the heytap push library by extending its callback service, passes
 * each one to the parent handler first, then logs the whole message at error level.
 */
package com.lorriria.nt.ability.plugin.push.service;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

public class OppoAppPushMessageService extends DataMessageCallbackService {
    private static String TAG = "OppoPushMsgService";

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        Log.e(TAG, "oppo message--> " + dataMessage);
    }

}
