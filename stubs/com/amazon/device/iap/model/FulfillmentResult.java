// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap), not served by the registry.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
