// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap), not served by the registry.
package com.huawei.hms.iap.entity;

import android.content.Intent;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Intent resolution) {
        this.status = new Status(0, resolution);
    }

    public Status getStatus() {
        return status;
    }
}
