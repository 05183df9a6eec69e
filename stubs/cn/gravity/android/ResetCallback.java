// Stand-in for the Gravity Engine SDK (cn.gravity.android), not served by the registry.
package cn.gravity.android;

public interface ResetCallback {
    void onSuccess();

    void onFailed(String errorMessage);
}
