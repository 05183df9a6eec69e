/*
 * Collects the 360 payment parameters in a string map under fixed keys. Each setter overwrites its
 * own key, and toParams hands out a copy.
 */
package com.lorriria.nt.ability.plugin.adpter.qoo;

import java.util.HashMap;

/**
 * One 360 payment, as the pay adapter fills it.
 */
public class QihooPayInfo {
    /**
     * A key appears only once its setter has run; a null value is stored under its key rather than
     * removing it.
     */
    private final HashMap<String, String> params = new HashMap<>();

    public void setQihooUserId(String value) {
        params.put("qihoo_user_id", value);
    }

    public void setMoneyAmount(String value) {
        params.put("amount", value);
    }

    public void setExchangeRate(String value) {
        params.put("rate", value);
    }

    public void setProductName(String value) {
        params.put("product_name", value);
    }

    public void setProductId(String value) {
        params.put("product_id", value);
    }

    public void setNotifyUri(String value) {
        params.put("notify_uri", value);
    }

    public void setAppName(String value) {
        params.put("app_name", value);
    }

    public void setAppUserName(String value) {
        params.put("app_user_name", value);
    }

    public void setAppUserId(String value) {
        params.put("app_user_id", value);
    }

    public void setAppOrderId(String value) {
        params.put("app_order_id", value);
    }

    public void setAppExt1(String value) {
        params.put("app_ext_1", value);
    }

    /** The pay parameters as the SDK takes them. */
    public HashMap<String, String> toParams() {
        // A new map, so setter calls made later do not change one already handed out.
        return new HashMap<>(params);
    }
}
