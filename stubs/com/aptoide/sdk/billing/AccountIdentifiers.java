// Stand-in for the Aptoide OSP billing SDK (com.aptoide.sdk.billing), not served by the registry.
package com.aptoide.sdk.billing;

public class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
