package com.lorriria.nt.ability.plugin.adpter.huawei;

import com.huawei.hms.iap.entity.InAppPurchaseData;

/**
 * One HMS purchase: the parsed data and the JSON string it was parsed from (kept as it came, for
 * the server to check).
 */
public class MyInAppPurchaseData {
    private final InAppPurchaseData inAppPurchaseData;
    private final String inAppPurchaseDataStr;

    public MyInAppPurchaseData(InAppPurchaseData inAppPurchaseData, String inAppPurchaseDataStr) {
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppPurchaseDataStr = inAppPurchaseDataStr;
    }

    public InAppPurchaseData getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppPurchaseDataStr() {
        return inAppPurchaseDataStr;
    }
}
