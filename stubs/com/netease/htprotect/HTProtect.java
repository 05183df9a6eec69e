// Stand-in for NetEase Yidun HTProtect (com.netease.htprotect), not served by the registry. No
// protection runs here: init keeps what it is given and answers 200; setRoleInfo keeps the role
// and answers 0, or 201 before init and 203 for an empty business id (the codes the adapter maps).
package com.netease.htprotect;

import android.content.Context;
import android.text.TextUtils;

import com.netease.htprotect.callback.HTPCallback;

public class HTProtect {
    public static String productId;
    public static HTProtectConfig config;
    /** The last role handed to setRoleInfo: businessId, roleId, roleName, account, server, serverId, extra. */
    public static Object[] roleInfo;

    public static void init(Context context, String productId, HTPCallback callback, HTProtectConfig config) {
        HTProtect.productId = productId;
        HTProtect.config = config;
        callback.onReceive(200, "init success");
    }

    public static int setRoleInfo(String businessId, String roleId, String roleName, String roleAccount, String roleServer, int serverId, String gameJson) {
        if (config == null) {
            return 201;
        }
        if (TextUtils.isEmpty(businessId)) {
            return 203;
        }
        roleInfo = new Object[]{businessId, roleId, roleName, roleAccount, roleServer, serverId, gameJson};
        return 0;
    }
}
