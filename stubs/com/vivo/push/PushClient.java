// Stand-in for vivo push (com.vivo.push), not served by the registry. Plain: turning push on
// succeeds (state 0); a regId exists only when a run hands one (setRegId), otherwise getRegId
// fails with code 10000.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();
    private static String regId;
    public PushConfig config;

    public static void setRegId(String id) {
        regId = id;
    }

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize(PushConfig pushConfig) throws VivoPushException {
        if (pushConfig == null) throw new VivoPushException("config is null");
        config = pushConfig;
    }

    public void checkManifest() throws VivoPushException {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(0);
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (regId != null) {
            listener.onSuccess(regId);
        } else {
            listener.onFail(10000);
        }
    }
}
