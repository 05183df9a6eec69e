// Stand-in for the Xiaomi game center SDK (com.xiaomi.gamecenter.sdk), not served by the registry.
package com.xiaomi.gamecenter.sdk;

public interface OnInitProcessListener {
    void finishInitProcess(java.util.List<String> loginMethod, int gameConfig);
}
