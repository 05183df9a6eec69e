package com.lorriria.util.bean;

/** The player's game, for the customer-service page. */
public class GameUserRoleBean {
    private String gameId;
    private String gameName;

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }
}
