/*
 * Two language codes, "ch" and "cht", which LanguageUtil.updateLanguages maps to the Simplified
 * Chinese and Taiwan locales.
 */
package com.lorriria.driverlibrary.util;

public enum  LanguageType {
    /**
     *  CH = 汉语
     *  CHT = 臺語
     *
     */
    CHINESE("ch"),
    TAIWANG("cht");

    /**
     * 语言
     */
    private String language;

    private LanguageType(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language == null ? "" : language;
    }
}
