package com.lorriria.sdk.bean;

/** Answer of the Google pay success report (status 0 = accepted). */
public class GooglePayModel {
    public int status;
    public String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
