// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap), not served by the registry.
package com.amazon.device.iap.model;

import java.util.Map;

/**
 * A plain holder: both getters return the constructor's arguments unchanged, null included.
 */
public class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData) {
        this.requestStatus = requestStatus;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
