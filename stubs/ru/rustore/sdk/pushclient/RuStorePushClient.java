// Stand-in for RuStore push (ru.rustore.sdk.pushclient), not served by the registry. Plain: there
// is no token unless a run hands one (setToken); getToken then answers it, otherwise it fails as
// on a device without RuStore.
package ru.rustore.sdk.pushclient;

import android.app.Application;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pushclient.common.logger.DefaultLogger;

public class RuStorePushClient {
    public static final RuStorePushClient INSTANCE = new RuStorePushClient();

    private static String token;
    public String projectId;

    public static void setToken(String pushToken) {
        token = pushToken;
    }

    public void init(Application application, String projectId, DefaultLogger logger) {
        this.projectId = projectId;
    }

    public Task<String> getToken() {
        if (token == null) {
            return Task.failure(new IllegalStateException("RuStore is not installed"));
        }
        return Task.success(token);
    }
}
