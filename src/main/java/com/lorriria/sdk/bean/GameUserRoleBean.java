package com.lorriria.sdk.bean;

/** The role part of the customer-service request. */
public class GameUserRoleBean {
    public String gameId;

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }
}
