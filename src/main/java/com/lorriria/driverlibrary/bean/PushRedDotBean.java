/*
 * Public fields: two URL strings, each paired with an untyped data object, plus an int redPoint.
 */
package com.lorriria.driverlibrary.bean;

public class PushRedDotBean {
    public String pushMsgUrl;
    public Object pushMsgData;
    public String updateTaskUrl;
    public Object updateTaskData;
    public int redPoint;
}
