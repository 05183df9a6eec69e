package com.lorriria.util;

import android.content.Context;

/** The first-start record of {@link com.lorriria.driverlibrary.util.FirstStartUtil}, plus reset. */
public class FirstStartUtil extends com.lorriria.driverlibrary.util.FirstStartUtil {

    /** Back to a first start: getFirstStart is true again until setFirstStart has run twice. */
    public static void resetFirstStart(Context context) {
        SPUtil.getInstance(context).putBoolean(firstStart, true);
        SPUtil.getInstance(context).putInt(firstStart_num, 0);
    }
}
