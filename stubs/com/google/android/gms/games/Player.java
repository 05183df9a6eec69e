// Stand-in for Play Games Services v2 (com.google.android.gms.games), not served by the registry:
// the signed-in player. Only a test creates one (PlayGames.setSignedInPlayer). toString lists the
// fields as "PlayerEntity{Key=value, ...}", the form the login adapter parses.
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return "PlayerEntity{PlayerId=" + playerId + ", DisplayName=" + displayName + "}";
    }
}
