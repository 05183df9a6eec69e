package com.lorriria.driverlibrary.bean;

/** Payload of "showLoadingMsg". */
public class LoadingMsgBean {
    public String title;
    public String msg;
}
