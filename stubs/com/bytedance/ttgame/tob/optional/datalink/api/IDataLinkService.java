// Stand-in for the ByteDance ttgame SDK (com.bytedance.ttgame, Douyin), not served by the registry:
// the data-link (attribution report) service.
package com.bytedance.ttgame.tob.optional.datalink.api;

public interface IDataLinkService {
    boolean onGameActive();

    boolean onAccountRegister(String accountId);

    boolean onRoleRegister(String accountId, String roleId);

    boolean onAccountLogin(String accountId, long lastLoginTime);

    boolean onRoleLogin(String accountId, String roleId, long lastLoginTime);

    boolean onPay(String accountId, String roleId, String orderId, int amount, String productId,
                  String productName, String productDesc);
}
