package com.lorriria.sdk.util;

/** Account-name rule of the native login form. */
public class CommonUtils {

    /** An account holds ASCII letters, digits and underscores only. */
    public static boolean checkAccount(String account) {
        return account != null && account.matches("[A-Za-z0-9_]+");
    }
}
