// Stand-in for the Qihoo 360 game SDK (com.qihoo.gamecenter.sdk), not served by the registry.
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
    /** Told once the SDK has been set up for an activity. */
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, String data);
    }
}
