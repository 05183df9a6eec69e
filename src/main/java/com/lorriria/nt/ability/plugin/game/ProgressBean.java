package com.lorriria.nt.ability.plugin.game;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A loading progress report of the Cocos game (setProgress): the phase (getIndexInfo, fetchRes
 * or another) and how many of its items are done.
 */
public class ProgressBean {
    public String phase;
    public int curCount;
    public int totalCount;

    /** The bean of a request body's data; an empty bean when there is none. */
    public static ProgressBean fromBodyData(JsonObject data) {
        if (data == null) {
            return new ProgressBean();
        }
        ProgressBean bean = new Gson().fromJson(data, ProgressBean.class);
        return bean == null ? new ProgressBean() : bean;
    }
}
