// Stand-in for the GDT (Tencent ads) action SDK (com.qq.gdt.action), not served by the registry.
// Plain: the events are recorded in GDTAction.calls.
package com.qq.gdt.action;

public class ActionUtils {
    public static void onRegister(String method, boolean success) {
        GDTAction.calls.add(new Object[]{"onRegister", method, success});
    }

    public static void onLogin(String method, boolean success) {
        GDTAction.calls.add(new Object[]{"onLogin", method, success});
    }

    public static void onPurchase(String type, String name, String id, int number, String channel,
                                  String currency, int value, boolean success) {
        GDTAction.calls.add(new Object[]{"onPurchase", type, name, id, number, channel, currency, value, success});
    }
}
