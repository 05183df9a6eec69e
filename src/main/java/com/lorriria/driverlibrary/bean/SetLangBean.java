/*
 * The language code string; it stays null when absent.
 */
package com.lorriria.driverlibrary.bean;

/** Payload of "modoSetLang". */
public class SetLangBean {
    public String language;

    public String getLanguage() {
        return language;
    }
}
