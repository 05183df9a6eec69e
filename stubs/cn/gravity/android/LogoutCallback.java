// Stand-in for the Gravity Engine SDK (cn.gravity.android), not served by the registry.
package cn.gravity.android;

public interface LogoutCallback {
    void onFinish();
}
