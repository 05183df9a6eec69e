// Stand-in for Play Games Services v2 (com.google.android.gms.games), not served by the registry:
// the current player, or ApiException 4 (SIGN_IN_REQUIRED) when nobody is signed in.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (PlayGames.signedInPlayer == null) {
            return Tasks.forException(new ApiException(PlayGames.SIGN_IN_REQUIRED, "not signed in"));
        }
        return Tasks.forResult(PlayGames.signedInPlayer);
    }
}
