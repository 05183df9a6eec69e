/*
 * Starts NewFlowActivity against a stub SDK server and waits for the React context. It then acts
 * as JS by sending PLUGIN.J2N requests through BridgeModule and reading the PLUGIN.N2J replies
 * that a ReactContext call listener records. The tests load an Egret game and check the engine's
 * config, messages in both directions between JS and the game, and the React layer toggles. They
 * also check video attach and detach with its resume listener, and that a second loadGame does not
 * double delivery. The listener is installed before the activity starts so no early reply is
 * missed.
 */
package com.lorriria.nt.ability.plugin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldetix.MainApplication;
import com.jaldetix.newflow.NewFlowActivity;
import com.jaldetix.stub.SdkStubServer;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.communication.Channel_egret;
import com.lorriria.rn.module.base.BridgeModule;
import com.lorriria.view.EgretView;
import com.lorriria.view.VideoView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** game.egret.loadGame sent by JS through the RN channel once NewFlowActivity is up, then JS and the game talk. */
@RunWith(RobolectricTestRunner.class)
public class EgretLoadGameTest {

    private SdkStubServer server;
    private ActivityController<NewFlowActivity> controller;
    /**
     * Each emit to JS is kept as "event payload" text. request and find search this list for
     * replies matched by their uk.
     */
    private final List<String> toJs = new ArrayList<>();
    private BridgeModule bridge;
    /**
     * Source of the unique uk keys. JUnit builds a new instance per test, so numbering restarts at
     * egret1 in each test.
     */
    private int uk;

    @Before
    public void setUp() throws Exception {
        BridgeModule.emitter.offAll(); // earlier tests' rn channels would hand each request on again
        server = SdkStubServer.start();
        // Sets one signature on the app's own package info so code that reads the package
        // signatures finds an entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("00")};
        ReactContext.setJsCallListener((context, module, method, args) -> {
            // Only emit calls are recorded. args[0] is the event name, PLUGIN.N2J for replies, and
            // args[1] is its JSON payload.
            if ("emit".equals(method)) toJs.add(args[0] + " " + args[1]);
        });
        controller = Robolectric.buildActivity(NewFlowActivity.class, new Intent().putExtra("showSplash", false)).setup();
        ReactInstanceManager manager = MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
        // The React context is created asynchronously. Until it exists there is no context to take
        // BridgeModule from, so the looper is pumped first.
        runUntil(() -> manager.getCurrentReactContext() != null);
        bridge = manager.getCurrentReactContext().getNativeModule(BridgeModule.class);
    }

    @After
    public void tearDown() {
        // The listener is static, so clearing it keeps later tests from writing into this
        // instance's list.
        ReactContext.setJsCallListener(null);
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Advances the main looper in 50 ms steps of shadow time and sleeps 20 ms of real time between
     * steps so background threads can post. It stops when done holds or after 8 seconds of wall
     * time. It never fails on timeout, so callers assert afterwards. The final idle runs whatever
     * is still queued.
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

    /** Sends the request as JS does and returns the response body's data. */
    private JsonObject request(String event, String data) {
        String key = "egret" + (++uk);
        // The envelope is built by hand in the shape JS sends. data is spliced in raw, so it must
        // already be valid JSON.
        bridge.send("PLUGIN.J2N", "{\"type\":\"request\",\"event\":\"" + event + "\",\"uk\":\"" + key + "\",\"data\":" + data + "}");
        runUntil(() -> find("\"uk\":\"" + key + "\"") != null);
        String reply = find("\"uk\":\"" + key + "\"");
        assertNotNull("no response to " + event, reply);
        // Drops the "PLUGIN.N2J " prefix the listener added, parses the rest and returns its data
        // object.
        JsonObject result = JsonParser.parseString(reply.substring("PLUGIN.N2J ".length())).getAsJsonObject().getAsJsonObject("data");
        assertNotNull(reply, result);
        return result;
    }

    private String find(String part) {
        // Loops over a copy, so an emit added during the search cannot break the iteration.
        for (String s : new ArrayList<>(toJs)) {
            if (s.startsWith("PLUGIN.N2J ") && s.contains(part)) return s;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first EgretView in child order, or null if there is
     * none.
     */
    private static EgretView findEgret(View view) {
        if (view instanceof EgretView) return (EgretView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EgretView found = findEgret(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void loadGameBootsEgretAndJsAndGameTalkBothWays() {
        // content is JSON carried as a string property, so opt.toString escapes it once more.
        String content = "{\"source\":\"http://127.0.0.1/game/index.html\",\"config\":{\"showFPS\":true,\"loadingTimeout\":30,"
                + "\"cdnList\":[\"http://127.0.0.1/cdn/\"]},\"options\":{\"lang\":\"en\"}}";
        JsonObject opt = new JsonObject();
        opt.addProperty("content", content);
        assertEquals(1, request("game.egret.loadGame", opt.toString()).get("status").getAsInt());

        View rootView = controller.get().findViewById(android.R.id.content);
        EgretView egretView = findEgret(rootView);
        assertNotNull(egretView);
        assertTrue(egretView.isBooted);
        EgretNativeAndroid engine = egretView.nativeAndroid;
        // These checks show how loadGame maps things: source becomes the game URL, config fields
        // become the engine config, and options become getOption values.
        assertEquals("http://127.0.0.1/game/index.html", engine.getGameUrl());
        assertTrue(engine.config.showFPS);
        assertEquals(30L, engine.config.loadingTimeout);
        assertEquals("http://127.0.0.1/cdn/", engine.config.cdnList[0]);
        assertEquals("en", engine.getOption("lang"));
        // loadGame also registers an egret channel in JsWrapper's channel manager.
        assertTrue(JsWrapper.getInstance().channelMgr.getMap().get("egret") instanceof Channel_egret);

        // The game says it is ready and sends a message: JS hears it as the egretToNative notify.
        assertTrue(engine.callFromGame("J2N", "{\"event\":\"doJsReady\",\"data\":{\"score\":3}}"));
        runUntil(() -> find("\"egretToNative\"") != null);
        JsonObject notify = JsonParser.parseString(find("\"egretToNative\"").substring("PLUGIN.N2J ".length())).getAsJsonObject();
        JsonObject fromGame = notify.getAsJsonObject("data");
        assertEquals("J2N", fromGame.get("event").getAsString());
        assertTrue(fromGame.get("data").getAsString().contains("\"score\":3"));

        // JS sends a message to the game.
        assertEquals(1, request("game.egret.toEgret", "{\"message\":\"{\\\"event\\\":\\\"pay\\\"}\"}").get("status").getAsInt());
        assertTrue(engine.sentToGame.toString(), engine.sentToGame.contains("N2J:{\"event\":\"pay\"}"));

        // hideReactView / showReactView toggle the React layer over the game.
        View rn = rootView.findViewWithTag("rn");
        request("game.egret.hideReactView", "{}");
        runUntil(() -> rn.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, rn.getVisibility());
        request("game.egret.showReactView", "{}");
        runUntil(() -> rn.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, rn.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStoppedVideoLeavesItsContainerAndNoLongerHearsTheActivity() throws Exception {
        // Reads Core.emitter's private listener map by reflection so the ON_RESUME listeners can
        // be counted before and after.
        java.lang.reflect.Field map = Emitter.class.getDeclaredField("map");
        map.setAccessible(true);
        java.util.Map<String, List<?>> coreListeners = (java.util.Map<String, List<?>>) map.get(Core.emitter);
        int resumeListeners = coreListeners.get(Core.ON_RESUME).size();
        ViewGroup background = controller.get().findViewById(android.R.id.content).findViewWithTag("background");

        // attachContainer names a view tag. The VideoView is expected as the last child of that
        // container.
        request("game.egret.playVideo", "{\"path\":\"asset://default.mp4\",\"attachContainer\":\"background\"}");
        runUntil(() -> background.getChildCount() > 0);
        assertTrue(background.getChildAt(background.getChildCount() - 1) instanceof VideoView);
        // Playing adds exactly one resume listener, and stopping must remove it again.
        assertEquals(resumeListeners + 1, coreListeners.get(Core.ON_RESUME).size());

        request("game.egret.stopVideo", "{\"attachContainer\":\"background\"}");
        // Waits until the last child is no longer a VideoView. If the container empties,
        // getChildAt(-1) returns null, which also ends the wait.
        runUntil(() -> !(background.getChildAt(background.getChildCount() - 1) instanceof VideoView));
        assertEquals(resumeListeners, coreListeners.get(Core.ON_RESUME).size());
    }

    @Test
    public void afterASecondLoadGameAMessageReachesTheGameOnce() {
        JsonObject opt = new JsonObject();
        opt.addProperty("content", "{\"source\":\"http://127.0.0.1/game/index.html\"}");
        // The game is loaded twice with the same content.
        request("game.egret.loadGame", opt.toString());
        request("game.egret.loadGame", opt.toString());

        request("game.egret.toEgret", "{\"message\":\"{\\\"event\\\":\\\"pay\\\"}\"}");

        List<String> sent = findEgret(controller.get().findViewById(android.R.id.content)).nativeAndroid.sentToGame;
        // Collections.frequency counts exact matches, so one pay message must appear once, not
        // once per load.
        assertEquals(sent.toString(), 1, java.util.Collections.frequency(sent, "N2J:{\"event\":\"pay\"}"));
    }
}
