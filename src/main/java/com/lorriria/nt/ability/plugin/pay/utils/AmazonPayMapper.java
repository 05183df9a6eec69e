/*
 * Turns store request-status strings and integer error codes into lowercase result strings through
 * two stateless static lookups. Values with no case of their own fall through to a generic form.
 */
package com.lorriria.nt.ability.plugin.pay.utils;

public final class AmazonPayMapper {

    private AmazonPayMapper() {
    }

    public static String mapRequestStatus(String status) {
        // Returns early because a switch on a null String throws NullPointerException.
        if (status == null) {
            return "error";
        }
        switch (status) {
            case "SUCCESSFUL":
                return "ok";
            case "PENDING":
                return "pending_purchase";
            case "FAILED":
                return "user_canceled";
            case "ALREADY_PURCHASED":
                return "item_already_owned";
            case "NOT_SUPPORTED":
                return "billing_unavailable";
            case "INVALID_SKU":
                return "item_unavailable";
            default:
                // Unlisted statuses are lowercased as they are, e.g. "CANCELLED" becomes
                // "cancelled".
                return status.toLowerCase();
        }
    }

    public static String mapErrorCode(int errorCode) {
        switch (errorCode) {
            case 0:
                return "ok";
            case 1:
                return "user_canceled";
            case 10000:
                return "amazon_not_ready";
            case 10002:
                return "product_id_empty";
            case 10003:
                return "purchase_id_empty";
            case 10004:
                return "sku_list_empty";
            default:
                // Unlisted codes come back as their decimal text, e.g. 42 becomes "42".
                return String.valueOf(errorCode);
        }
    }
}
