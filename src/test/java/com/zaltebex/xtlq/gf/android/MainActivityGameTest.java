/*
 * Runs MainActivity's start-up against a local SdkStubServer and checks the game start: the
 * package config picks the zip load model, the zip is downloaded and unzipped, and the Egret
 * engine starts on the game's index page. setUp signs the package, points the CDN list, the SDK
 * base URL and the Retrofit client at the server, grants permissions and stores last game id 7.
 * Each test builds MainActivity and completes login through logIn, which sends a modoLogin message
 * through the app's React RNToNative module. It then polls with await until the engine, read
 * reflectively from MainActivity, runs.
 */
package com.zaltebex.xtlq.gf.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldetix.stub.SdkStubServer;
import com.lorriria.driverlibrary.util.BestCDNUtil;
import com.lorriria.sdk.activity.ModoReactLoginActivity;
import com.lorriria.sdk.activity.ModoReactPersonInfoActivity;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.lorriria.sdk.rn.RNToNativeModule;
import com.lorriria.util.SPUtil;
import com.lorriria.view.floatingview.FloatingView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The old flow's game start: the zip model chosen by the config, its zip fetched and unzipped, the Egret engine up. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityGameTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkStubServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<ModoReactLoginActivity> loginPage;

    @Before
    public void setUp() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("00")};
        // Each setting below uses server.baseUrl(), so the server has to be started first.
        server = SdkStubServer.start(0);
        BestCDNUtil.setCDNListFromServer(app, Collections.singletonList(server.baseUrl() + "/"));
        ModoContents.BASE_URL = server.baseUrl() + "/";
        // Called after BASE_URL is changed, so the login HTTP client is rebuilt on the new base.
        ModoLoginHttp.getInstance().reSetRetrofit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        // The stored game id 7 reappears in the engine URL /game/7/index.html.
        SPUtil.getInstance(app).putString("lastTimeGameId", "7");
    }

    @After
    public void tearDown() {
        // The login page listens on the process-wide EventBus; later tests must not hear it.
        if (loginPage != null && EventBus.getDefault().isRegistered(loginPage.get())) {
            EventBus.getDefault().unregister(loginPage.get());
        }
        if (main != null) {
            EventBus.getDefault().unregister(main.get());
            // FloatingView.get() returns a shared object; detaching keeps it from holding this
            // test's activity into the next test.
            FloatingView.get().detach(main.get());
        }
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 20 ms per round for up to 15 s. A timeout does not fail
     * here; the asserts that follow report it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Reads MainActivity's private nativeAndroid field. It is null until the engine is created, so
     * callers check for null before isRunning.
     */
    private EgretNativeAndroid engine() {
        try {
            Field field = MainActivity.class.getDeclaredField("nativeAndroid");
            field.setAccessible(true);
            return (EgretNativeAndroid) field.get(main.get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void logIn() throws InterruptedException {
        Intent[] login = new Intent[1];
        // Each poll takes one started intent off the queue, so intents started before the login
        // page are consumed and dropped.
        await(() -> (login[0] = shadowOf(app).getNextStartedActivity()) != null
                && ModoReactLoginActivity.class.getName().equals(login[0].getComponent().getClassName()));
        // Kept in a field so tearDown can unregister the page from EventBus.
        loginPage = Robolectric.buildActivity(ModoReactLoginActivity.class, login[0]).setup();
        // The page reports through the module of the app's React host, which its screen shows.
        ((RNToNativeModule) ((ReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule("RNToNative"))
                .sendMsg("{\"event\":\"modoLogin\",\"data\":{\"userName\":\"ann\",\"username\":\"ann\",\"token\":\"t-ann\",\"platform\":\"google\"}}");
    }

    /**
     * Uses get(null), so it only works for static fields; the test reads a game URL that
     * MainActivity holds back while its login is still pending.
     */
    private Object parked(String name) throws ReflectiveOperationException {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** The config's load model is "zip": the game comes as /game/pack.zip from the stand-in. */
    private void serveZipModel() throws Exception {
        // Builds in memory a zip with one entry, index.html.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html></html>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        server.override("/game/pack.zip", r -> new SdkStubServer.Response(200, "application/zip", bytes.toByteArray()));
        // Calls the server's built-in handler for the same path directly, rather than through this
        // override, then edits its JSON: appConfig.loadModeIs becomes "zip" and a zipConfig is
        // added.
        server.override("/pack/queryPackageConfig", r -> {
            JsonObject out = JsonParser.parseString(new String(SdkStubServer.HANDLERS
                    .get("/pack/queryPackageConfig").handle(r).body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject data = out.getAsJsonObject("data");
            data.getAsJsonObject("appConfig").addProperty("loadModeIs", "zip");
            JsonObject zipConfig = new JsonObject();
            JsonArray cdnList = new JsonArray();
            // The request's own base URL is used as the single CDN entry, so the zip is fetched
            // from this same server whatever address it runs on.
            cdnList.add(r.baseUrl);
            zipConfig.add("cdnList", cdnList);
            zipConfig.addProperty("path", "/game/pack.zip");
            data.add("zipConfig", zipConfig);
            return SdkStubServer.Response.json(out.toString());
        });
    }

    @Test
    public void zipModelDownloadsAndUnzipsTheGameKeepsItsVersionAndStartsTheEngine() throws Exception {
        serveZipModel();
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        logIn();
        await(() -> engine() != null && engine().isRunning());

        boolean fetched = false;
        for (SdkStubServer.Request r : server.requests()) {
            // Any GET of the zip path counts; |= keeps the flag true once it is seen.
            fetched |= r.path.equals("/game/pack.zip") && r.method.equals("GET");
        }
        assertTrue(fetched);
        String zipUrl = server.baseUrl() + "/game/pack.zip";
        // Both stored versions must equal the full zip URL, server.baseUrl() followed by
        // /game/pack.zip, i.e. the CDN entry joined with the configured path.
        assertEquals(zipUrl, SPUtil.getInstance(app).getString("zipVersion"));
        assertEquals(zipUrl, SPUtil.getInstance(app).getString("unZipVersion"));
        assertTrue(engine().isRunning());
        // The URL is made of the base, game id 7 from setUp, and index.html, the one entry in the
        // zip.
        assertEquals(server.baseUrl() + "/game/7/index.html", engine().getGameUrl());
    }

    @Test
    public void aRelaunchInTheSameProcessWaitsForItsOwnLoginBeforeStartingTheEngine() throws Exception {
        serveZipModel();
        // The launch before this one, in the same process, had logged in.
        Field loggedIn = MainActivity.class.getDeclaredField("finishLoginByApp");
        loggedIn.setAccessible(true);
        // finishLoginByApp is static, so setting it to true makes a fresh MainActivity look like a
        // later launch in a process that had already logged in.
        loggedIn.set(null, true);

        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // Waits until the game URL is parked in the static zipSucGameUrl or the engine runs; the
        // assert below accepts only the first, i.e. no start before this launch's own login.
        await(() -> {
            try {
                return parked("zipSucGameUrl") != null || (engine() != null && engine().isRunning());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // The engine may already exist but must not be running yet.
        assertTrue(engine() == null || !engine().isRunning());

        logIn();
        await(() -> engine() != null && engine().isRunning());
        assertTrue(engine().isRunning());
    }

    @Test
    public void floatingBallClickOpensThePersonalCenter() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        logIn();
        await(() -> engine() != null && engine().isRunning());
        engine().callFromGame("J2N", "{\"event\":\"modoLogin\"}");
        // Runs 300 ms of looper time so work posted after the game's modoLogin call is done before
        // the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Cleared so the next started activity read below can only be the one the click opens.
        shadowOf(app).clearNextStartedActivities();

        FloatingView.get().getView().performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ModoReactPersonInfoActivity.class.getName(), opened.getComponent().getClassName());
    }
}
