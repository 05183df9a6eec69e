/*
 * Drives NewFlowActivity under Robolectric against a local SdkStubServer and checks what the
 * launcher asks for, mounts and forwards. One server serves the whole class. Each test clears the
 * shared preferences and the server overrides, and records every JS emit into toJs. Each test also
 * destroys its activity afterwards. Tests start the activity with start and pump the main looper
 * with runUntil until the React instance manager has attached a root view or built a context. They
 * then read the last request the server recorded, or the app properties given to the root view.
 * Lifecycle calls, Core emitter events and bridge messages all pass through the same
 * MainApplication host.
 */
package com.jaldetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldetix.newflow.NewFlowActivity;
import com.jaldetix.stub.SdkStubServer;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.rn.module.base.BridgeModule;
import com.lorriria.util.SPUtil;
import com.lorriria.view.LoadingView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The launcher start: MainApplication, NewFlowActivity, RootView, FlowGame against the SDK stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewFlowActivityTest {

    /**
     * Static so that one server is started before all tests and stopped after them; answers for a
     * single test come from overrides, which setUp clears.
     */
    private static SdkStubServer server;
    /**
     * Set by start and used by tearDown. A test that starts twice overwrites it, so that test must
     * destroy its first activity itself.
     */
    private ActivityController<NewFlowActivity> controller;
    /**
     * Each emit is captured as an "event payload" string by the listener set in setUp; JUnit
     * builds a new instance per test, so the list starts empty each time.
     */
    private final List<String> toJs = new ArrayList<>();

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
        // An installed app is signed; Robolectric's package has no certificate until given one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("00")};
        // Plugins and SPUtil are process-wide and keep the preferences of the first test's app:
        // start every test from empty ones.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).prefs().edit().clear().commit();
        // Without this, an override left by an earlier test would change this test's config
        // answer.
        server.clearOverrides();
        // Only emit calls are kept, joined as args[0], a space, then args[1]; tests match on that
        // form, as in "hardwareBackPress null" or the "PLUGIN.N2J " prefix.
        ReactContext.setJsCallListener((context, module, method, args) -> {
            if ("emit".equals(method)) toJs.add(args[0] + " " + args[1]);
        });
    }

    @After
    public void tearDown() {
        // The listener is process-wide, so it is removed to keep later tests' emits out of this
        // instance's list.
        ReactContext.setJsCallListener(null);
        // Pause, stop and destroy run in lifecycle order so the activity lets go of the shared
        // React host before the next test starts another.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * setup() runs create, start and resume, so the activity is resumed on return, but the config
     * query and the React start still finish later, which is why callers follow with runUntil.
     */
    private NewFlowActivity start(Intent intent) {
        controller = Robolectric.buildActivity(NewFlowActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Alternates 50 ms of main-looper time with 20 ms of real sleep so that work on other threads
     * can progress between checks. After 8 seconds it stops without failing and leaves the
     * caller's assertions to report the miss. For example, a condition that turns true on the
     * third check costs about 100 ms of looper time and 40 ms of sleep. The final idle runs
     * whatever was posted last.
     */
    private static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looked up on every call instead of cached, because the host can be replaced after
     * ON_UPDATE_BUNDLE.
     */
    private static ReactInstanceManager manager() {
        return MainApplication.getInstance().getReactNativeHost().getReactInstanceManager();
    }

    /**
     * Depth-first search that returns the first ProgressBar in child order, or null if the tree
     * holds none.
     */
    private static ProgressBar findProgress(View view) {
        if (view instanceof ProgressBar) return (ProgressBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar found = findProgress(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void coldStartShowsLoadingQueriesConfigAndMountsReactRoot() {
        // gameId "7" must come back both as lastTimeGameId in the request and as gameId in the
        // root view's props.
        NewFlowActivity activity = start(new Intent().putExtra("gameId", "7").putExtra("showSplash", false));
        View loading = activity.getWindow().getDecorView().findViewWithTag("loading");
        assertTrue(loading instanceof LoadingView);
        assertEquals(View.VISIBLE, loading.getVisibility());

        // An attached root view means the config answer has arrived and React has started with it.
        runUntil(() -> manager().getAttachedRootViews().size() > 0);

        // The newest recorded request is taken as the config query.
        JsonObject asked = server.requests().get(server.requests().size() - 1).json();
        assertEquals("7", asked.get("lastTimeGameId").getAsString());
        assertEquals(activity.getPackageName(), asked.get("packageName").getAsString());
        ReactRootView root = manager().getAttachedRootViews().get(0);
        assertEquals("jaldetix", root.getJSModuleName());
        Bundle props = root.getAppProperties();
        assertEquals("7", props.getString("gameId"));
        // The res prop carries the server's answer as a JSON string, so it is parsed to reach
        // data.gameConfig.gameId.
        JsonObject res = JsonParser.parseString(props.getString("res")).getAsJsonObject();
        assertEquals(7, res.getAsJsonObject("data").getAsJsonObject("gameConfig").get("gameId").getAsInt());
        // The session0 sent to the server must be the one passed to React, which ties the request
        // and the props together.
        assertEquals(asked.get("session0").getAsString(), props.getString("session0"));
        // A value of at least 10 shows that the loading view's bar has advanced by the time React
        // mounts.
        assertTrue(findProgress(loading).getProgress() >= 10);
    }

    @Test
    public void storedAreaAndLanguageAreAskedForWhenNoExtraGivesThem() {
        // With no gameId extra, the stored area and language are expected to fill lastTimeGameId
        // and userLanguage in the query.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).putString("storage_zalteBexArea", "12");
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).putString("storage_userLanguage", "ja");
        start(new Intent().putExtra("showSplash", false));
        runUntil(() -> manager().getAttachedRootViews().size() > 0);
        JsonObject asked = server.requests().get(server.requests().size() - 1).json();
        assertEquals("12", asked.get("lastTimeGameId").getAsString());
        assertEquals("ja", asked.get("userLanguage").getAsString());
    }

    @Test
    public void nextStartPollsTheApiPathTheLastAnswerGave() {
        // Wraps the default handler: its answer is parsed again and data.initConfig.path is
        // rewritten before being returned.
        server.override("/pack/queryPackageConfig", request -> {
            JsonObject answer = JsonParser.parseString(new String(
                    SdkStubServer.HANDLERS.get("/pack/queryPackageConfig").handle(request).body, "UTF-8")).getAsJsonObject();
            answer.getAsJsonObject("data").getAsJsonObject("initConfig").addProperty("path", "/v2/queryPackageConfig");
            return SdkStubServer.Response.json(answer.toString());
        });
        // The new path is served by the default handler, so the second start still gets a normal
        // answer.
        server.override("/v2/queryPackageConfig", SdkStubServer.HANDLERS.get("/pack/queryPackageConfig"));
        start(new Intent().putExtra("showSplash", false));
        runUntil(() -> manager().getAttachedRootViews().size() > 0);
        // The first activity is destroyed here because the next start overwrites controller, which
        // tearDown would otherwise use.
        controller.pause().stop().destroy();
        // Marks where the second launch's requests begin, so requests().get(asked) is that
        // launch's first request.
        int asked = server.requests().size();

        start(new Intent().putExtra("showSplash", false));
        runUntil(() -> server.requests().size() > asked);
        // The path from the first answer is kept across launches and used for the next query.
        assertEquals("/v2/queryPackageConfig", server.requests().get(asked).path);
    }

    @Test
    public void refusedConfigStartsReactWithDataError() {
        // A well-formed body with status fail, which React must still get, with err set to "Data
        // error".
        server.override("/pack/queryPackageConfig", request -> SdkStubServer.Response.json("{\"status\":\"fail\",\"msg\":\"no package\"}"));
        start(new Intent().putExtra("showSplash", false));
        runUntil(() -> manager().getAttachedRootViews().size() > 0);
        assertEquals("Data error", manager().getAttachedRootViews().get(0).getAppProperties().getString("err"));
    }

    @Test
    public void failedQueryShowsTheErrorAndStartsReactWithIt() {
        // An HTTP 500 instead of a refusal body: a toast starting "que error" is expected, err is
        // set, and res is absent.
        server.override("/pack/queryPackageConfig", request -> SdkStubServer.Response.status(500));
        start(new Intent().putExtra("showSplash", false));
        runUntil(() -> manager().getAttachedRootViews().size() > 0);

        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("que error"));
        Bundle props = manager().getAttachedRootViews().get(0).getAppProperties();
        assertNotNull(props.getString("err"));
        assertTrue(props.getString("res") == null);
    }

    @Test
    public void lifecycleReachesCoreAndTheReactHost() {
        NewFlowActivity activity = start(new Intent().putExtra("showSplash", false));
        runUntil(() -> manager().getAttachedRootViews().size() > 0);
        List<Object> newIntents = new ArrayList<>();
        // Registered after the mount so that only the newIntent call below can add an entry.
        Core.emitter.on(Core.ON_NEW_INTENT, new Emitter.Listener<Object>() {
            @Override
            public void onEvent(String event, Object data, Emitter emitter) {
                newIntents.add(data);
            }
        });

        controller.pause();
        // The activity's pause reaches the React host as BEFORE_RESUME.
        assertEquals(LifecycleState.BEFORE_RESUME, manager().getLifecycleState());
        controller.resume();
        // Resume is awaited through runUntil before the state is asserted.
        runUntil(() -> manager().getLifecycleState() == LifecycleState.RESUMED);
        assertEquals(LifecycleState.RESUMED, manager().getLifecycleState());

        // A back press is forwarded to JS as a hardwareBackPress emit with a null payload.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(toJs.contains("hardwareBackPress null"));

        controller.newIntent(new Intent().putExtra("from", "push"));
        // One new intent must give exactly one ON_NEW_INTENT event.
        assertEquals(1, newIntents.size());
    }

    @Test
    public void updateBundleMakesTheNextHostNew() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactNativeHost first = app.getReactNativeHost();
        // Repeated calls return the same host until ON_UPDATE_BUNDLE is emitted; after that a new
        // host is built, and repeated calls return that one.
        assertSame(first, app.getReactNativeHost());
        Core.emitter.emit(Core.ON_UPDATE_BUNDLE, null);
        ReactNativeHost second = app.getReactNativeHost();
        assertNotSame(first, second);
        assertSame(second, app.getReactNativeHost());
    }

    @Test
    public void restartRelaunchesTheLauncherOnceAndTheNextRestartOnlyFromTheNewView() {
        // A bridge request for game.egret.restart whose data carries gameId "7".
        String restart = "{\"type\":\"request\",\"event\":\"game.egret.restart\",\"uk\":\"r\",\"data\":{\"gameId\":\"7\"}}";
        Intent intent = new Intent().putExtra("showSplash", false);
        // The second pass starts from the intent the first restart produced, so the relaunched
        // activity must handle a restart as well.
        for (int launch = 0; launch < 2; launch++) {
            NewFlowActivity activity = start(intent);
            runUntil(() -> manager().getCurrentReactContext() != null);
            // Clears earlier starts so that only the relaunch caused by this restart is counted.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // Sent on the PLUGIN.J2N channel of BridgeModule.
            manager().getCurrentReactContext().getNativeModule(BridgeModule.class).send("PLUGIN.J2N", restart);
            runUntil(activity::isFinishing);

            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Exactly one activity must be started for each restart.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(NewFlowActivity.class.getName(), intent.getComponent().getClassName());
            // The gameId from the restart's data is carried into the relaunch intent.
            assertEquals("7", intent.getStringExtra("gameId"));
        }
    }

    @Test
    public void jsStorageRequestThroughChannelRnComesBack() {
        start(new Intent().putExtra("showSplash", false));
        runUntil(() -> manager().getCurrentReactContext() != null);
        BridgeModule bridge = manager().getCurrentReactContext().getNativeModule(BridgeModule.class);

        // setItem then getItem, with uk values 1 and 2; the reply is picked out by its uk.
        bridge.send("PLUGIN.J2N", "{\"type\":\"request\",\"event\":\"storage.default.setItem\",\"uk\":\"1\",\"data\":{\"key\":\"nick\",\"value\":\"Ann\"}}");
        bridge.send("PLUGIN.J2N", "{\"type\":\"request\",\"event\":\"storage.default.getItem\",\"uk\":\"2\",\"data\":{\"key\":\"nick\"}}");
        runUntil(() -> toJs.stream().anyMatch(s -> s.contains("\"uk\":\"2\"")));

        String reply = toJs.stream().filter(s -> s.contains("\"uk\":\"2\"")).findFirst().orElse("");
        // The reply is an emit named PLUGIN.N2J whose payload is the JSON that follows the prefix.
        assertTrue(reply, reply.startsWith("PLUGIN.N2J "));
        JsonObject body = JsonParser.parseString(reply.substring("PLUGIN.N2J ".length())).getAsJsonObject();
        assertEquals("response", body.get("type").getAsString());
        // The stored value comes back nested under data.data.value.
        assertEquals("Ann", body.getAsJsonObject("data").getAsJsonObject("data").get("value").getAsString());
    }
}
