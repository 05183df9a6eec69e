/*
 * Drives four payment adapters, keyed xiaomi_global, samsung, amazon and rustore, through the
 * plugin's pay, queryPurchases, consume and destroy calls; each call goes through PayCalls.run
 * with an adapter key, a method name and a JSON body, and answers with either err or data. Every
 * test starts with a freshly initialised plugin bound to a Robolectric activity. The store
 * classes' static next-purchase slot decides each outcome: with nothing queued, pay ends in a
 * cancel or error code, while after setNextPurchase the next pay succeeds and the purchase stays
 * owned until it is consumed. The tear-down clears that static state so no purchase leaks into the
 * next test.
 */
package com.lorriria.nt.ability.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorriria.core.Core;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.rustore.sdk.pay.RuStorePayClient;

/** The xiaomi_global, samsung, amazon and rustore adapters over their store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayStoresTest {

    /**
     * Holds the plugin and activity for one test and is rebuilt in setUp, so no adapter state
     * carries over from an earlier test.
     */
    private PayCalls calls;

    @Before
    public void setUp() {
        // Set before the plugin is created and initialised, so both run against the Robolectric
        // application.
        Core.setAppContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        calls = new PayCalls(new Plugin_pay(), activity);
        calls.plugin.init(RuntimeEnvironment.getApplication());
        // Runs any work that init posted to the main looper, so the adapters are ready before the
        // first call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The store classes keep static state such as a queued purchase; resetting all four keeps
        // one test's purchase from making another test's pay succeed.
        BillingClient.resetStandIn();
        IapHelper.resetStandIn();
        PurchasingService.resetStandIn();
        RuStorePayClient.resetStandIn();
    }

    @Test
    public void xiaomiPayConsumeQueryAndDestroy() throws Exception {
        String body = "{\"productId\":\"gem_100\",\"productType\":\"inapp\",\"cpOrderId\":\"ord-1\"}";
        // With no queued purchase the store answers a cancel; the first call also starts the
        // client, as the recorded xiaomi_initialize event shows.
        assertEquals("user_canceled", calls.run("xiaomi_global", "pay", body).err.code);
        assertTrue(calls.events.contains("xiaomi_initialize"));

        // Queues one purchase whose token mi-1 comes back from the next pay, nested under
        // data.data.
        BillingClient.setNextPurchase(new Purchase("{\"skus\":[\"gem_100\"],\"purchaseToken\":\"mi-1\"}", "sig"));
        PayCalls.Answer paid = calls.run("xiaomi_global", "pay", body);
        assertEquals("mi-1", paid.data.getAsJsonObject("data").get("purchaseToken").getAsString());

        // After the paid call the in-app purchase is owned, so exactly one entry is listed.
        JsonArray owned = calls.run("xiaomi_global", "queryPurchases", "{\"productType\":\"inapp\"}").data.getAsJsonArray("list");
        assertEquals(1, owned.size());
        assertEquals(1, calls.run("xiaomi_global", "consume", "{\"purchaseToken\":\"mi-1\"}").data.get("status").getAsInt());
        // A second consume of the same token fails because the first one already removed the
        // purchase.
        assertEquals("consume_error", calls.run("xiaomi_global", "consume", "{\"purchaseToken\":\"mi-1\"}").err.code);
        assertEquals(1, calls.run("xiaomi_global", "destroy", "{}").data.get("status").getAsInt());
    }

    @Test
    public void xiaomiSubscriptionNeedsAKnownPlanAndAcknowledgedOnesAreNotListed() throws Exception {
        // A subscription id carries its plan after '#'; an unknown plan such as monthly fails with
        // pay_error and the store code 40000 in the error arg.
        PayCalls.Answer unknownPlan = calls.run("xiaomi_global", "pay", "{\"productId\":\"vip#monthly\",\"productType\":\"subs\"}");
        assertEquals("pay_error", unknownPlan.err.code);
        assertEquals("40000", ((java.util.Map<?, ?>) unknownPlan.err.arg).get("_error_code"));

        BillingClient.setNextPurchase(new Purchase("{\"skus\":[\"vip\"],\"purchaseToken\":\"mi-2\"}", "sig"));
        // The plan base is accepted, so with a purchase queued the pay returns no err.
        assertNull(calls.run("xiaomi_global", "pay", "{\"productId\":\"vip#base\",\"productType\":\"subs\"}").err);
        assertEquals(1, calls.run("xiaomi_global", "queryPurchases", "{\"productType\":\"subs\"}").data.getAsJsonArray("list").size());
        // Consuming a subs purchase acknowledges it, and acknowledged subscriptions are left out
        // of the next query, so the count drops from 1 to 0.
        assertEquals(1, calls.run("xiaomi_global", "consume", "{\"purchaseToken\":\"mi-2\",\"productType\":\"subs\"}").data.get("status").getAsInt());
        assertEquals(0, calls.run("xiaomi_global", "queryPurchases", "{\"productType\":\"subs\"}").data.getAsJsonArray("list").size());
    }

    @Test
    public void samsungPayConsumeQueriesAndDestroy() {
        String body = "{\"productId\":\"gem_100\",\"orderNo\":\"ord-2\"}";
        // With no queued purchase the samsung adapter also answers user_canceled.
        assertEquals("user_canceled", calls.run("samsung", "pay", body).err.code);

        IapHelper.setNextPurchase("{\"purchaseId\":\"sp-1\",\"paymentId\":\"pm-1\",\"orderId\":\"so-1\"}");
        JsonObject purchase = calls.run("samsung", "pay", body).data.getAsJsonObject("data");
        assertEquals("sp-1", purchase.get("purchaseToken").getAsString());
        assertEquals("gem_100", purchase.get("productId").getAsString());
        assertEquals("ord-2", purchase.get("obfuscatedAccountId").getAsString());

        assertEquals(1, calls.run("samsung", "queryPurchases", "{\"productType\":\"item\"}").data.getAsJsonArray("list").size());
        // Of the three ids the empty one is skipped, giving two details.
        assertEquals(2, calls.run("samsung", "querySkuDetails", "{\"productList\":[\"a\",\"\",\"b\"]}").data.getAsJsonArray("list").size());
        // not consumable: acknowledged, so it stays owned; then consumed
        assertEquals(1, calls.run("samsung", "consume", "{\"purchaseToken\":\"sp-1\",\"samsungConsumable\":false}").data.get("status").getAsInt());
        assertEquals(1, calls.run("samsung", "consume", "{\"purchaseToken\":\"sp-1\"}").data.get("status").getAsInt());
        // The previous call consumed sp-1, so a third consume fails with samsung_process_failed.
        assertEquals("samsung_process_failed", calls.run("samsung", "consume", "{\"purchaseToken\":\"sp-1\"}").err.code);
        assertEquals(1, calls.run("samsung", "destroy", "{}").data.get("status").getAsInt());
    }

    @Test
    public void samsungChecksIdsAndFollowsTheOperationMode() {
        // a profile id needs an account id
        assertEquals("invalid_obfuscated_id", calls.run("samsung", "pay", "{\"productId\":\"gem_100\",\"userInfo\":\"r\"}").err.code);
        // An empty body has no productId and is rejected with product_id_empty.
        assertEquals("product_id_empty", calls.run("samsung", "pay", "{}").err.code);
        // "failure" is the test-failure mode: the store fails every request
        IapHelper.setNextPurchase("{\"purchaseId\":\"sp-9\"}");
        // Even with a purchase queued, the failure mode makes pay end with the code error.
        assertEquals("error", calls.run("samsung", "pay", "{\"productId\":\"gem_100\",\"samsungOperationMode\":\"failure\"}").err.code);
    }

    @Test
    public void amazonPayFulfilQueriesAndDestroy() {
        String body = "{\"productId\":\"gem_100\"}";
        // With no queued purchase the amazon adapter answers user_canceled.
        assertEquals("user_canceled", calls.run("amazon", "pay", body).err.code);

        PurchasingService.setNextPurchase("rcpt-1");
        JsonObject receipt = calls.run("amazon", "pay", body).data.getAsJsonObject("data");
        assertEquals("rcpt-1", receipt.get("purchaseToken").getAsString());
        // The receipt carries the user id the store reports, amzn-user.
        assertEquals("amzn-user", receipt.get("userId").getAsString());

        // With continueToken set to reset the listing starts over, so the paid receipt rcpt-1
        // comes first.
        PayCalls.Answer updates = calls.run("amazon", "queryPurchases", "{\"continueToken\":\"reset\"}");
        assertEquals("rcpt-1", updates.data.getAsJsonArray("list").get(0).getAsJsonObject().get("purchaseToken").getAsString());
        assertEquals(1, calls.run("amazon", "consume", "{\"purchaseToken\":\"rcpt-1\"}").data.get("status").getAsInt());
        // Once fulfilled, the receipt no longer appears in the updates.
        assertEquals(0, calls.run("amazon", "queryPurchases", "{}").data.getAsJsonArray("list").size());
        // Duplicate ids collapse to a single entry.
        assertEquals(1, calls.run("amazon", "querySkuDetails", "{\"productList\":[\"gem_100\",\"gem_100\"]}").data.getAsJsonArray("list").size());
        // A list that holds only an empty id counts as empty.
        assertEquals("sku_list_empty", calls.run("amazon", "querySkuDetails", "{\"productList\":[\"\"]}").err.code);
        assertEquals("purchase_id_empty", calls.run("amazon", "consume", "{}").err.code);
        assertEquals(1, calls.run("amazon", "destroy", "{}").data.get("status").getAsInt());
    }

    @Test
    public void rustoreInitPayConfirmCancelAndQuery() {
        String body = "{\"productId\":\"gem_100\",\"orderInfo\":\"ord-4\"}";
        // Before init the client cannot pay, so pay answers pay_err; after a successful init a pay
        // with nothing queued is a cancel.
        assertEquals("pay_err", calls.run("rustore", "pay", body).err.code);
        assertEquals(1, calls.run("rustore", "init", "{}").data.get("status").getAsInt());
        assertEquals("pay_cancel", calls.run("rustore", "pay", body).err.code);

        RuStorePayClient.setNextPurchase("rp-1");
        JsonObject result = calls.run("rustore", "pay", body).data.getAsJsonObject("data");
        // The purchase id is nested as an object whose value field holds the id.
        assertEquals("rp-1", result.getAsJsonObject("purchaseId").get("value").getAsString());
        // A second purchase, rp-2, is made only to be deleted, which leaves rp-1 as the one to
        // confirm.
        RuStorePayClient.setNextPurchase("rp-2");
        calls.run("rustore", "pay", body);

        // Confirming rp-1 with data stores that text as the developer payload seen in the query
        // below.
        assertEquals(1, calls.run("rustore", "consume", "{\"purchaseToken\":\"rp-1\",\"data\":\"payload\"}").data.get("status").getAsInt());
        assertEquals(1, calls.run("rustore", "delete", "{\"purchaseToken\":\"rp-2\"}").data.get("status").getAsInt());
        // Deleting rp-2 again fails because it is already gone.
        assertEquals("delete_err", calls.run("rustore", "delete", "{\"purchaseToken\":\"rp-2\"}").err.code);
        JsonArray purchases = calls.run("rustore", "queryPurchases", "{}").data.getAsJsonArray("list");
        // Only the confirmed rp-1 remains, with status CONFIRMED.
        assertEquals(1, purchases.size());
        assertEquals("CONFIRMED", purchases.get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("payload", purchases.get(0).getAsJsonObject().get("developerPayload").getAsString());
    }
}
