package com.lorriria.sdk.util;

import com.lorriria.driverlibrary.util.Md5Util;

/** The old SDK's device helpers are the driver library's CommonUtil, plus md5. */
public class CommonUtil extends com.lorriria.driverlibrary.util.CommonUtil {

    public static String md5(String text) {
        return Md5Util.encrypt(text);
    }
}
