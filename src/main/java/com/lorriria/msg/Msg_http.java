/*
 * Re-exposes the codepush HTTP message under com.lorriria.msg; each constructor passes its
 * arguments straight to the parent.
 */
package com.lorriria.msg;

import java.net.URL;

/** {@link com.lorriria.sdk.codepush.core.Msg_http} (HTTP errors with url and errMsg), here. */
public class Msg_http extends com.lorriria.sdk.codepush.core.Msg_http {

    public Msg_http(String code, Object arg) {
        super(code, arg);
    }

    public Msg_http(String code, URL url, String errMsg) {
        super(code, url, errMsg);
    }

    public Msg_http(String code, String url, String errMsg) {
        super(code, url, errMsg);
    }
}
