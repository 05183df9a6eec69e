// Stand-in for the AppCoins billing SDK (com.appcoins.sdk.billing), not served by the registry.
package com.appcoins.sdk.billing;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
