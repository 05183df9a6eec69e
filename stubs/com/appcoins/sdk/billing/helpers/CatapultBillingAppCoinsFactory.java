// Stand-in for the AppCoins billing SDK (com.appcoins.sdk.billing), not served by the registry.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;

public class CatapultBillingAppCoinsFactory {
    public static AppcoinsBillingClient BuildAppcoinsBilling(Context context, String base64EncodedPublicKey,
                                                             PurchasesUpdatedListener listener) {
        return new AppcoinsBillingClient(listener);
    }
}
