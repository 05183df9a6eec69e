/*
 * Progress is cur out of total, with two display texts.
 */
package com.lorriria.driverlibrary.bean;

/** Payload of "runProgress". */
public class LoadingBean {
    public int total;
    public int cur;
    public String proText;
    public String tipText;
}
