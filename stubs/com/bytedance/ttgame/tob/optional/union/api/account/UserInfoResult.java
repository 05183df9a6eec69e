// Stand-in for the ByteDance ttgame union SDK (com.bytedance.ttgame, Douyin), not served by the registry: the
// answer of a login or logout: a code (0 success), a message and, after a login, the account.
package com.bytedance.ttgame.tob.optional.union.api.account;

public class UserInfoResult {
    public int code;
    public String message;
    public String userId;
    public String token;

    public UserInfoResult(int code, String message, String userId, String token) {
        this.code = code;
        this.message = message;
        this.userId = userId;
        this.token = token;
    }
}
