// Stand-in for the UC game SDK (cn.uc.gamesdk), not served by the registry: the SDK's answers;
// each does nothing unless overridden.
package cn.uc.gamesdk;

import java.util.Map;

public abstract class SDKEventReceiver {
    public void onInitSucc() {
    }

    public void onInitFailed(String desc) {
    }

    public void onLoginSucc(String sid) {
    }

    public void onLoginFailed(String desc) {
    }

    public void onLogoutSucc() {
    }

    public void onCreateOrderSucc(Map<String, String> orderInfo) {
    }

    public void onPayUserExit(Map<String, String> orderInfo) {
    }

    public void onExitSucc() {
    }

    public void onExitCanceled() {
    }
}
