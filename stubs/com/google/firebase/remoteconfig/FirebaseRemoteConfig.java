// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), not served by the
// registry. There is no Firebase backend: fetchAndActivate completes unsuccessfully and every
// flag reads false.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new Exception("Firebase is not available"));
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
