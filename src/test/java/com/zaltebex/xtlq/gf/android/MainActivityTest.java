/*
 * Checks MainActivity's start chain against a local SdkStubServer: the package config request, the
 * launch of ModoReactLoginActivity, the token exchange after login, and the dialog shown when the
 * config answer fails. setUp points the CDN list, the SDK base URL and the Retrofit client at the
 * server, grants permissions and stores last game id 7. The tests poll with await and then inspect
 * the requests the server recorded. tearDown unregisters MainActivity from the process-wide
 * EventBus.
 */
package com.zaltebex.xtlq.gf.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Message;

import com.jaldetix.stub.SdkStubServer;
import com.lorriria.driverlibrary.util.BestCDNUtil;
import com.lorriria.sdk.activity.ModoReactLoginActivity;
import com.lorriria.sdk.contents.ModoContents;
import com.lorriria.sdk.http.ModoLoginHttp;
import com.lorriria.util.SPUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The old flow's start chain against the loopback stand-in server (reached through the CDN list
 * and SDK base URL the app keeps): config query, React login page, token exchange, game start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkStubServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // An installed app is signed; Robolectric's package has no certificate until given one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("00")};
        // Each setting below uses server.baseUrl(), so the server must be up first.
        server = SdkStubServer.start(0);
        BestCDNUtil.setCDNListFromServer(app, Collections.singletonList(server.baseUrl() + "/"));
        ModoContents.BASE_URL = server.baseUrl() + "/";
        // Called after BASE_URL changes, so the login client is built on the new base.
        ModoLoginHttp.getInstance().reSetRetrofit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        SPUtil.getInstance(app).putString("lastTimeGameId", "7");
    }

    @After
    public void tearDown() {
        if (main != null) {
            EventBus.getDefault().unregister(main.get());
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
     * True when any recorded request has exactly this path.
     */
    private boolean asked(String path) {
        for (SdkStubServer.Request r : server.requests()) {
            if (r.path.equals(path)) return true;
        }
        return false;
    }

    @Test
    public void startChainQueriesTheConfigOpensTheLoginPageAndExchangesTheToken() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();

        Intent[] login = new Intent[1];
        // Each poll consumes one started intent, so intents started before the login page are
        // dropped.
        await(() -> (login[0] = shadowOf(app).getNextStartedActivity()) != null
                && ModoReactLoginActivity.class.getName().equals(login[0].getComponent().getClassName()));
        // The config must already have been asked for by the time the login page is started.
        assertTrue(asked("/pack/queryPackageConfig"));
        assertNotNull(login[0]);

        // The page is built from the captured intent before the message is posted.
        ActivityController<ModoReactLoginActivity> page = Robolectric.buildActivity(ModoReactLoginActivity.class, login[0]).setup();
        Message message = Message.obtain();
        message.what = 17;
        // The payload's token "t-ann" must come back as the token header of the exchange request.
        message.obj = "{\"event\":\"modoLogin\",\"data\":{\"userName\":\"ann\",\"username\":\"ann\",\"token\":\"t-ann\",\"platform\":\"google\"}}";
        EventBus.getDefault().post(message);

        await(() -> asked("/account/login/byAppId"));
        SdkStubServer.Request exchange = null;
        // If the exchange path was requested more than once, the last request is the one checked.
        for (SdkStubServer.Request r : server.requests()) {
            if (r.path.equals("/account/login/byAppId")) exchange = r;
        }
        assertNotNull(exchange);
        assertEquals("t-ann", exchange.headers.get("token"));
        page.destroy();
    }

    @Test
    public void maintenanceAnswerShowsTheMaintenanceNotice() throws Exception {
        // Replaces the config answer with a fail status, code "20000" and msg "maintenance" for
        // this test only.
        server.override("/pack/queryPackageConfig",
                r -> SdkStubServer.Response.json("{\"status\":\"fail\",\"code\":\"20000\",\"msg\":\"maintenance\"}"));

        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();

        // Waits for any dialog to appear, then requires it to be showing.
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
