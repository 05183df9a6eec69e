// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap), not served by the registry.
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;

public class IapApiException extends ApiException {
    public IapApiException(int statusCode, String message) {
        super(statusCode, message);
    }
}
