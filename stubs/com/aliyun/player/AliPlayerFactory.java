/*
 * Stand-in for AliPlayer's factory (com.aliyun.player, Alibaba Cloud player SDK, not served).
 * Its presence is what the app probes to enable the player module.
 */
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer();
    }
}
