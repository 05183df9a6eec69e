// Stand-in for the Muu (MG) SDK (com.mgsdk.api), not served by the registry.
package com.mgsdk.api;

public interface EnterGameCallBack {
    void success();

    void exit();
}
