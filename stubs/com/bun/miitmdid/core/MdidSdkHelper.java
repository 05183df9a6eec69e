// Stand-in for the MSA OAID SDK (com.bun.miitmdid), not served by the registry. Plain: the device
// supports no OAID, so the listener hears (false, null), and InitSdk answers the "device not
// supported" code 1008612.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) listener.OnSupport(false, null);
        return 1008612;
    }
}
