// Stand-in for the 233 Leyuan (Meta) game SDK (com.meta.android.mpg), not served by the registry: ending
// the game process, here finishing the activity.
package com.meta.android.mpg.common;

import android.app.Activity;

public class MetaGameHelper {
    public static void exitGameProcess(Activity activity) {
        activity.finish();
    }
}
