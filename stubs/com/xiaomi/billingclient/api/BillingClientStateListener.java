// Stand-in for Xiaomi global billing (com.xiaomi.billingclient), not served by the registry.
package com.xiaomi.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
