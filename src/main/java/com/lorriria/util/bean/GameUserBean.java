/*
 * Three setter-only strings with no validation. This gameId is separate from GameUserRoleBean's,
 * so setting one does not fill the other.
 */
package com.lorriria.util.bean;

/** The player, for the customer-service page. */
public class GameUserBean {
    private String gameId;
    private String language;
    private String sdkOpenId;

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
