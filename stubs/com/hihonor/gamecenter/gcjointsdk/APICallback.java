// Stand-in for the Honor game center joint SDK (com.hihonor.gamecenter.gcjointsdk), not served by
// the registry: the answer of init (the signed-in account's JSON, or an error code).
package com.hihonor.gamecenter.gcjointsdk;

public interface APICallback {
    void onSuccess(String message);

    void onFailure(int errorCode, String message);
}
