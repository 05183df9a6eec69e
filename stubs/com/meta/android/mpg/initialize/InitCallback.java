// Stand-in for the 233 Leyuan (Meta) game SDK (com.meta.android.mpg), not served by the registry.
package com.meta.android.mpg.initialize;

public interface InitCallback {
    void onInitializeSuccess();

    void onInitializeFail(int errCode, String errMsg);
}
