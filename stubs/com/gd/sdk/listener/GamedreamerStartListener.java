// Stand-in for GDSDK (com.gd.sdk, the chuxin publisher SDK), not served by the registry.
package com.gd.sdk.listener;

public interface GamedreamerStartListener {
    void onSuccess();
    void onExit();
}
