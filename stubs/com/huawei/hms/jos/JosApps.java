// Stand-in for Huawei HMS Core (com.huawei.hms), not served by the registry: JOS starts at once.
package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class JosApps {
    public static class JosAppsClient {
        public Task<Void> init(AppParams params) {
            return Task.forResult(null);
        }
    }

    public static JosAppsClient getJosAppsClient(Activity activity) {
        return new JosAppsClient();
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
