/*
 * Tests the huawei and honor adapters of Plugin_pay through PayCalls. Huawei pay does not answer
 * at once: it starts an activity for result, and purchaseScreenReturns builds that activity and
 * emits its result as an activity-result event on Core.emitter, which is what lets the answer
 * arrive. Honor pay answers directly with whatever GCJointSdk is set to return, and honor
 * queryPurchases is checked with a real RSA key pair, so each signature either verifies or does
 * not. tearDown resets the static state of both SDK classes.
 */
package com.lorriria.nt.ability.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.hihonor.gamecenter.gcjointsdk.sdk.GCJointSdk;
import com.huawei.hms.iap.IapClient;
import com.lorriria.core.Core;
import com.lorriria.event.activity.ActivityEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The huawei (HMS IAP) and honor adapters of the pay plugin over their store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayHuaweiHonorTest {

    private PayCalls calls;
    private Activity activity;

    @Before
    public void setUp() {
        Core.setAppContext(RuntimeEnvironment.getApplication());
        // The activity is kept so its shadow can give back the intent that pay started for result.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        calls = new PayCalls(new Plugin_pay(), activity);
        calls.plugin.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        IapClient.resetStandIn();
        GCJointSdk.resetStandIn();
    }

    /**
     * The HMS purchase screen pay started runs (the declared page its intent resolves to) and
     * returns: the launch activity hands its result on as it does for every result.
     */
    private void purchaseScreenReturns() throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The intent is resolved through the package manager to the class name of the declared
        // activity, which is then loaded by reflection and must be an Activity subclass.
        String page = activity.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name;
        Activity screen = Robolectric.buildActivity(Class.forName(page).asSubclass(Activity.class), started.intent).setup().get();
        // The event carries the launching activity, the original request code, and the screen's
        // result code and intent, the same data a real onActivityResult would deliver.
        Core.emitter.emit(ActivityEvent.Data_onActivityResult.EVENT, new ActivityEvent.Data_onActivityResult(activity,
                started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()));
    }

    @Test
    public void huaweiPayConsumeAndQueryPurchases() throws Exception {
        String body = "{\"productId\":\"gem_100\",\"productType\":\"inapp\",\"orderNo\":\"ord-9\"}";
        PayCalls.Answer cancelled = calls.run("huawei", "pay", body);
        // A count of 0 shows that pay waits for the screen's result before answering.
        assertEquals(0, cancelled.count);
        purchaseScreenReturns();
        // the user left the purchase screen
        assertEquals("order_state_cancel", cancelled.err.code);

        // The next purchase has kind 0 and purchaseState 0.
        IapClient.setNextPurchase("{\"productId\":\"gem_100\",\"orderId\":\"hw-1\",\"purchaseToken\":\"hwtok\",\"kind\":0,\"purchaseState\":0}");
        PayCalls.Answer paid = calls.run("huawei", "pay", body);
        purchaseScreenReturns();
        assertNull(paid.err);
        JsonObject bean = paid.data.getAsJsonObject("data");
        assertEquals("hwtok", bean.get("purchaseToken").getAsString());
        // The store's orderId comes back as orderHwID.
        assertEquals("hw-1", bean.get("orderHwID").getAsString());

        assertEquals("hwtok", calls.run("huawei", "queryPurchases", "{\"productType\":\"inapp\"}")
                .data.getAsJsonArray("list").get(0).getAsJsonObject().get("purchaseToken").getAsString());
        assertEquals(1, calls.run("huawei", "consume", "{\"purchaseToken\":\"hwtok\"}").data.get("status").getAsInt());
        // Consuming the same token again answers order_product_not_owned.
        assertEquals("order_product_not_owned", calls.run("huawei", "consume", "{\"purchaseToken\":\"hwtok\"}").err.code);
        // subscriptions are not consumed
        assertEquals(1, calls.run("huawei", "consume", "{\"purchaseToken\":\"x\",\"productType\":\"subs\"}").data.get("status").getAsInt());
        // A body without orderNo is answered with "-1".
        assertEquals("-1", calls.run("huawei", "pay", "{\"productId\":\"gem_100\"}").err.code);
    }

    @Test
    public void honorPayAndConsume() {
        String body = "{\"honorProductId\":\"gem_100\",\"honorBizOrderNo\":\"ord-3\",\"consume\":0}";
        // With no purchase prepared, honor pay answers "1".
        assertEquals("1", calls.run("honor", "pay", body).err.code);

        GCJointSdk.setNextPurchase("{\"productId\":\"gem_100\",\"purchaseToken\":\"hntok\",\"bizOrderNo\":\"ord-3\"}", "sig");
        PayCalls.Answer paid = calls.run("honor", "pay", body);
        JsonObject purchase = paid.data.getAsJsonObject("data");
        assertEquals("hntok", purchase.get("purchaseToken").getAsString());

        // JS hands the purchase it got back into consume
        JsonObject consume = new JsonObject();
        consume.add("data", purchase);
        // The first consume answers status 1; the second consume of the same purchase fails with a
        // code text that carries errorCode 2.
        assertEquals(1, calls.run("honor", "consume", consume.toString()).data.get("status").getAsInt());
        assertEquals("consume errorCode：2", calls.run("honor", "consume", consume.toString()).err.code);
    }

    @Test
    public void honorQueryPurchasesAnswersOnlyWhenEverySignatureVerifies() throws Exception {
        // A 2048-bit RSA key pair is made for each run, and the public key is sent Base64-encoded
        // with NO_WRAP, so no line break lands inside the JSON string.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"gem_100\",\"purchaseToken\":\"hntok\"}";
        // The signature covers the exact purchase data bytes with SHA256withRSA/PSS, so any change
        // to the data makes verification fail.
        Signature signer = Signature.getInstance("SHA256withRSA/PSS");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String query = "{\"iapPublicKey\":\"" + publicKey + "\"}";

        GCJointSdk.setNextPurchase(data, signature);
        calls.run("honor", "pay", "{\"honorProductId\":\"gem_100\"}");
        PayCalls.Answer verified = calls.run("honor", "queryPurchases", query);
        // The verified entry is the purchase data string, unchanged.
        assertEquals(data, verified.data.getAsJsonArray("list").get(0).getAsString());

        // a purchase whose signature does not match its data is not handed on: no answer at all
        GCJointSdk.setNextPurchase(data.replace("gem_100", "gem_999"), signature);
        // The data is changed but the signature is kept, so the signature no longer matches the
        // data.
        calls.run("honor", "pay", "{\"honorProductId\":\"gem_999\"}");
        // A count of 0 means the callback never ran, so JS gets neither a list nor an error.
        assertEquals(0, calls.run("honor", "queryPurchases", query).count);
    }
}
