/*
 * Drives each push adapter through JS requests on a PushJs channel. It checks the answers, the
 * notify bodies sent back and what the SDK classes recorded in their static fields. setUp clears
 * the token or id each SDK class hands out, so the first init in a test finds none and the test
 * then sets one to see init succeed. Clicks reach JS through Core.onNewIntent with a customData
 * extra. Pushes arrive through services built by Robolectric. Both end as NOTIFICATION_CLICK
 * notifies.
 */
package com.lorriria.nt.ability.plugin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.RemoteMessage;
import com.lorriria.core.Core;
import com.ujoy.games.sdk.UJoySDK;
import com.vivo.push.PushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import me.pushy.sdk.Pushy;
import ru.rustore.sdk.pushclient.RuStorePushClient;

/** The push channels' adapters as JS reaches them, with their SDK stand-ins handing the token. */
@RunWith(RobolectricTestRunner.class)
public class PushChannelsTest {

    /**
     * Replaced in every setUp; PushJs.up() resets the plugin registries and emitters, and received
     * starts empty, so requests and notifies never see an earlier test's bodies.
     */
    private PushJs js;

    @Before
    public void setUp() throws Exception {
        // Cleared before up(). A token left by the previous test would make the next test's first
        // init succeed, and the failure codes asserted below rely on the value being null.
        HmsInstanceId.setToken(null);
        RuStorePushClient.setToken(null);
        HeytapPushManager.setRegisterId(null);
        Pushy.setDeviceToken(null);
        PushClient.setRegId(null);
        // Brought up only after the SDK values are cleared, so the plugins start from that state.
        js = PushJs.up();
    }

    /**
     * Reads data.data of a response, where the init answers put the token or register id; on an
     * error answer there is no data object and this throws.
     */
    private static String dataString(JsonObject response) {
        return response.getAsJsonObject("data").get("data").getAsString();
    }

    /**
     * Hands the activity an intent as a notification tap would, with the payload under customData;
     * the RuStore test shows a shown notification's content intent carries the same extra.
     */
    private void newIntent(String customData) {
        Core.onNewIntent(js.activity, new Intent().putExtra("customData", customData));
    }

    @Test
    public void jpushInitRegistersAndAClickReachesJsAndGetPushData() {
        // jpushDebug true is expected to switch JPushInterface into debug mode, and status 1 marks
        // an accepted init.
        JsonObject init = js.request("push.jpush.init", "{\"jpushDebug\":true}");
        assertEquals(1, init.getAsJsonObject("data").get("status").getAsInt());
        assertTrue(JPushInterface.debugMode);

        // Emits on the adapter's own emitter as the SDK receiver would; the adapter forwards it as
        // an onConnected notify with the id under registerId.
        PluginAdapter_jpush.jPushEmitter.emit("onConnected", "jp-reg-1");
        newIntent("{\"page\":\"mail\"}");

        assertEquals("jp-reg-1", js.notifies("onConnected").get(0).getAsJsonObject("data").get("registerId").getAsString());
        // The click is both notified and kept: getPushData answers the same customData afterwards,
        // so the payload outlives the notify.
        assertEquals("{\"page\":\"mail\"}", js.notifies(Core.NOTIFICATION_CLICK).get(0).getAsJsonObject("data").get("data").getAsString());
        assertEquals("{\"page\":\"mail\"}", js.request("push.jpush.getPushData", "{}").getAsJsonObject("data").get("customData").getAsString());
    }

    @Test
    public void huaweiInitFailsWithoutHmsThenAnswersTheTokenAndTheServiceHandsOnTokensAndClicksOnce() {
        // No HMS token is set yet, so the first init must answer an error; the test pins its code.
        assertEquals("907135000", PushJs.code(js.request("push.huawei.init", "{}")));

        HmsInstanceId.setToken("hms-token");

        JsonObject init = js.request("push.huawei.init", "{}");
        assertEquals("hms-token", dataString(init));
        // init asks HmsInstanceId for its token with the scope HCM; lastScope keeps that argument.
        assertEquals("HCM", HmsInstanceId.lastScope);

        // Built by Robolectric so the service is created with a context before its callbacks are
        // called directly.
        HuaweiHmsService service = Robolectric.setupService(HuaweiHmsService.class);
        // A token that arrives after init is sent as an onNewToken notify with registerId, apart
        // from init's answer.
        service.onNewToken("hms-token-2");
        service.onMessageReceived(new RemoteMessage("{\"gift\":7}"));
        service.onMessageReceived(new RemoteMessage("{\"gift\":7}")); // the same data within 2 s: not sent twice

        assertEquals("hms-token-2", js.notifies("onNewToken").get(0).getAsJsonObject("data").get("registerId").getAsString());
        // Exactly one click notify: the second identical message is dropped, which this size check
        // proves.
        assertEquals(1, js.notifies(Core.NOTIFICATION_CLICK).size());
    }

    @Test
    public void rustoreInitFailsWithoutRuStoreThenAnswersTheToken() {
        // No RuStore token yet, so init answers the code init_err.
        JsonObject failed = js.request("push.rustore.init", "{}");
        assertEquals("init_err", PushJs.code(failed));

        RuStorePushClient.setToken("ru-token");
        // After the token is set, a second init in the same process succeeds, so a failed init
        // does not block a retry.
        assertEquals("ru-token", dataString(js.request("push.rustore.init", "{}")));
    }

    @Test
    public void rustoreMessageIsStoredAndShownAndItsClickReachesJs() {
        RustorePushListenerService service = Robolectric.setupService(RustorePushListenerService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "New mail");
        data.put("body", "You have a gift");
        data.put("customData", "{\"contacts\":\"Alice\",\"mailId\":\"m1\"}");

        // The message carries title, body and customData; the checks below show where each one
        // ends up.
        service.onMessageReceived(new ru.rustore.sdk.pushclient.messaging.model.RemoteMessage("sender", data));

        Notification shown = shadowOf((NotificationManager) js.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The shown title comes from the contacts field inside customData, not from the message's
        // title entry.
        assertEquals("Alice", shown.extras.getString(Notification.EXTRA_TITLE));
        // The saved intent is what a tap would deliver; feeding it to Core.onNewIntent below
        // closes the loop from push to JS.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("{\"contacts\":\"Alice\",\"mailId\":\"m1\"}", click.getStringExtra("customData"));

        Core.onNewIntent(js.activity, click);
        assertEquals("{\"contacts\":\"Alice\",\"mailId\":\"m1\"}",
                js.notifies(Core.NOTIFICATION_CLICK).get(0).getAsJsonObject("data").get("data").getAsString());
    }

    @Test
    public void pushyRegistersOnceThenAnswersTheSavedToken() {
        // Without a device token, init answers the code 1000.
        assertEquals("1000", PushJs.code(js.request("push.pushy.init", "{}")));

        Pushy.setDeviceToken("pushy-token");
        assertEquals("pushy-token", dataString(js.request("push.pushy.init", "{}")));
        Pushy.setDeviceToken("pushy-token-2"); // registered already: init answers the saved token
        // Lets pending main-looper and worker work run, so a late registration could land before
        // the next init; the saved token must still be answered.
        PushJs.idle();
        assertEquals("pushy-token", dataString(js.request("push.pushy.init", "{}")));
    }

    @Test
    public void ujoyAnswersTheFcmTokenOnceItArrivesAndSubscribesTopics() {
        // Before any FCM token arrives, init answers the code ujoy_push_init.
        assertEquals("ujoy_push_init", PushJs.code(js.request("push.ujoy.init", "{}")));

        // Delivering the token both notifies onNewToken, with the token under data, and makes
        // later inits answer it.
        UJoySDK.deliverFcmToken("fcm-token");

        assertEquals("fcm-token", js.notifies("onNewToken").get(0).getAsJsonObject("data").get("data").getAsString());
        assertEquals("fcm-token", dataString(js.request("push.ujoy.init", "{}")));
        assertEquals(1, js.request("push.ujoy.subscribeTopic", "{\"topicId\":\"news\"}").getAsJsonObject("data").get("status").getAsInt());
        assertTrue(UJoySDK.subscribedTopics.contains("news"));
        // unSubscribeTopic without a topicId is refused with ujoy_unSubscribeTopic_invalid.
        assertEquals("ujoy_unSubscribeTopic_invalid", PushJs.code(js.request("push.ujoy.unSubscribeTopic", "{}")));
    }

    @Test
    public void oppoInitAnswersTheRegisterIdOrTheSdkError() {
        // No register id yet, so init answers the code -1.
        assertEquals("-1", PushJs.code(js.request("push.oppopush.init", "{}")));

        HeytapPushManager.setRegisterId("oppo-reg");
        assertEquals("oppo-reg", dataString(js.request("push.oppopush.init", "{}")));
        // The request body is empty, so the app key handed to HeytapPushManager comes from the
        // app's configuration.
        assertEquals("oppo-app-key", HeytapPushManager.appKey);
        assertEquals("oppo-reg", js.notifies("onConnected").get(0).getAsJsonObject("data").get("registerId").getAsString());
    }

    @Test
    public void vivoInitFailsWhenNoRegIdComesThenAnswersTheRegId() {
        JsonObject init = js.request("push.vivopush.init", "{}");
        // Checked with contains, so the code may carry text around 10000; the answer must have no
        // data or only a JSON null there.
        assertTrue(PushJs.code(init).contains("10000"));
        assertFalse(init.has("data") && !init.get("data").isJsonNull());

        PushClient.setRegId("vivo-reg");
        assertEquals("vivo-reg", dataString(js.request("push.vivopush.init", "{}")));
    }
}
