package com.lorriria.nt.ability.plugin.game;

import android.content.Context;

/**
 * The game flow's name for the fastest-domain cache of driverlibrary's BestCDNUtil (same SP keys,
 * same probe); it adds the name the flow uses for setting the cache's validity.
 */
public class BestCDNUtil extends com.lorriria.driverlibrary.util.BestCDNUtil {

    /**
     * seconds: how long the chosen domain stays valid (0 = one day); -1 expires it at once.
     */
    public static void setValidDuration(Context context, long seconds) {
        setExpiredTime(context, seconds);
    }
}
