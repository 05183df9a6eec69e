package com.lorriria.sdk.bean;

/** Answer of the order upload (status 0 = accepted). */
public class UploadPayOrderModel {
    public int status;
    public String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
