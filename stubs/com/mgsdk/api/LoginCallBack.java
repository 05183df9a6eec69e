// Stand-in for the Muu (MG) SDK (com.mgsdk.api), not served by the registry: the answers of a login.
package com.mgsdk.api;

public interface LoginCallBack {
    void failed(String reason);

    void success(String userName, String userId, String token, boolean isShowBindIcon);

    void exit();

    void accountLogout();
}
