package com.lorriria.sdk.bean;

/** Answer of the token exchange (status 0 and the full user). */
public class TokenCheckModel {
    public int status;
    public String msg;
    public ModoUserinfo data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ModoUserinfo getData() {
        return data;
    }
}
