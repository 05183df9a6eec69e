package com.lorriria.sdk.util;

import android.util.Base64;

/** Base64 of a byte array on one line (the password encoding of the account requests). */
public class BASE64Encoder {

    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
