package com.lorriria.sdk.bean;

/** The player part of the customer-service request. */
public class GameUserBean {
    public String gameId;
    public String language;
    public String sdkOpenId;

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
    }
}
