// Stand-in for the ByteDance ttgame union SDK (com.bytedance.ttgame, Douyin), not served by the registry.
package com.bytedance.ttgame.tob.optional.union.api.pay;

public interface IPayCallback<T> {
    void onSuccess(T result);

    void onFailed(T result);
}
