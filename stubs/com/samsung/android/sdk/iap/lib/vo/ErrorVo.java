// Stand-in for Samsung IAP (com.samsung.android.sdk.iap), not served by the registry.
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    /**
     * Always empty in this stub, unlike Samsung IAP, which carries the error's detail text.
     */
    public String getErrorDetailsString() {
        return "";
    }
}
