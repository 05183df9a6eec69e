// Stand-in for the ByteDance ttgame union SDK (com.bytedance.ttgame, Douyin), not served by the registry.
// There is no Douyin account here: a login answers the account a test has set (setTestAccount), or
// fails with -1 "not signed in"; a payment fails with -2 "not paid" unless a test has set one (setTestPayment); there is no
// risk-control ticket ("").
package com.bytedance.ttgame.tob.optional.union.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayResult;

public class UnionService implements IUnionService {
    private static final UnionService INSTANCE = new UnionService();
    private static String testUserId;
    private static String testToken;

    private static PayResult testPayment;

    /** Test hook: the next payment is made and answers this result (null: not paid). */
    public static void setTestPayment(PayResult result) {
        testPayment = result;
    }

    public static UnionService getInstance() {
        return INSTANCE;
    }

    /** Test hook: the account a login answers (null: not signed in). */
    public static void setTestAccount(String userId, String token) {
        testUserId = userId;
        testToken = token;
    }

    @Override
    public void login(Activity activity, IAccountCallback<UserInfoResult> callback) {
        if (testUserId == null) {
            callback.onFailed(new UserInfoResult(-1, "not signed in", null, null));
        } else {
            callback.onSuccess(new UserInfoResult(0, "success", testUserId, testToken));
        }
    }

    @Override
    public void logout(Activity activity, IAccountCallback<UserInfoResult> callback) {
        callback.onSuccess(new UserInfoResult(0, "logout", null, null));
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, IPayCallback<PayResult> callback) {
        PayResult paid = testPayment;
        testPayment = null;
        if (paid != null) {
            callback.onSuccess(paid);
            return;
        }
        callback.onFailed(new PayResult(-2, "not paid"));
    }

    @Override
    public String getRiskControlInfo() {
        return "";
    }
}
