// Stand-in for the 4399 game SDK (cn.m4399.operate), not served by the registry.
// There is no 4399 account here: init finishes at once; a login answers the account a test has set
// (setTestAccount), or code 18 (session invalid) otherwise; a payment is not made (code 5,
// aborted) unless a test has set one (setTestPayment); quitting is confirmed only when a test says so (setTestQuit).
package cn.m4399.operate;

import android.app.Activity;

public class OperateCenter {
    private static OperateCenter instance;
    private static User testAccount;
    private static boolean testQuit;

    private static boolean testPaid;

    /** Test hook: the next recharge is made (answers true, code 2 "paid"). */
    public static void setTestPayment(boolean paid) {
        testPaid = paid;
    }

    private OperateConfig config;
    private User current;

    public interface OnInitGlobalListener {
        void onInitFinished(boolean isLogined, User user);

        void onUserAccountLogout(boolean isFromToolbar);

        void onSwitchUserAccountFinished(boolean isSwitchSuccess, User user);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean isLogined, int resultCode, User user);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean isQuit);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean rechargeDone, int code, String msg);
    }

    /** Test hook: the account a login answers (null: not signed in). */
    public static void setTestAccount(User account) {
        testAccount = account;
    }

    /** Test hook: whether the user confirms quitting. */
    public static void setTestQuit(boolean quit) {
        testQuit = quit;
    }

    public static synchronized OperateCenter getInstance() {
        if (instance == null) instance = new OperateCenter();
        return instance;
    }

    public void setConfig(OperateConfig config) {
        this.config = config;
    }

    public void init(Activity activity, OnInitGlobalListener listener) {
        listener.onInitFinished(current != null, current);
    }

    public boolean isLogin() {
        return current != null;
    }

    public User getCurrentAccount() {
        return current;
    }

    public void login(Activity activity, OnLoginFinishedListener listener) {
        if (testAccount == null) {
            listener.onLoginFinished(false, 18, null);
            return;
        }
        current = testAccount;
        listener.onLoginFinished(true, 0, current);
    }

    public void recharge(Activity activity, Order order, OnRechargeFinishedListener listener) {
        if (testPaid) {
            testPaid = false;
            listener.onRechargeFinished(true, 2, "paid");
            return;
        }
        listener.onRechargeFinished(false, 5, "not paid");
    }

    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        listener.onQuitGame(testQuit);
    }
}
