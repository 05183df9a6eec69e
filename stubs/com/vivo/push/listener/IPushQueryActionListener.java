// Stand-in for vivo push (com.vivo.push), not served by the registry: the answer of getRegId.
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String regId);

    void onFail(Integer errorCode);
}
