/*
 * Stand-in for the Cocos Creator engine's CocosHelper (com.cocos.lib, Cocos host runtime).
 * There is no game thread without the engine: a task posted to it runs on the main looper.
 */
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {

    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
