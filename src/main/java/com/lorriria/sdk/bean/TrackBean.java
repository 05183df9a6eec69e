/*
 * Holds a session value, mode, device id and package name. It signs tracking events by passing a
 * fixed-order query string, built from these fields plus the event key and time, to
 * CommonUtil.md5.
 */
package com.lorriria.sdk.bean;

import android.util.Log;

import com.lorriria.sdk.util.CommonUtil;

public class TrackBean {
    private String session0;
    private String mode;
    private String deviceId;
    private String packageName;

    public TrackBean(String session0, String mode, String deviceId, String packageName) {
        this.session0 = session0;
        this.mode = mode;
        this.deviceId = deviceId;
        this.packageName = packageName;
    }

    /**
     * Joins deviceId, eventKey, eventTime, packageName and session0 in that fixed order. For
     * example, d, k, 5, p and s give "deviceId=d&eventKey=k&eventTime=5&packageName=p&session0=s".
     * mode is left out of the signature, null fields appear as "null", and the plain string is
     * logged before it is hashed.
     */
    public String getSign(String eventKey, long eventTime){
        String str = "deviceId="+deviceId+"&eventKey="+eventKey+"&eventTime="+eventTime+"&packageName="+packageName+"&session0="+session0;
        Log.d("TAG", "getSign: "+str);
        return CommonUtil.md5(str);
    }

    public String getSession0() {
        return session0;
    }

    public void setSession0(String session0) {
        this.session0 = session0;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
