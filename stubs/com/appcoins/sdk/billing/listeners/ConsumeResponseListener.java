// Stand-in for the AppCoins billing SDK (com.appcoins.sdk.billing), not served by the registry.
package com.appcoins.sdk.billing.listeners;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
