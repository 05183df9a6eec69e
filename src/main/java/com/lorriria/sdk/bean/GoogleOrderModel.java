package com.lorriria.sdk.bean;

/** Answer of the Google order init. */
public class GoogleOrderModel {
    public int status;
    public String msg;
}
