package com.lorriria.sdk.callback;

/** Answer of the account lookup: the login kind (0, 1, 2; -1 unknown) and the nickname. */
public interface GetAccountCallback {
    void isQuickLogin(int type, String nickname);
}
