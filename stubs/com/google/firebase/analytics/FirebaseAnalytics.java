// Stand-in for Firebase Analytics (com.google.firebase.analytics), not served by the registry.
// Plain: logged events are recorded (name and parameters) so a run can read them back; the app
// instance id is the one a run hands (setAppInstanceId), else null.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static String appInstanceId;

    public static final ArrayList<Object[]> loggedEvents = new ArrayList<>();
    public boolean collectionEnabled;

    public static void setAppInstanceId(String id) {
        appInstanceId = id;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Object[]{name, params});
    }

    public Task<String> getAppInstanceId() {
        return Tasks.forResult(appInstanceId);
    }
}
