// Stand-in for NetEase Yidun HTProtect (com.netease.htprotect), not served by the registry: the
// answer of init, a code (200: started) and a message.
package com.netease.htprotect.callback;

public interface HTPCallback {
    void onReceive(int code, String message);
}
