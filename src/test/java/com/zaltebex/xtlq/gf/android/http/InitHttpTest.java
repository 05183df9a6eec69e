/*
 * Calls InitHttp.queryPackageConfig against a local SdkStubServer and checks both the parsed
 * answer and the request the server recorded. setUp starts the server and stores its base URL as
 * the only cached CDN host, which is how the query reaches it; tearDown stops the server after
 * each test. query() waits until one of the two callbacks fires or ten seconds pass. The failure
 * tests either make the endpoint answer 500 or remove the cached CDN list.
 */
package com.zaltebex.xtlq.gf.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.jaldetix.stub.SdkStubServer;
import com.lorriria.driverlibrary.bean.newbean.QueryPackageBean;
import com.lorriria.driverlibrary.util.BestCDNUtil;
import com.lorriria.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The old flow's package-config query (pack/queryPackageConfig). The app is pointed at the
 * loopback stand-in server through the CDN list it keeps from earlier answers.
 */
@RunWith(RobolectricTestRunner.class)
public class InitHttpTest {

    private SdkStubServer server;
    private Context context;
    /**
     * JUnit creates a new instance for each test method, so these fields start out null and the
     * wait loop never sees an earlier test's result.
     */
    private String success;
    private String failure;

    @Before
    public void setUp() throws Exception {
        server = SdkStubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // The URL comes from server.baseUrl() rather than a fixed address, so it matches whatever
        // port the server actually opened.
        BestCDNUtil.setCDNListFromServer(context, Collections.singletonList(server.baseUrl() + "/"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void query() throws Exception {
        InitHttp.queryPackageConfig(context, "en", "dev-1", "7", "ja", "s0", new BaseHttp.RequestCallback() {
            @Override
            public void success(String message) {
                success = message;
            }

            @Override
            public void fail(String message) {
                failure = message;
            }
        });
        // If the deadline passes, both fields stay null and the test's later assertNotNull fails.
        long end = System.currentTimeMillis() + 10000;
        while (success == null && failure == null && System.currentTimeMillis() < end) {
            // idle() runs everything queued on the main looper, which delivers callbacks posted
            // there; the 20 ms sleep gives the request time to finish between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void configQueryGetsThePackageConfigForThisDeviceAndGame() throws Exception {
        query();

        assertNotNull(success);
        QueryPackageBean bean = new Gson().fromJson(success, QueryPackageBean.class);
        assertEquals("success", bean.getStatus());
        assertEquals(Integer.valueOf(7), bean.getData().getGameConfig().getGameId());
        assertEquals("html", bean.getData().getAppConfig().getLoadModeIs());
        // Only one query is made, so the first recorded request is that query.
        SdkStubServer.Request request = server.requests().get(0);
        assertEquals("/pack/queryPackageConfig", request.path);
        // query() does not pass a version, so this value must come from InitHttp itself.
        assertEquals("2009002", request.json().get("version").getAsString());
        assertEquals("dev-1", request.json().get("deviceId").getAsString());
        assertEquals("ja", request.json().get("userLanguage").getAsString());
    }

    @Test
    public void serverErrorTakesTheFailurePath() throws Exception {
        server.override("/pack/queryPackageConfig", request -> SdkStubServer.Response.status(500));

        query();

        assertNotNull(failure);
        assertTrue(success == null);
    }

    @Test
    public void firstStartWithNoCachedListTriesTheBundledHosts() throws Exception {
        // commit() writes the removal synchronously, so it is in place before the query reads the
        // list.
        SPUtil.getInstance(context).prefs().edit().remove(BestCDNUtil.KEY_CDN_LIST).commit();

        query();

        assertNotNull(failure);
        // The empty request log shows that the stub server was never contacted; the failure comes
        // from the other hosts that were tried.
        assertTrue(server.requests().isEmpty());
    }
}
