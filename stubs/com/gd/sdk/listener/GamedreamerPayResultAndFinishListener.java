// Stand-in for GDSDK (com.gd.sdk, the chuxin publisher SDK), not served by the registry: the answer
// of a payment (paid or not, with the points bought), then the end of the pay screen.
package com.gd.sdk.listener;

public interface GamedreamerPayResultAndFinishListener {
    void onPayResult(boolean paid, int point);

    void onFinish();
}
