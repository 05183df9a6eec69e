/*
 * Holds the game area string; it stays null when absent.
 */
package com.lorriria.driverlibrary.bean;

/** Payload of "modoSetGameArea". */
public class AreaBean {
    public String area;

    public String getArea() {
        return area;
    }
}
