// Stand-in for the GDT (Tencent ads) action SDK (com.qq.gdt.action), not served by the registry.
// Plain: every call is recorded in `calls` ({method, args...}) so a run can read it back.
package com.qq.gdt.action;

import android.content.Context;

import java.util.ArrayList;

public class GDTAction {
    public static final ArrayList<Object[]> calls = new ArrayList<>();

    public static void setAnidEnable(boolean enable) {
        calls.add(new Object[]{"setAnidEnable", enable});
    }

    public static void init(Context context, String userActionSetId, String appSecretKey,
                            ChannelType channelType, String channelId) {
        calls.add(new Object[]{"init", userActionSetId, appSecretKey, channelType, channelId});
    }

    public static void start() {
        calls.add(new Object[]{"start"});
    }

    public static void logAction(String actionType) {
        calls.add(new Object[]{"logAction", actionType});
    }
}
