/*
 * An int type that reads 0 when absent.
 */
package com.lorriria.driverlibrary.bean;

/** Payload of "modoLoadVideo"/"modoPlayVideo". */
public class PlayVideoBean {
    public int type;

    public int getType() {
        return type;
    }
}
