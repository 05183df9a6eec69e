/*
 * Holds a string gameId readable only through its getter; the class has no setter.
 */
package com.lorriria.driverlibrary.bean;

public class ReloadGameBean {

    /**
     * gameId : 1
     */

    private String gameId;

    public String getGameId() {
        return gameId;
    }
}
