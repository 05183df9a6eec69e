// Stand-in for Huawei HMS push (com.huawei.hms.push), not served by the registry: the service HMS
// hands new tokens and messages to. Plain: the base does nothing with them.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
