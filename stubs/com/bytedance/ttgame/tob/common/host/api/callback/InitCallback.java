// Stand-in for the ByteDance ttgame SDK (com.bytedance.ttgame, Douyin), not served by the registry.
package com.bytedance.ttgame.tob.common.host.api.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(int code, String errMsg);
}
