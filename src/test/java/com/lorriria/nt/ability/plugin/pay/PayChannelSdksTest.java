/*
 * Exercises several pay adapters of Plugin_pay through PayCalls, each picked by the adapter string
 * given to run. For most adapters a first call with no payment prepared answers an error code,
 * then the SDK class's static test hook prepares a payment and the same call returns its data;
 * some go on to query and consume. setUp gives Core the application context and the plugin an
 * activity before init, and tearDown clears the AppCoins and vivo state that tests set.
 */
package com.lorriria.nt.ability.plugin.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayResult;
import com.gd.sdk.GDSDK;
import com.gsc.pub.GSCPubCommon;
import com.lorriria.core.Core;
import com.meta.android.mpg.common.MetaApi;
import com.mgsdk.api.MGSdk;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.m4399.operate.OperateCenter;

/** The pay adapters of the channel SDKs (AppCoins, Aptoide OSP, vivo, bilibili, Douyin, 233, 4399, Muu, GDSDK). */
@RunWith(RobolectricTestRunner.class)
public class PayChannelSdksTest {

    private PayCalls calls;

    @Before
    public void setUp() {
        // Core is given the application context before the plugin is created and initialised.
        Core.setAppContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        calls = new PayCalls(new Plugin_pay(), activity);
        calls.plugin.init(RuntimeEnvironment.getApplication());
        // Idling the main looper runs the work init posted, so adapters are ready before a test
        // calls them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Both SDK classes hold static state that the tests set, so it is reset here to keep it
        // from carrying into the next test.
        AppcoinsBillingClient.resetStandIn();
        VivoUnionSDK.resetStandIn();
    }

    @Test
    public void aptoidePayQueryAndConsume() throws Exception {
        String body = "{\"appCoinsSkuId\":\"gem_100\",\"appCoinsDeveloperPayload\":\"ord-5\"}";
        // The aptoide answer arrives after worker-thread and delayed main-thread work, hence
        // PayCalls.await; with no purchase prepared the answer is code "1".
        PayCalls.Answer cancelled = calls.run("aptoide", "pay", body);
        PayCalls.await(cancelled);
        assertEquals("1", cancelled.err.code);

        // The next purchase made through the SDK gets the token "ac-1".
        AppcoinsBillingClient.setNextPurchase("ac-1");
        PayCalls.Answer paid = calls.run("aptoide", "pay", body);
        PayCalls.await(paid);
        assertEquals("ac-1", paid.data.getAsJsonArray("data").get(0).getAsJsonObject().get("token").getAsString());

        // The purchase just made stays owned, so the query lists exactly one entry.
        PayCalls.Answer owned = calls.run("aptoide", "queryPurchases", "{}");
        PayCalls.await(owned);
        assertEquals(1, owned.data.getAsJsonArray("list").size());
        // The first consume of "ac-1" answers status 0, the second gives code "8" because the
        // token is already consumed, and a body without purchaseToken is rejected with that text
        // as its code.
        assertEquals(0, calls.run("aptoide", "consume", "{\"purchaseToken\":\"ac-1\"}").data.get("status").getAsInt());
        assertEquals("8", calls.run("aptoide", "consume", "{\"purchaseToken\":\"ac-1\"}").err.code);
        assertEquals("Purchase token is null", calls.run("aptoide", "consume", "{}").err.code);
    }

    @Test
    public void aptoideOspNeedsTheWalletKeyTheBuildDoesNotHave() {
        // Each of the three aptoide_osp requests answers the same code, whatever its api and body.
        assertEquals("public_key_empty", calls.run("aptoide_osp", "pay", "{\"productId\":\"gem_100\",\"orderNo\":\"o\"}").err.code);
        assertEquals("public_key_empty", calls.run("aptoide_osp", "queryPurchases", "{}").err.code);
        assertEquals("public_key_empty", calls.run("aptoide_osp", "recoverPendingPurchases", "{}").err.code);
    }

    @Test
    public void vivoPayMissedOrdersConsumeAndExit() {
        String body = "{\"appId\":\"a\",\"orderNo\":\"ord-6\",\"amount\":600,\"productName\":\"gems\"}";
        // With no payment prepared, vivo pay answers the cancel code.
        assertEquals("payment_result_code_cancel", calls.run("vivo", "pay", body).err.code);

        VivoUnionSDK.setTestPayment("vivo-1");
        assertEquals("vivo-1", calls.run("vivo", "pay", body).data.getAsJsonObject("data").get("transNo").getAsString());
        // The vivo-1 payment is listed until consume, after which the same query lists none.
        assertEquals(1, calls.run("vivo", "queryPurchases", "{\"vivoOpenId\":\"u\"}").data.getAsJsonArray("list").size());
        assertEquals(1, calls.run("vivo", "consume", "{\"purchaseToken\":\"vivo-1\"}").data.get("status").getAsInt());
        assertEquals(0, calls.run("vivo", "queryPurchases", "{\"vivoOpenId\":\"u\"}").data.getAsJsonArray("list").size());
        // the player stays in the game
        assertEquals("user_cancel_exit", calls.run("vivo", "destroy", "{}").err.code);
    }

    @Test
    public void bilibiliDouyinErsansanM4399MuuPay() {
        // Without a prepared payment bilibili answers "-2"; once "bs-1" is set, data is a text
        // joining the body's orderNo with the SDK trade number.
        assertEquals("-2", calls.run("bilibili", "pay", "{\"userId\":\"42\",\"amount\":6,\"orderNo\":\"o1\"}").err.code);
        GSCPubCommon.setTestPayment("bs-1");
        assertEquals("out_trade_no=o1, bs_trade_no=bs-1",
                calls.run("bilibili", "pay", "{\"userId\":\"42\",\"amount\":6,\"orderNo\":\"o1\"}").data.get("data").getAsString());

        assertEquals("-2", calls.run("douyin", "pay", "{\"cpOrderId\":\"o2\",\"amountInCent\":600}").err.code);
        com.bytedance.ttgame.tob.optional.union.api.UnionService.setTestPayment(new PayResult(0, "ok"));
        // The second douyin pay leaves out amountInCent and still succeeds, with sdkCode taken
        // from the prepared PayResult, 0.
        assertEquals(0, calls.run("douyin", "pay", "{\"cpOrderId\":\"o2\"}").data.getAsJsonObject("data").get("sdkCode").getAsInt());
        // riskInfo answers an empty verifyTicket.
        assertEquals("", calls.run("douyin", "riskInfo", "{}").data.get("verifyTicket").getAsString());

        assertEquals("-1", calls.run("ersansan", "pay", "{\"orderNo\":\"o3\",\"productPrice\":600,\"amount\":1}").err.code);
        MetaApi.setTestPayment(true);
        // The ersansan data is itself a JSON string, so it is parsed again to read its code.
        String paid = calls.run("ersansan", "pay", "{\"orderNo\":\"o3\"}").data.get("data").getAsString();
        assertEquals("0", com.google.gson.JsonParser.parseString(paid).getAsJsonObject().get("code").getAsString());

        assertEquals("5", calls.run("m4399", "pay", "{\"orderNo\":\"o4\",\"productPrice\":6}").err.code);
        OperateCenter.setTestPayment(true);
        // For m4399 only the missing err is checked on success.
        assertNull(calls.run("m4399", "pay", "{\"orderNo\":\"o4\",\"productPrice\":6}").err);

        // muu answers "-1" until a payment is prepared, then hands back the prepared id as data.
        assertEquals("-1", calls.run("muu", "pay", "{\"gameOrderNo\":\"o5\",\"skuId\":\"gem\"}").err.code);
        MGSdk.setTestPayment("muu-1");
        assertEquals("muu-1", calls.run("muu", "pay", "{\"gameOrderNo\":\"o5\",\"skuId\":\"gem\"}").data.get("data").getAsString());
    }

    @Test
    public void chuxinPayAndCheckPurchase() {
        // With no payment, chuxin answers this fixed text as its code; after 60 points are
        // prepared, the data text carries 60, and checkPurchase then answers status 1.
        assertEquals("支付失败", calls.run("chuxin", "pay", "{\"proItemId\":\"gem\"}").err.code);
        GDSDK.setTestPayment(60);
        assertEquals("支付点数：60", calls.run("chuxin", "pay", "{\"proItemId\":\"gem\"}").data.get("data").getAsString());
        assertEquals(1, calls.run("chuxin", "checkPurchase", "{}").data.get("status").getAsInt());
    }
}
