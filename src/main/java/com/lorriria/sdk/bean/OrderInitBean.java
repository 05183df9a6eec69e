/*
 * Gathers the order-init request into one object built by a single constructor call, which copies
 * its nineteen arguments into the same-named public fields. Every parameter is positional and most
 * are String, so swapping two arguments still compiles; call sites must keep the declared order.
 */
package com.lorriria.sdk.bean;

/** Body of the order init (pay/order/init), fields named by what the game's "modoPay" and MainActivity hand each slot; the login token goes in the "token" header. */
public class OrderInitBean {
    public String appId;
    public String openId;
    public String cpOrderId;
    /**
     * Amount and timestamp are text, so their format is whatever the caller passes; nothing here
     * converts them.
     */
    public String orderAmount;
    public String currency;
    public String timestamp;
    public String notifyUrl;
    public String orderName;
    public String signature;
    public String pkVersion;
    public int area;
    public String platform;
    /**
     * clid is a boxed Long and may be null, while area is a primitive int and always has a value.
     */
    public Long clid;
    public String deviceId;
    public String equipmentId;
    public String googleAd;
    public String ip;
    public String osVersion;
    public String phoneModel;

    public OrderInitBean(String appId, String openId, String cpOrderId, String orderAmount, String currency, String timestamp, String notifyUrl, String orderName, String signature, String pkVersion, int area, String platform, Long clid, String deviceId, String equipmentId, String googleAd, String ip, String osVersion, String phoneModel) {
        this.appId = appId;
        this.openId = openId;
        this.cpOrderId = cpOrderId;
        this.orderAmount = orderAmount;
        this.currency = currency;
        this.timestamp = timestamp;
        this.notifyUrl = notifyUrl;
        this.orderName = orderName;
        this.signature = signature;
        this.pkVersion = pkVersion;
        this.area = area;
        this.platform = platform;
        this.clid = clid;
        this.deviceId = deviceId;
        this.equipmentId = equipmentId;
        this.googleAd = googleAd;
        this.ip = ip;
        this.osVersion = osVersion;
        this.phoneModel = phoneModel;
    }
}
