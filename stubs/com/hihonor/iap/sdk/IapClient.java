// Stand-in for the Honor IAP SDK (com.hihonor.iap), not served by the registry.
package com.hihonor.iap.sdk;

import com.hihonor.iap.framework.data.ApiException;
import com.hihonor.iap.sdk.bean.PurchaseProductInfo;
import com.hihonor.iap.sdk.bean.PurchaseResultInfo;

public interface IapClient {
    interface QuickPayCallback {
        void onSuccess(PurchaseResultInfo purchaseResultInfo, PurchaseProductInfo purchase);

        void onFail(ApiException err);
    }
}
