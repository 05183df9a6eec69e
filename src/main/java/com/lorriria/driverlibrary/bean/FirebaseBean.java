/*
 * Untyped event payload made of an event code, a platform string and any parameter object.
 */
package com.lorriria.driverlibrary.bean;

public class FirebaseBean {
    public String evenCode;//事件码
    public String platform;
    public Object param;//参数
}
