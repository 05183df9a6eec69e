// Stand-in for Huawei HMS Core (com.huawei.hms), not served by the registry: a signed-in Huawei account.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    public final String openId;
    public final String authorizationCode;

    public AuthAccount(String openId, String authorizationCode) {
        this.openId = openId;
        this.authorizationCode = authorizationCode;
    }
}
