/*
 * Handles data messages through the compatible callback service of the heytap push library, giving
 * the parent handler the application context instead of the incoming one, then logging only the
 * message content.
 */
package com.lorriria.nt.ability.plugin.push.service;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OppoPushMessageService extends CompatibleDataMessageCallbackService {

    private static final String TAG = "OppoPushMessageService";

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        Log.e(TAG, "oppo content --> " + dataMessage.getContent());
    }
}
