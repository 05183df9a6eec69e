// Stand-in for Huawei HMS Core (com.huawei.hms), not served by the registry: a game player. Only a test creates one (Games.setTestPlayer).
package com.huawei.hms.jos.games.player;

public class Player {
    private final String playerId;
    private final String displayName;
    private final String playerSign;
    private final int level;
    private final String signTs;
    private final String accessToken;

    public Player(String playerId, String displayName, String playerSign, int level, String signTs, String accessToken) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.playerSign = playerSign;
        this.level = level;
        this.signTs = signTs;
        this.accessToken = accessToken;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlayerSign() {
        return playerSign;
    }

    public int getLevel() {
        return level;
    }

    public String getSignTs() {
        return signTs;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
