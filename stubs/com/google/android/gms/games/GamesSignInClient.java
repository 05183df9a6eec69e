// Stand-in for Play Games Services v2 (com.google.android.gms.games), not served by the registry.
// There is no Play Games account here: the player counts as signed in only when a test has set
// one (PlayGames.setSignedInPlayer); otherwise sign-in completes unauthenticated and server access
// fails with ApiException 4 (SIGN_IN_REQUIRED).
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayer != null));
    }

    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(PlayGames.signedInPlayer != null));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (PlayGames.signedInPlayer == null) {
            return Tasks.forException(new ApiException(PlayGames.SIGN_IN_REQUIRED, "not signed in"));
        }
        return Tasks.forResult(PlayGames.serverAuthCode);
    }
}
