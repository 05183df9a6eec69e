/*
 * Every field is a String, including the amount and timestamp. The snake_case names match the
 * payload's keys.
 */
package com.lorriria.driverlibrary.bean;

/** Payload of "modoPay". */
public class PayBean {
    public String cp_order_id;
    public String openid;
    public String appid;
    public String order_name;
    public String order_amount;
    public String currency;
    public String notify_url;
    public String signature;
    public String timestamp;
    public String product_id;
}
