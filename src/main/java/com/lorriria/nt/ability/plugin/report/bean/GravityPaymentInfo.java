package com.lorriria.nt.ability.plugin.report.bean;

/**
 * A payment or withdrawal reported to the Gravity engine (amount in the smallest currency unit).
 */
public class GravityPaymentInfo {
    public int payAmount;
    public String payType;
    public String orderId;
    public String payReason;
    public String payMethod;
}
