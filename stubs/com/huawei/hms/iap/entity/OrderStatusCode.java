// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap), not served by the registry.
package com.huawei.hms.iap.entity;

public class OrderStatusCode {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final int ORDER_PRODUCT_NOT_OWNED = 60052;
}
