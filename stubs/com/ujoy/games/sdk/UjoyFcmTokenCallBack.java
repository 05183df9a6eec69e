// Stand-in for the UJoy games SDK (com.ujoy.games.sdk), not served by the registry: the callback
// that receives the FCM push token.
package com.ujoy.games.sdk;

public interface UjoyFcmTokenCallBack {
    void onSuccess(String token);
}
