package com.lorriria.nt.ability.plugin.game;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * State of the debug log panel (DebugPanelDialog), kept across dialog instances: every entry
 * (dataOrignal), the entries shown (dataDisplay), the levels shown (all of 0 fatal … 4 debug at
 * first), the filter mode and text, and the scroll position.
 */
public class DebugMgr {

    public static class DebugBean {
        /** 0 fatal, 1 error, 2 warn, 3 info, 4 debug. */
        public int level;
        public String message;

        public DebugBean(int level, String message) {
            this.level = level;
            this.message = message;
        }
    }

    private static volatile DebugMgr instance;

    public final ArrayList<DebugBean> dataOrignal = new ArrayList<>();
    public final ArrayList<DebugBean> dataDisplay = new ArrayList<>();
    public final ArrayList<Integer> listLevel = new ArrayList<>(Arrays.asList(0, 1, 2, 3, 4));
    public boolean filter;
    public String sFilter = "";
    public int scrollY;

    public static DebugMgr getInstance() {
        if (instance == null) {
            synchronized (DebugMgr.class) {
                if (instance == null) {
                    instance = new DebugMgr();
                }
            }
        }
        return instance;
    }
}
