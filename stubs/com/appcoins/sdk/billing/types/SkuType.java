// Stand-in for the AppCoins billing SDK (com.appcoins.sdk.billing), not served by the registry.
package com.appcoins.sdk.billing.types;

public enum SkuType {
    inapp,
    subs
}
