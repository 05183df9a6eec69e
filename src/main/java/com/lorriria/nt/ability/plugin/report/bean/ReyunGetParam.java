package com.lorriria.nt.ability.plugin.report.bean;

/**
 * The device ids a report adapter's get answers: the SDK's device id (Adjust: the adid), the
 * second IMEI, the OAID and the fourth id (Android id; Adjust puts the Google ad id there and
 * Firebase the app instance id).
 */
public class ReyunGetParam {
    public String deviceId;
    public String imei2;
    public String oaid;
    public String androidId;

    public ReyunGetParam(String deviceId, String imei2, String oaid, String androidId) {
        this.deviceId = deviceId;
        this.imei2 = imei2;
        this.oaid = oaid;
        this.androidId = androidId;
    }
}
