// Stand-in for the ByteDance ttgame SDK (com.bytedance.ttgame, Douyin), not served by the registry.
// Plain: every report is recorded in `calls` ({method, args...}) and accepted (true).
package com.bytedance.ttgame.tob.optional.datalink.api;

import java.util.ArrayList;

/**
 * Unlike the SDK's service, which sends each report on, this stub only appends it to the static
 * calls list, never cleared here, boxing int and long arguments.
 */
public class DataLinkReportService implements IDataLinkService {
    private static final DataLinkReportService INSTANCE = new DataLinkReportService();
    public static final ArrayList<Object[]> calls = new ArrayList<>();

    public static DataLinkReportService getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onGameActive() {
        calls.add(new Object[]{"onGameActive"});
        return true;
    }

    @Override
    public boolean onAccountRegister(String accountId) {
        calls.add(new Object[]{"onAccountRegister", accountId});
        return true;
    }

    @Override
    public boolean onRoleRegister(String accountId, String roleId) {
        calls.add(new Object[]{"onRoleRegister", accountId, roleId});
        return true;
    }

    @Override
    public boolean onAccountLogin(String accountId, long lastLoginTime) {
        calls.add(new Object[]{"onAccountLogin", accountId, lastLoginTime});
        return true;
    }

    @Override
    public boolean onRoleLogin(String accountId, String roleId, long lastLoginTime) {
        calls.add(new Object[]{"onRoleLogin", accountId, roleId, lastLoginTime});
        return true;
    }

    @Override
    public boolean onPay(String accountId, String roleId, String orderId, int amount, String productId,
                         String productName, String productDesc) {
        calls.add(new Object[]{"onPay", accountId, roleId, orderId, amount, productId, productName, productDesc});
        return true;
    }
}
