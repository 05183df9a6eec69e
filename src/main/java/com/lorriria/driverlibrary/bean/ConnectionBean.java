package com.lorriria.driverlibrary.bean;

/** A JS <-> native message of the Egret bridge: event name, payload, error text, and the login replay flags. */
public class ConnectionBean<T> {
    public String event;
    public T data;
    public String err;
    public boolean gotoPersonCenter;
    public String toPageType;
    public boolean isAgree;
}
