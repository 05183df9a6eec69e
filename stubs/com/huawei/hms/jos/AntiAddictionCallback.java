// Stand-in for Huawei HMS Core (com.huawei.hms), not served by the registry: told when anti-addiction rules end the game (never here).
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
