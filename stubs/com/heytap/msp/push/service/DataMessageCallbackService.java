// Stand-in for HeyTap / OPPO push (com.heytap.msp.push), not served by the registry: the service
// that receives data messages. Plain: the base keeps the last message it was handed.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    public static DataMessage lastMessage;

    public void processMessage(Context context, DataMessage dataMessage) {
        lastMessage = dataMessage;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
