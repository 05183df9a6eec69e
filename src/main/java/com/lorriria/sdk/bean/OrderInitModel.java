package com.lorriria.sdk.bean;

/** Answer of the order init: status 0 and the order id in data. */
public class OrderInitModel {
    public int status;
    public String msg;
    public String data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
