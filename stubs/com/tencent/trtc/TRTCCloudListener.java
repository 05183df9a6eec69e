/*
 * Stand-in for the TRTC SDK's listener (com.tencent.trtc, not served): the room callbacks the
 * trtc plugin overrides.
 */
package com.tencent.trtc;

public abstract class TRTCCloudListener {

    /** result: ms it took to enter, or the (negative) error code. */
    public void onEnterRoom(long result) {
    }

    /** reason: 0 exitRoom called, 1 removed by the server, 2 room dismissed. */
    public void onExitRoom(int reason) {
    }
}
