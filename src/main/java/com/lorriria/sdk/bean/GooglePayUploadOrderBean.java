package com.lorriria.sdk.bean;

import java.util.ArrayList;
import java.util.List;

/** Body of the upload of unconsumed Google orders, with the signed app/device/time of MainActivity. */
public class GooglePayUploadOrderBean {
    public String appId;
    public String sign;
    public String deviceId;
    public String timestamp;
    public ArrayList<OrderBean> orderList;

    public GooglePayUploadOrderBean(String appId, String sign, String deviceId, String timestamp, ArrayList<OrderBean> orderList) {
        this.appId = appId;
        this.sign = sign;
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.orderList = orderList;
    }
}
