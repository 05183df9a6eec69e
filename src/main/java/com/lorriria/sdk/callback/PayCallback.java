package com.lorriria.sdk.callback;

import com.lorriria.sdk.bean.PayFinishBean;

/** Told when the pay page finishes, with the order status it reports. */
public interface PayCallback {
    void payFinish(PayFinishBean payFinishBean);
}
