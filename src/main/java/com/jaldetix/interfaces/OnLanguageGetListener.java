/*
 * Callback that receives a user language together with a game id.
 */
package com.jaldetix.interfaces;

public interface OnLanguageGetListener
{
    public void onLanguageGet(String language, String gameId);
}
