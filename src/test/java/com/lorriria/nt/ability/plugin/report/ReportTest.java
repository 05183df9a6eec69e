/*
 * Sends report.* requests from JS through a PushJs channel. It checks what each reporting SDK
 * class recorded in its static lists or fields, plus the status or error code answered. Tests read
 * the newest entry with last() or an index, or count from a saved size, so they do not assume the
 * lists start empty. Several tests also check the input the adapters refuse: missing fields,
 * events sent before init and unsupported event types.
 */
package com.lorriria.nt.ability.plugin.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.bytedance.ttgame.tob.optional.datalink.api.DataLinkReportService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.gd.sdk.GDSDK;
import com.lorriria.nt.ability.plugin.push.PushJs;
import com.mgsdk.api.MGSdk;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;
import com.tiktok.TikTokBusinessSdk;
import com.ujoy.games.sdk.UJoySDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.gravity.android.GravityEngineSDK;

/** Analytics events sent by JS through the report plugin reach each reporting SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private PushJs js;

    @Before
    public void setUp() throws Exception {
        js = PushJs.up();
    }

    /**
     * Reads data.status; in these tests 1 means the adapter accepted the request and 0 that it
     * refused it.
     */
    private static int status(JsonObject response) {
        return response.getAsJsonObject("data").get("status").getAsInt();
    }

    /**
     * Newest recorded call. It throws on an empty list, so an adapter that made no call fails the
     * test here.
     */
    private static Object[] last(List<Object[]> calls) {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void adjustSendTracksTheEventWithItsCallbackParameters() {
        JsonObject sent = js.request("report.adjust.send",
                "{\"appToken\":\"app-tok\",\"eventToken\":\"ev1\",\"cbParam\":{\"order_id\":\"o-9\"}}");

        assertEquals(1, status(sent));
        AdjustEvent event = Adjust.trackedEvents.get(Adjust.trackedEvents.size() - 1);
        assertEquals("ev1", event.eventToken);
        assertEquals("o-9", event.callbackParameters.get("order_id"));
        // The appToken from the request configures Adjust. The environment is sandbox although the
        // request names none.
        assertEquals("app-tok", Adjust.config.appToken);
        assertEquals("sandbox", Adjust.config.environment);
    }

    @Test
    public void adjustAdRevenueDefaultsToUsdAndSessionParametersAreGlobal() {
        // The request gives no currency or source; the checks below expect USD and
        // applovin_max_sdk.
        js.request("report.adjust.sendAd", "{\"appToken\":\"t\",\"revenue\":0.25,\"networkName\":\"admob\",\"adUnitId\":\"u1\",\"placement\":\"p1\"}");
        js.request("report.adjust.addSessionCallbackParameter", "{\"appToken\":\"t\",\"key\":\"uid\",\"value\":\"42\"}");

        AdjustAdRevenue revenue = Adjust.trackedAdRevenues.get(Adjust.trackedAdRevenues.size() - 1);
        assertEquals(0.25, revenue.revenue, 1e-9);
        assertEquals("USD", revenue.currency);
        assertEquals("admob", revenue.adRevenueNetwork);
        assertEquals("applovin_max_sdk", revenue.source);
        assertEquals("42", Adjust.globalCallbackParameters.get("uid"));
    }

    @Test
    public void firebaseLogsNumbersAsDoublesAndCarriesSmallAdRevenueOver() {
        // Numeric strings in param are logged as doubles, so "12" becomes 12.0, while other
        // strings stay strings.
        js.request("report.firebase.send", "{\"evenCode\":\"level_up\",\"param\":{\"level\":\"12\",\"hero\":\"mage\"}}");
        Object[] logged = last(FirebaseAnalytics.loggedEvents);
        assertEquals("level_up", logged[0]);
        assertEquals(12.0, ((Bundle) logged[1]).getDouble("level"), 1e-9);
        assertEquals("mage", ((Bundle) logged[1]).getString("hero"));
        // A body without evenCode answers status 0.
        assertEquals(0, status(js.request("report.firebase.send", "{}")));

        // Counted from here because the sends above have already logged events.
        int before = FirebaseAnalytics.loggedEvents.size();
        js.request("report.firebase.sendAd", "{\"revenue\":0.004}");
        js.request("report.firebase.sendAd", "{\"revenue\":0.007}");
        // two impressions each log ad_impression and Ad_Impression_Revenue; the total passes 0.01 on the second
        assertEquals(5, FirebaseAnalytics.loggedEvents.size() - before);
        // After 0.004 the running total is below 0.01, so only the two impression events are
        // logged. Adding 0.007 gives 0.011, which passes it, so a Total_Ads_Revenue_001 event with
        // value 0.011 is logged last, the fifth event.
        Object[] total = last(FirebaseAnalytics.loggedEvents);
        assertEquals("Total_Ads_Revenue_001", total[0]);
        assertEquals(0.011, ((Bundle) total[1]).getDouble("value"), 1e-6);
    }

    @Test
    public void gravityRefusesEventsBeforeInitThenReportsPayments() {
        // Before report.gravity.init, send is refused with a code containing "not initialized".
        JsonObject early = js.request("report.gravity.send", "{\"gravityType\":\"trackPayEvent\"}");
        assertTrue(PushJs.code(early).contains("not initialized"));

        assertEquals(1, status(js.request("report.gravity.init",
                "{\"accessToken\":\"ge-token\",\"userClientId\":\"u-7\",\"userClientName\":\"Ann\",\"channel\":\"gp\"}")));
        assertEquals(1, status(js.request("report.gravity.send",
                "{\"gravityType\":\"trackPayEvent\",\"gravityPaymentInfo\":{\"payAmount\":600,\"payType\":\"CNY\",\"orderId\":\"o1\",\"payReason\":\"gems\",\"payMethod\":\"gp\"}}")));

        // payAmount 600 reaches the SDK as an int, followed by the currency, order id, reason and
        // method.
        assertEquals(Arrays.asList("trackPayEvent", 600, "CNY", "o1", "gems", "gp"),
                Arrays.asList(last(GravityEngineSDK.calls)));
    }

    @Test
    public void gdtLogsStartAndPurchaseAndRefusesOtherEvents() {
        js.request("report.gdt_action.init", "{\"userActionSetId\":\"set1\",\"appSecretKey\":\"k\",\"channelType\":3}");
        // init records at least two calls; the one before last holds the channel at index 3, where
        // channelType 3 appears as CHANNEL_BYTEDANCE.
        assertEquals("CHANNEL_BYTEDANCE", String.valueOf(GDTAction.calls.get(GDTAction.calls.size() - 2)[3]));

        js.request("report.gdt_action.send", "{\"gdtEventType\":\"purchase\",\"gdtData\":{\"type\":\"gem\",\"name\":\"g60\",\"id\":\"p1\",\"number\":1,\"channel\":\"gp\",\"currency\":\"CNY\",\"value\":600,\"success\":true}}");
        // number and value stay ints and success a boolean in the onPurchase call.
        assertEquals(Arrays.asList("onPurchase", "gem", "g60", "p1", 1, "gp", "CNY", 600, true), Arrays.asList(last(GDTAction.calls)));

        JsonObject other = js.request("report.gdt_action.send", "{\"gdtEventType\":\"share\",\"eventType\":\"share\"}");
        // An unsupported gdtEventType such as share is refused with "unSupport event: " followed
        // by the type.
        assertEquals("unSupport event: share", PushJs.code(other));
    }

    @Test
    public void douyinReportsActivationOnceAndPays() {
        // Activation is sent twice, but the loop below counts only one onGameActive call.
        js.request("report.tiktok.send", "{\"tiktokType\":\"activation\"}");
        js.request("report.tiktok.send", "{\"tiktokType\":\"activation\"}");
        js.request("report.tiktok.send", "{\"tiktokType\":\"pay\",\"accountId\":\"a1\",\"roleId\":\"r1\",\"orderId\":\"o1\",\"amount\":600,\"productId\":\"p\",\"productName\":\"gems\",\"productDesc\":\"60 gems\"}");

        int activations = 0;
        for (Object[] call : DataLinkReportService.calls) if ("onGameActive".equals(call[0])) activations++;
        assertEquals(1, activations);
        assertEquals(Arrays.asList("onPay", "a1", "r1", "o1", 600, "p", "gems", "60 gems"), Arrays.asList(last(DataLinkReportService.calls)));
        // A body without tiktokType answers status 0.
        assertEquals(0, status(js.request("report.tiktok.send", "{}")));
    }

    @Test
    public void tiktokSdkTracksInstallLaunchAndTheEventData() {
        // appId configures TikTokBusinessSdk, and a LaunchAPP event is tracked just before the
        // requested event, whose tiktokData is passed as JSON text.
        js.request("report.tiktoksdk.send", "{\"appId\":\"tt-app\",\"event\":\"Purchase\",\"tiktokData\":{\"value\":9.9}}");

        assertEquals("tt-app", TikTokBusinessSdk.config.ttAppId);
        Object[] event = last(TikTokBusinessSdk.events);
        assertEquals("Purchase", event[0]);
        assertEquals("{\"value\":9.9}", String.valueOf(event[1]));
        assertEquals("LaunchAPP", TikTokBusinessSdk.events.get(TikTokBusinessSdk.events.size() - 2)[0]);
    }

    @Test
    public void reyunUjoyChuxinAndMuuHandTheirEventsOn() {
        // trackingType login is recorded as setLoginSuccessBusiness with the roleId.
        js.request("report.reyun.send", "{\"trackingType\":\"login\",\"roleId\":\"r5\"}");
        assertEquals(Arrays.asList("setLoginSuccessBusiness", "r5"), Arrays.asList(last(Tracking.calls)));

        js.request("report.ujoy.send", "{\"eventName\":\"tutorial_done\",\"params\":{\"step\":3}}");
        assertEquals("tutorial_done", last(UJoySDK.trackedEvents)[0]);
        // params keep their number type: step 3 arrives in the map as the integer 3.
        assertEquals(3, ((Map<?, ?>) last(UJoySDK.trackedEvents)[1]).get("step"));
        assertEquals("ujoy_send_invalid", PushJs.code(js.request("report.ujoy.send", "{}")));

        // chooseRole without roleLevel is refused with "roleLevel is null".
        assertEquals("roleLevel is null", PushJs.code(js.request("report.chuxin.send",
                "{\"eventType\":\"chooseRole\",\"data\":{\"roleId\":\"r1\",\"roleName\":\"Ann\"}}")));
        // Another event type such as open_box is recorded as gamedreamerEvent, with customKey as
        // its name.
        js.request("report.chuxin.send", "{\"eventType\":\"open_box\",\"data\":{\"customKey\":\"box\",\"customValue\":{\"id\":2}}}");
        assertEquals("gamedreamerEvent", last(GDSDK.calls)[0]);
        assertEquals("box", last(GDSDK.calls)[1]);

        // eventGameLog passes eventName and returnJson through unchanged; without eventName it
        // answers muu_eventGameLog_eventName_empty.
        assertEquals(1, status(js.request("report.muu.eventGameLog", "{\"eventName\":\"boss\",\"returnJson\":\"{}\"}")));
        assertEquals(Arrays.asList("EventGameLog", "boss", "{}"), Arrays.asList(last(MGSdk.calls)));
        assertEquals("muu_eventGameLog_eventName_empty", PushJs.code(js.request("report.muu.eventGameLog", "{}")));
    }
}
