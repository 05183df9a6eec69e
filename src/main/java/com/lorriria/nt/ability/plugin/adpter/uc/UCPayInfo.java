package com.lorriria.nt.ability.plugin.adpter.uc;

import java.util.HashMap;

/**
 * One UC payment: amount (yuan, as text), the UC account id, the callback info handed back to the
 * server, the game's order id, the notify url, and the server's signature with its type.
 */
public class UCPayInfo {
    public String amount;
    public String accountId;
    public String callbackInfo;
    public String cpOrderId;
    public String notifyUrl;
    public String sign;
    public String signType;

    public UCPayInfo(String amount, String accountId, String callbackInfo, String cpOrderId, String notifyUrl, String sign, String signType) {
        this.amount = amount;
        this.accountId = accountId;
        this.callbackInfo = callbackInfo;
        this.cpOrderId = cpOrderId;
        this.notifyUrl = notifyUrl;
        this.sign = sign;
        this.signType = signType;
    }

    /** The pay parameters as the SDK takes them. */
    public HashMap<String, String> toParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", amount);
        params.put("accountId", accountId);
        params.put("callbackInfo", callbackInfo);
        params.put("cpOrderId", cpOrderId);
        params.put("notifyUrl", notifyUrl);
        params.put("sign", sign);
        params.put("signType", signType);
        return params;
    }
}
