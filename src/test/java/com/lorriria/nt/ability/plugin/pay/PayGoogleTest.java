/*
 * Tests the google adapter of Plugin_pay through PayCalls, with the package manager told that the
 * store package is installed. BillingClient's static hooks decide what pay returns: with no next
 * purchase it is user_canceled, with one set it is handed back and stays owned for queries until
 * it is consumed, or acknowledged for subs. setUp initialises the plugin and idles the main looper
 * so the google_initialize event has been emitted before any test runs, and tearDown resets
 * BillingClient.
 */
package com.lorriria.nt.ability.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.lorriria.core.Core;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The google adapter of the pay plugin over the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayGoogleTest {

    private Application app;
    private PayCalls calls;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Core.setAppContext(app);
        // The adapter checks for this package; removing it later makes pay answer
        // google_is_not_install.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        calls = new PayCalls(new Plugin_pay(), activity);
        calls.plugin.init(app);
        // Idling runs the posted init work, so google_initialize is already in calls.events when a
        // test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BillingClient.resetStandIn();
    }

    /**
     * Only the token differs between tests; every purchase is built with the product gem_100 and
     * the signature "sig".
     */
    private static Purchase purchase(String token) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.zaltebex.xtlq.gf.android\","
                + "\"productIds\":[\"gem_100\"],\"purchaseTime\":1700000000000,\"purchaseToken\":\"" + token + "\"}", "sig");
    }

    @Test
    public void payIsCancelledUntilAPurchaseIsMadeThenHandsItBack() throws Exception {
        assertTrue(calls.events.contains("google_initialize"));
        String body = "{\"productId\":\"gem_100\",\"productType\":\"inapp\",\"orderNo\":\"ord-7\",\"timestamp\":\"role-1\"}";

        PayCalls.Answer cancelled = calls.run("google", "pay", body);
        // No await is needed: the google pay answer arrives during the idle inside run.
        assertEquals("user_canceled", cancelled.err.code);

        BillingClient.setNextPurchase(purchase("tok-1"));
        PayCalls.Answer paid = calls.run("google", "pay", body);
        assertNull(paid.err);
        JsonObject bean = paid.data.getAsJsonObject("data");
        assertEquals("tok-1", bean.get("purchaseToken").getAsString());
        assertEquals("gem_100", bean.get("sku").getAsString());
        assertEquals("sig", bean.get("signature").getAsString());
        // order_name is filled with the product id.
        assertEquals("gem_100", bean.get("order_name").getAsString());
        // the order number travels as the obfuscated account id, the timestamp as the profile id
        assertEquals("ord-7", bean.getAsJsonObject("accountIdentifiers").get("obfuscatedAccountId").getAsString());
        assertEquals("role-1", bean.getAsJsonObject("accountIdentifiers").get("obfuscatedProfileId").getAsString());
    }

    @Test
    public void queriesListTheOwnedPurchaseUntilItIsConsumed() throws Exception {
        BillingClient.setNextPurchase(purchase("tok-2"));
        // This pay's answer is ignored; it only makes tok-2 owned.
        calls.run("google", "pay", "{\"productId\":\"gem_100\",\"productType\":\"inapp\",\"orderNo\":\"o\"}");

        PayCalls.Answer query = calls.run("google", "queryPurchases", "{\"productType\":\"inapp\"}");
        assertEquals("tok-2", query.data.getAsJsonArray("list").get(0).getAsJsonObject().get("purchaseToken").getAsString());
        // queryPurchasesAsync answers with a Result_queryPurchasesAsync whose data is an org.json
        // JSONObject, so the raw answer is read instead of the Gson copy.
        JSONObject async = (JSONObject) ((Plugin_pay.Result_queryPurchasesAsync) calls.run("google", "queryPurchasesAsync",
                "{\"productType\":\"inapp\"}").raw).data;
        assertEquals(0, async.getJSONObject("billingResult").getInt("responseCode"));
        assertEquals("tok-2", async.getJSONArray("purchases").getJSONObject(0).getString("purchaseToken"));

        PayCalls.Answer consumed = calls.run("google", "consume", "{\"purchaseToken\":\"tok-2\",\"productType\":\"inapp\"}");
        assertEquals(1, consumed.data.get("status").getAsInt());
        // After consume, the same query lists nothing.
        assertEquals(0, calls.run("google", "queryPurchases", "{\"productType\":\"inapp\"}").data.getAsJsonArray("list").size());
        // consuming it again: the store no longer knows the purchase
        assertEquals("item_not_owned", calls.run("google", "consume",
                "{\"purchaseToken\":\"tok-2\",\"productType\":\"inapp\"}").err.code);
    }

    @Test
    public void aSubscriptionIsAcknowledgedNotConsumed() throws Exception {
        BillingClient.setNextPurchase(purchase("tok-3"));
        calls.run("google", "pay", "{\"productId\":\"vip\",\"productType\":\"subs\",\"orderNo\":\"o\"}");

        // For subs, consume answers status 1 but the purchase stays listed, now with acknowledged
        // true.
        assertEquals(1, calls.run("google", "consume", "{\"purchaseToken\":\"tok-3\",\"productType\":\"subs\"}")
                .data.get("status").getAsInt());
        JsonObject owned = calls.run("google", "queryPurchases", "{\"productType\":\"subs\"}")
                .data.getAsJsonArray("list").get(0).getAsJsonObject();
        assertTrue(owned.get("acknowledged").getAsBoolean());
    }

    @Test
    public void payNeedsAnOrderNumberAndTheStore() {
        // A body with no orderNo is rejected with orderNo_is_null.
        assertEquals("orderNo_is_null", calls.run("google", "pay", "{\"productId\":\"gem_100\"}").err.code);

        // Removing the store package makes the next pay fail the install check.
        shadowOf(app.getPackageManager()).removePackage("com.android.vending");
        assertEquals("google_is_not_install", calls.run("google", "pay",
                "{\"productId\":\"gem_100\",\"productType\":\"inapp\",\"orderNo\":\"o\"}").err.code);
    }

    @Test
    public void serviceDisconnectReachesJsAndDestroyAnswersOne() {
        // The disconnect is emitted as an event that JS receives, and later pay calls answer
        // google_is_not_ready.
        BillingClient.simulateServiceDisconnect();
        assertTrue(calls.events.contains("google_billing_service_disconnected"));
        // the client is gone: pay reports not ready
        assertEquals("google_is_not_ready", calls.run("google", "pay",
                "{\"productId\":\"gem_100\",\"productType\":\"inapp\",\"orderNo\":\"o\"}").err.code);
        PayCalls.Answer destroyed = calls.run("google", "destroy", "{}");
        assertEquals(1, destroyed.data.get("status").getAsInt());
        // destroy must answer exactly once; a count above one would mean the callback fired again.
        assertFalse(destroyed.count > 1);
    }
}
