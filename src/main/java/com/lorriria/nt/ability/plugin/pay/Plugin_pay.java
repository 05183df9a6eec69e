/*
 * Declares the pay plugin: the API names it exposes, the store adapter classes it registers, and
 * the option and result shapes passed between JS and those adapters. Each API has one wide option
 * class whose fields cover what the various stores read; an adapter takes its own fields and
 * ignores the rest. Results wrap a status, a list or an untyped store answer. No payment logic is
 * here; the adapters named in onPrepareAdapterClassNames2Register do that work.
 */
package com.lorriria.nt.ability.plugin.pay;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment through the store of the build's channel. Each adapter (named by its store) serves a
 * part of the APIs below with the store's SDK; a request carries the Opt_ fields that store reads
 * and is answered with the Result_ of its API.
 */
public class Plugin_pay extends Plugin<Plugin_pay.Config> {

    public Plugin_pay() {
        name = "pay";
        version = "1.0.0";

        // Each name pairs with the Opt_ and Result_ classes of the same suffix below; for example,
        // pay uses Opt_pay and Result_pay. exitGame has no option or result class here.
        apiList.add("init");
        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
        apiList.add("queryPurchasesAsync");
        apiList.add("querySkuDetails");
        apiList.add("delete");
        apiList.add("destroy");
        apiList.add("checkPurchase");
        apiList.add("riskInfo");
        apiList.add("recoverPendingPurchases");
        apiList.add("exitGame");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        // Most entries are bare class names, while vivo's carries its full package, which differs
        // from this one.
        ArrayList<String> res = new ArrayList<>();
        res.add("PluginAdapter_pay_google");
        res.add("PluginAdapter_pay_huawei");
        res.add("PluginAdapter_pay_honor");
        res.add("PluginAdapter_pay_xiaomi_global");
        res.add("PluginAdapter_pay_samsung");
        res.add("PluginAdapter_pay_amazon");
        res.add("PluginAdapter_pay_rustore");
        res.add("PluginAdapter_pay_aptoide");
        res.add("PluginAdapter_pay_aptoide_osp");
        res.add("PluginAdapter_pay_bilibili");
        res.add("PluginAdapter_pay_douyin");
        res.add("PluginAdapter_pay_ersansan");
        res.add("PluginAdapter_pay_m4399");
        res.add("PluginAdapter_pay_muu");
        res.add("PluginAdapter_pay_chuxin");
        res.add("PluginAdapter_pay_uc");
        res.add("PluginAdapter_pay_qihoo");
        // vivo's adapter (pay, consume, queryPurchases, destroy) lives with its helper.
        res.add("com.lorriria.nt.ability.plugin.adpter.vivo.PluginAdapter_vivo");
        return res;
    }

    public static class Config {
        /** Samsung IAP mode when a request names none: "test", "test_failure", else production. */
        public String samsungOperationMode;
    }

    /**
     * One class for every store: the id, order, user and signature fields together cover what the
     * adapters read, so a request fills only those its store needs. The int fields default to 0,
     * and honorIsSandbox to false, when the JSON leaves them out.
     */
    public static class Opt_pay {
        public String productId;
        public String productType;
        public String productName;
        public String productDesc;
        public String orderNo;
        public String orderId;
        public String cpOrderId;
        public String orderInfo;
        public String userId;
        public String userName;
        public String userInfo;
        public String roleId;
        public String roleName;
        public String serverName;
        /**
         * appId and appid are two distinct fields, since field names are matched case-sensitively.
         */
        public String appId;
        public String appid;
        public String appName;
        public String extInfo;
        public String extraInfo;
        public String extuid;
        public String callbackUrl;
        public String notifyUrl;
        public String sign;
        public String signType;
        public String accountId;
        public String callbackInfo;
        public String vivoSignature;
        public String selectOfIndex;
        public String timestamp;
        public String nonceStr;
        public String appExt1;
        public String appCoinsSkuId;
        public String appCoinsDeveloperPayload;
        public String appCoinsOrigin;
        public String honorProductId;
        public String honorBizOrderNo;
        public String honorDeveloperPayload;
        public String dyProductId;
        public String dyProductName;
        public String sdkParam;
        public String gameOrderNo;
        public String skuId;
        public String gameMoney;
        public String gameMoneyName;
        public String gamePayExtra;
        public String proItemId;
        public String extendData;
        /**
         * Per-request Samsung mode; Config.samsungOperationMode applies only when this is left
         * out. The same holds for the fields of this name in consume, queryPurchases and
         * querySkuDetails.
         */
        public String samsungOperationMode;
        public boolean honorIsSandbox;
        public int amount;
        public int productPrice;
        public int gameId;
        public int consume;
        public int amountInCent;
    }

    public static class Opt_consume {
        public String purchaseToken;
        public String productType;
        /**
         * Untyped, so its shape is whatever the store adapter that reads it expects.
         */
        public Object data;
        /**
         * Boxed, so null (not given) stays distinct from false.
         */
        public Boolean samsungConsumable;
        public String samsungOperationMode;
    }

    public static class Opt_queryPurchases {
        public String productType;
        /**
         * Takes the continueToken of the previous Result_queryPurchases to request the next page.
         */
        public String continueToken;
        public String iapPublicKey;
        public String vivoOpenId;
        public String samsungOperationMode;
    }

    public static class Opt_queryPurchasesAsync {
        public String productType;
    }

    public static class Opt_querySkuDetails {
        public List<String> productList;
        public String samsungOperationMode;
    }

    public static class Opt_init {
        public String consoleApplicationId;
        public String deeplinkScheme;
        public boolean debugLogs;
    }

    public static class Opt_delete {
        public String purchaseToken;
    }

    public static class Opt_recoverPendingPurchases {
        public String reason;
    }

    public static class Opt_destroy {
    }

    public static class Opt_riskInfo {
    }

    public static class Opt_checkPurchase {
    }

    /**
     * Untyped, so each adapter can hand back its own store's answer.
     */
    public static class Result_pay {
        public Object data;

        public Result_pay(Object data) {
            this.data = data;
        }
    }

    /**
     * Like every status-only result below, this is a bare Integer whose values are set by the
     * adapter that answers.
     */
    public static class Result_consume {
        public Integer status;

        public Result_consume(Integer status) {
            this.status = status;
        }
    }

    public static class Result_queryPurchases {
        public List<?> list;
        /** Hand it back as Opt_queryPurchases.continueToken for the next page (null: last page). */
        public String continueToken;

        /**
         * Leaves continueToken null, which the field's comment defines as the last page; use the
         * two-argument form when more pages follow.
         */
        public Result_queryPurchases(List<?> list) {
            this.list = list;
        }

        public Result_queryPurchases(List<?> list, String continueToken) {
            this.list = list;
            this.continueToken = continueToken;
        }
    }

    public static class Result_queryPurchasesAsync {
        public Object data;

        public Result_queryPurchasesAsync(Object data) {
            this.data = data;
        }
    }

    /**
     * The element type is left open, since each store describes its products in its own form.
     */
    public static class Result_querySkuDetails {
        public List<?> list;

        public Result_querySkuDetails(List<?> list) {
            this.list = list;
        }
    }

    public static class Result_riskInfo {
        public String verifyTicket;

        public Result_riskInfo(String verifyTicket) {
            this.verifyTicket = verifyTicket;
        }
    }

    public static class Result_init {
        public Integer status;

        public Result_init(Integer status) {
            this.status = status;
        }
    }

    public static class Result_delete {
        public Integer status;

        public Result_delete(Integer status) {
            this.status = status;
        }
    }

    public static class Result_destroy {
        public Integer status;

        public Result_destroy(Integer status) {
            this.status = status;
        }
    }

    public static class Result_checkPurchase {
        public Integer status;

        public Result_checkPurchase(Integer status) {
            this.status = status;
        }
    }

    public static class Result_recoverPendingPurchases {
        public Integer status;

        public Result_recoverPendingPurchases(Integer status) {
            this.status = status;
        }
    }
}
