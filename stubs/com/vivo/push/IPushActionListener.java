// Stand-in for vivo push (com.vivo.push), not served by the registry: the answer of turnOnPush.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
