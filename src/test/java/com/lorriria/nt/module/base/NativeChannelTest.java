/*
 * Brings up the native channel as a native-flow host does and then talks to it the way JS does.
 * setUp clears preferences and has NativeRootView query the package config from the SdkStubServer
 * shared by the class. It waits for FlowGame.queryPackageConfigResult, subscribes to RootView's
 * rnToNative event, and only then builds Channel_native. Requests go in through BridgeModule.send
 * on "J2N", and every answer is parsed into toJs in arrival order. The tests cover the first-start
 * agreement, doJsReady and a destroyed channel.
 */
package com.lorriria.nt.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldetix.stub.SdkStubServer;
import com.lorriria.core.Emitter;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.communication.ChannelMgr;
import com.lorriria.nt.ability.communication.Channel_native;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.util.SPUtil;
import com.lorriria.view.NativeRootView;
import com.lorriria.view.RootView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The native channel as a native-flow host joins it: package config from the stand-in server,
 * then Channel_native (boot + first-start agreement), then JS events into BridgeModule ("J2N")
 * and the answers the processor sends back (RootView rnToNative).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeChannelTest {

    /**
     * Started once in startServer for all tests and stopped in stopServer.
     */
    private static SdkStubServer server;
    /**
     * Grows during a test; js() finds its answer by waiting until the size passes the count it
     * took before sending.
     */
    private final List<JsonObject> toJs = new ArrayList<>();
    /**
     * Kept in a field so tearDown removes the same listener object that setUp added.
     */
    private final Emitter.Listener<RootView.Data_rnToNative> listener = new Emitter.Listener<RootView.Data_rnToNative>() {
        @Override
        public void onEvent(String event, RootView.Data_rnToNative data, Emitter emitter) {
            toJs.add(JsonParser.parseString(data.message).getAsJsonObject());
        }
    };
    private Activity activity;
    private Channel_native channel;

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkStubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so each test is a first start, with no remembered "key_agree" choice.
        SPUtil.getInstance(activity).prefs().edit().clear().commit();
        // Reset to null so the wait below sees this test's query result rather than one left by an
        // earlier test.
        FlowGame.queryPackageConfigResult = null;
        new NativeRootView(activity).setQueryParams(activity, server.baseUrl(), "1", "en", null);
        runUntil(() -> FlowGame.queryPackageConfigResult != null);
        // Registered before Channel_native exists, so messages it emits while starting are
        // recorded too.
        RootView.emitter.on(RootView.Data_rnToNative.EVENT, listener);
        channel = new Channel_native(activity);
        // Runs the main-looper work the new channel queued, such as showing the agreement dialog
        // the first test reads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        RootView.emitter.off(RootView.Data_rnToNative.EVENT, listener);
        // Removes every listener from BridgeModule's static emitter, so channels built in this
        // test cannot answer requests sent in the next one.
        BridgeModule.emitter.offAll();
    }

    /**
     * Sends a request whose uk is "u" plus the current answer count, for example "u0" for the
     * first one. It waits for a new answer, checks that it names the same event, and returns its
     * "data". It takes the last answer, so a request that gets no answer leaves the event check to
     * fail after the wait.
     */
    private JsonObject js(String event, String data) {
        int before = toJs.size();
        BridgeModule.send("J2N", "{\"type\":\"request\",\"event\":\"" + event + "\",\"uk\":\"u" + before + "\",\"data\":" + data + "}");
        runUntil(() -> toJs.size() > before);
        JsonObject answer = toJs.get(toJs.size() - 1);
        assertEquals(event, answer.get("event").getAsString());
        return answer.getAsJsonObject("data");
    }

    /**
     * Polls for up to 8 seconds. Each round advances the main looper 50 ms and sleeps 20 ms of
     * real time, so background work such as the HTTP query can post back. A final idle flushes
     * whatever is queued. A timeout returns quietly and leaves the caller's assertion to fail.
     */
    private static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartShowsServerAgreementAndAgreeIsRememberedByQuery() {
        // The dialog was opened during setUp, because the cleared preferences make this a first
        // start.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView protocol = dialog.findViewById(R.id.tv_protocol);
        // The agreement text is filled in later, so the test waits for it before comparing the
        // exact padded string.
        runUntil(() -> protocol.getText().toString().contains("Terms of use text"));
        assertEquals("       Terms of use text\n", protocol.getText().toString());

        // Before agreeing the status is "-1". After agreeAppAgreement it is "1", and the choice is
        // stored under "key_agree".
        assertEquals("-1", js("queryAppAgreement", "{}").get("status").getAsString());
        assertEquals("1", js("agreeAppAgreement", "{\"agree\":1}").get("status").getAsString());
        assertTrue(SPUtil.getInstance(activity).getBoolean("key_agree"));
        assertEquals("1", js("queryAppAgreement", "{}").get("status").getAsString());
    }

    @Test
    public void doJsReadyAnswersAppInfoAndPluginInfos() {
        JsonObject ready = js("doJsReady", "{}");
        assertEquals(server.baseUrl() + "/game/1/index.html", ready.getAsJsonObject("initParams").get("url").getAsString());
        JsonObject ab = ready.getAsJsonObject("ab");
        JsonObject boot = ab.getAsJsonObject("bootResult");
        assertEquals(activity.getPackageName(), boot.getAsJsonObject("appInfo").get("packageName").getAsString());
        assertTrue(boot.getAsJsonArray("plugins").size() > 0);
        assertTrue(ab.getAsJsonObject("bootPluginResult").getAsJsonArray("list").size() > 0);
        assertTrue(ready.getAsJsonArray("functionParameters").contains(new com.google.gson.JsonPrimitive("appAgreement")));
    }

    @Test
    public void aDestroyedChannelNoLongerHearsJs() {
        // Sent directly instead of through js(), because the second send must get no answer, and
        // js() would wait for one.
        String query = "{\"type\":\"request\",\"event\":\"queryAppAgreement\",\"uk\":\"q\",\"data\":{}}";
        BridgeModule.send("J2N", query);
        shadowOf(Looper.getMainLooper()).idle();
        int answered = toJs.size();
        assertTrue(answered > 0);

        // A fresh ChannelMgr holding only this channel. onDestroy("native") destroys it by that
        // name, and after that the same query adds nothing to toJs.
        ChannelMgr channels = new ChannelMgr();
        channels.register(channel);
        channels.onDestroy("native");
        BridgeModule.send("J2N", query);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answered, toJs.size());
    }
}
