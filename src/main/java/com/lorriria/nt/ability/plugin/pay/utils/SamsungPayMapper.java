/*
 * Maps loose string aliases and integer codes from the payment layer onto the fixed string values
 * the rest of the plugin uses. The class is a stateless holder of static methods and cannot be
 * instantiated. shouldAcknowledge builds on toProductType, so both accept the same aliases.
 */
package com.lorriria.nt.ability.plugin.pay.utils;

public final class SamsungPayMapper {

    private SamsungPayMapper() {}

    /**
     * Matching ignores case, and a null or unrecognised value falls through to "item". For
     * example, "SUBS" gives "subscription", "All" gives "all", and "inapp" or null gives "item".
     */
    public static String toProductType(String productTypeParam) {
        if ("subs".equalsIgnoreCase(productTypeParam) || "subscription".equalsIgnoreCase(productTypeParam)) {
            return "subscription";
        }
        if ("all".equalsIgnoreCase(productTypeParam)) {
            return "all";
        }
        return "item";
    }

    /**
     * Subscriptions always need acknowledging. Other products need it only when autoConsume is
     * explicitly FALSE, and a null autoConsume counts as not false. For example, ("item", null)
     * gives false, ("item", false) gives true, and ("subs", true) gives true.
     */
    public static boolean shouldAcknowledge(String productTypeAlias, Boolean autoConsume) {
        return "subscription".equals(toProductType(productTypeAlias)) || Boolean.FALSE.equals(autoConsume);
    }

    public static String normalizeOperationMode(String operationModeAlias) {
        // 别名兼容：test、test_failure/failure，其他一律视为 production
        if ("test".equalsIgnoreCase(operationModeAlias)) {
            return "test";
        }
        if ("test_failure".equalsIgnoreCase(operationModeAlias) || "failure".equalsIgnoreCase(operationModeAlias)) {
            return "test_failure";
        }
        return "production";
    }

    /**
     * Any code without a case is returned as its decimal text, so -2 becomes "-2". Callers
     * therefore always get a non-null string, but it is not always one of the named values.
     */
    public static String mapErrorCode(int errorCode) {
        switch (errorCode) {
            case 0:
                return "ok";
            case 1:
                return "user_canceled";
            case -1000:
                return "iap_initialization";
            case -1001:
                return "iap_need_app_upgrade";
            case -1002:
                return "error";
            case -1003:
                return "item_already_owned";
            case -1004:
                return "iap_while_running";
            case -1005:
                return "item_unavailable";
            case -1006:
                return "confirm_inbox";
            case -1007:
                return "item_group_unavailable";
            case -1008:
                return "network_not_available";
            case -1009:
                return "io_error";
            case -1010:
                return "socket_timeout";
            case -1011:
                return "connect_timeout";
            case -1012:
                return "local_price_unavailable";
            case -1013:
                return "shop_unavailable";
            case -1014:
                return "samsung_account_login_required";
            case 10000:
                return "samsung_not_ready";
            case 10001:
                return "unsupported_android_version";
            case 10002:
                return "product_id_empty";
            case 10003:
                return "purchase_id_empty";
            case 10004:
                return "invalid_obfuscated_id";
            default:
                return String.valueOf(errorCode);
        }
    }
}
