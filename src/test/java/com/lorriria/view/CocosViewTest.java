/*
 * Exercises CocosView and NativeCocosView in a Robolectric activity. The script side is driven
 * through the JsbBridgeWrapper singleton, and the native side is watched through the process-wide
 * RootView.emitter. setUp snapshots the emitter's listener map, then attaches a CocosView built
 * with a Channel_cocos and a bundle whose language is "en"; tearDown removes every listener
 * missing from that snapshot. Tests push J2N and BASE.J2N messages in, emit RootView events, and
 * read replies from the wrapper's dispatched list. runUntil pumps the main looper until a
 * condition holds.
 */
package com.lorriria.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldetix.stub.SdkStubServer;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.communication.Channel_cocos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A Cocos host hands CocosView its views and channel; the script side is played through the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CocosViewTest {

    private Activity activity;
    /**
     * answer() scans this wrapper's dispatched list for the messages sent back to the script.
     */
    private JsbBridgeWrapper script;
    /**
     * Per-event copies of the emitter's listener lists from before the test; they are copies so
     * later on() calls cannot change the snapshot.
     */
    private HashMap<String, ArrayList<Emitter.Listener>> before;

    @SuppressWarnings("unchecked")
    private static HashMap<String, ArrayList<Emitter.Listener>> rootListeners() throws Exception {
        // Emitter keeps its listeners in a private field named map. Reflection lets the test walk
        // every event, including ones the views register that the test does not name.
        java.lang.reflect.Field map = Emitter.class.getDeclaredField("map");
        map.setAccessible(true);
        return (HashMap<String, ArrayList<Emitter.Listener>>) map.get(RootView.emitter);
    }

    /**
     * The views take their listeners off the process-wide RootView.emitter only when detached or
     * destroyed, which most of these tests don't do: take off the ones this test added, so the
     * later tests of this sandbox don't hear them.
     */
    @After
    public void tearDown() throws Exception {
        // Walks copies of the key set and of each list, because off() changes the map and lists
        // being walked, which could otherwise throw ConcurrentModificationException.
        for (String event : new ArrayList<>(rootListeners().keySet())) {
            for (Emitter.Listener listener : new ArrayList<>(rootListeners().get(event))) {
                // A listener stays only if the same event already held it in the snapshot;
                // anything added during the test, by the view or the test itself, is removed.
                if (!before.containsKey(event) || !before.get(event).contains(listener)) RootView.emitter.off(event, listener);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        before = new HashMap<>();
        // Lists are copied so the snapshot does not follow later changes to the live lists.
        for (String event : rootListeners().keySet()) before.put(event, new ArrayList<>(rootListeners().get(event)));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        script = JsbBridgeWrapper.getInstance();
        Channel_cocos channel = new Channel_cocos(activity);
        Bundle bundle = new Bundle();
        bundle.putString("userLanguage", "en");
        // The bundle's userLanguage "en" is what comes back as appInfo.language in
        // getEntryInfoIsAnsweredWithEntryConfigAndAppInfo.
        CocosView view = new CocosView(activity, new SurfaceView(activity), new ProgressBar(activity),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20), bundle, channel, 7, false, 100);
        // Attaching the view here is what lets
        // aDetachedOrDestroyedViewTakesItsListenersOffTheSharedEmitter detach it later by
        // replacing the content view.
        activity.setContentView(view);
    }

    /**
     * Each round advances the main looper by 50 ms of looper time and sleeps 20 ms of real time so
     * work on other threads can progress. It gives up silently after 5 s and leaves the caller's
     * assert to report. The final idle runs whatever the last round posted.
     */
    private static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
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
    public void j2nBeforeLoadGameIsReplayedInOrderAfterIt() {
        List<Object> toNative = Collections.synchronizedList(new ArrayList<>());
        // A synchronized list, so adds from the listener and reads from the polling lambda don't
        // race.
        RootView.emitter.on(RootView.Data_cocosToNative.EVENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                toNative.add(data);
            }
        });
        // Both messages arrive before loadGame: each is forwarded at once and also held for
        // replay.
        script.dispatchEventToNative("J2N", "{\"event\":\"a\"}");
        script.dispatchEventToNative("J2N", "{\"event\":\"b\"}");
        runUntil(() -> toNative.size() >= 2);
        assertEquals(Arrays.asList("{\"event\":\"a\"}", "{\"event\":\"b\"}"), new ArrayList<>(toNative));

        // loadGame replays the held messages in order, so the list grows from a, b to a, b, a, b,
        // which makes four entries.
        RootView.emitter.emit(RootView.Data_loadGame.EVENT, new RootView.Data_loadGame(activity, "{}"));
        runUntil(() -> toNative.size() >= 4);
        assertEquals(Arrays.asList("{\"event\":\"a\"}", "{\"event\":\"b\"}", "{\"event\":\"a\"}", "{\"event\":\"b\"}"),
                new ArrayList<>(toNative));

        // Once the game is loading nothing more is buffered.
        script.dispatchEventToNative("J2N", "{\"event\":\"c\"}");
        // c is sent after loadGame, so it arrives once and the count stops at 5 rather than being
        // held for a second replay.
        runUntil(() -> toNative.size() >= 5);
        assertEquals(5, toNative.size());
    }

    @Test
    public void getEntryInfoIsAnsweredWithEntryConfigAndAppInfo() {
        // The request carries uk "c1", which answer() later uses to find the reply.
        script.dispatchEventToNative("BASE.J2N", "{\"type\":\"request\",\"event\":\"getEntryInfo\",\"uk\":\"c1\"}");
        // Lets the view take in the request before the config arrives, so the reply can only come
        // from the querySuccess that follows.
        shadowOf(Looper.getMainLooper()).idle();
        // entryConfig's cdnList and path are expected at the top of the reply's data, and
        // gameConfig's env "prod" inside appInfo.
        String res = "{\"status\":\"success\",\"data\":{\"gameConfig\":{\"gameId\":7,\"env\":\"prod\"},"
                + "\"entryConfig\":{\"cdnList\":[\"http://127.0.0.1/cdn/\"],\"path\":\"game/v3\"}}}";
        RootView.emitter.emit(RootView.Data_querySuccess.EVENT, new RootView.Data_querySuccess(activity, null, res));
        // Waits until a BASE.N2J message carrying uk "c1" has been dispatched.
        runUntil(() -> answer("c1") != null);

        JsonObject answer = answer("c1");
        assertNotNull(answer);
        assertEquals("response", answer.get("type").getAsString());
        JsonObject data = answer.getAsJsonObject("data");
        assertEquals("http://127.0.0.1/cdn/", data.getAsJsonArray("cdnList").get(0).getAsString());
        assertEquals("game/v3", data.get("path").getAsString());
        JsonObject appInfo = data.getAsJsonObject("appInfo");
        assertEquals(activity.getPackageName(), appInfo.get("packageName").getAsString());
        assertEquals("prod", appInfo.get("env").getAsString());
        assertEquals("7", appInfo.get("appVersionCode").getAsString());
        assertEquals("en", appInfo.get("language").getAsString());
    }

    @Test
    public void nativeCocosViewAsksTheGivenSdkUrlForTheGivenGameId() throws Exception {
        SdkStubServer server = SdkStubServer.start();
        try {
            NativeCocosView view = new NativeCocosView(activity, new ProgressBar(activity),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 20), 7, new Bundle(), 100, new String[]{"", "", "", "", ""});
            List<String> answers = Collections.synchronizedList(new ArrayList<>());
            // The "12" passed in must reach the server as lastTimeGameId. The last recorded
            // request is read because the server may have received earlier ones.
            view.setQueryParamsWithData(activity, server.baseUrl(), "12", (err, res) -> answers.add(res));
            runUntil(() -> !answers.isEmpty());
            assertNotNull(answers.get(0));
            JsonObject asked = server.requests().get(server.requests().size() - 1).json();
            assertEquals("12", asked.get("lastTimeGameId").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aDetachedOrDestroyedViewTakesItsListenersOffTheSharedEmitter() throws Exception {
        // After the detach, the total number of listeners must be back to the snapshot's count.
        activity.setContentView(new FrameLayout(activity)); // detaches the CocosView
        assertEquals(count(before), count(rootListeners()));

        // This view is never attached, so only the Core ON_DESTROY event below can take its
        // listeners off again.
        new NativeCocosView(activity, new ProgressBar(activity),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 20), 7, new Bundle(), 100, new String[]{"", "", "", "", ""});
        Core.emitter.emit(Core.ON_DESTROY, activity);
        assertEquals(count(before), count(rootListeners()));
    }

    /**
     * Sums entries over all events. It compares totals, not which listeners are present.
     */
    private static int count(HashMap<String, ArrayList<Emitter.Listener>> listeners) {
        int n = 0;
        for (ArrayList<Emitter.Listener> list : listeners.values()) n += list.size();
        return n;
    }

    /**
     * Holds the wrapper's monitor while walking dispatched. It returns the first BASE.N2J message
     * whose payload contains "uk":"<uk>", parsed as JSON, or null when none has been sent yet,
     * which runUntil polls for.
     */
    private JsonObject answer(String uk) {
        synchronized (script) {
            for (String[] sent : script.dispatched) {
                if ("BASE.N2J".equals(sent[0]) && sent[1].contains("\"uk\":\"" + uk + "\"")) {
                    return JsonParser.parseString(sent[1]).getAsJsonObject();
                }
            }
        }
        return null;
    }
}
