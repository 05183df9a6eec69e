package com.lorriria.sdk.bean;

/** Data of the Google billing init answer. */
public class GoogleInitModel {
    public String publicKey;
}
