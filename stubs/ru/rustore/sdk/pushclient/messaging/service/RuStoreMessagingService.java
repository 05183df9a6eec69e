// Stand-in for RuStore push (ru.rustore.sdk.pushclient), not served by the registry: the service
// the SDK hands new tokens and messages to. Plain: the base does nothing with them.
package ru.rustore.sdk.pushclient.messaging.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException;
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage;

public class RuStoreMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onError(List<? extends RuStorePushClientException> errors) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
