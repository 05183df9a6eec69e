package com.lorriria.sdk.bean;

/** What the pay page reports when it finishes. */
public class PayFinishBean {
    public String orderStatus;
}
