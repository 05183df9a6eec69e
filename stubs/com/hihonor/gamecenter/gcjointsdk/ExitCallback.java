// Stand-in for the Honor game center joint SDK (com.hihonor.gamecenter.gcjointsdk), not served by
// the registry: the answer of the exit dialog (1 or 3: exit the game).
package com.hihonor.gamecenter.gcjointsdk;

public interface ExitCallback {
    void onExit(int type);
}
