/*
 * Runs the twitter login through to its token exchange and user request against a local
 * SdkStubServer. setUp starts the server and publishes its port in the sdkstub.port property,
 * which tearDown clears before stopping it. loginUntilRedirect sends the login, reads the state
 * from the authorize page the adapter opened, checks that the callback URI resolves to
 * NewFlowActivity as singleTask, and delivers it through Core.onNewIntent; each test then awaits
 * the returned key.
 */
package com.lorriria.nt.ability.plugin.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.jaldetix.newflow.NewFlowActivity;
import com.jaldetix.stub.SdkStubServer;
import com.lorriria.core.Core;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * Twitter's OAuth 2.0 login end to end: the redirect reaches the adapter through the new-intent
 * path, and the token exchange and user request go to the loopback stand-in server, where the test
 * run's https handler (surefire's java.protocol.handler.pkgs setting) sends api.x.com.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterLoginTest {
    private PluginJs js;
    private SdkStubServer server;

    @Before
    public void setUp() throws Exception {
        js = PluginJs.up();
        // Port 0 lets the system pick a free port, which is read back from server.port().
        server = SdkStubServer.start(0);
        System.setProperty("sdkstub.port", String.valueOf(server.port()));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("sdkstub.port");
        server.stop();
    }

    private String loginUntilRedirect(String query) {
        String key = js.send("login.twitter.login", "{}");
        PluginJs.idle();
        String state = shadowOf(js.activity).getNextStartedActivity().getData().getQueryParameter("state");
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("jaldetix://twitter/callback?" + query + "&state=" + state));
        // The browser's redirect reaches the running NewFlowActivity (singleTask), whose onNewIntent hands it to Core.
        ActivityInfo target = js.activity.getPackageManager().resolveActivity(redirect, 0).activityInfo;
        // Joining class name and launch mode into one string checks both in a single assertion.
        assertEquals(NewFlowActivity.class.getName() + " " + ActivityInfo.LAUNCH_SINGLE_TASK, target.name + " " + target.launchMode);
        Core.onNewIntent(js.activity, redirect);
        return key;
    }

    @Test
    public void theRedirectCodeIsExchangedAndTheUserAnswered() {
        // Every expected value ends in the redirect's code "abc", tying the answer to that
        // exchange.
        JsonObject user = PluginJs.data(js.await(loginUntilRedirect("code=abc"))).getAsJsonObject("data");
        assertEquals("tw-abc", user.get("userId").getAsString());
        assertEquals("user_abc", user.get("nickname").getAsString());
        assertEquals("at-abc", user.get("accessToken").getAsString());
        assertEquals("rt-abc", user.get("refreshToken").getAsString());
        // The first recorded request must carry a form-encoded body.
        assertEquals("application/x-www-form-urlencoded", server.requests().get(0).headers.get("content-type"));
    }

    @Test
    public void aRejectedExchangeFailsWithTheServersDescription() {
        // Only the token path is overridden with a 400; its error_description comes back as errMsg
        // with the twitter_login_error code.
        server.override("/2/oauth2/token", request -> new SdkStubServer.Response(400, "application/json",
                "{\"error\":\"invalid_grant\",\"error_description\":\"code expired\"}".getBytes(StandardCharsets.UTF_8)));
        JsonObject response = js.await(loginUntilRedirect("code=old"));
        assertEquals("twitter_login_error", PluginJs.code(response));
        assertEquals("code expired", response.getAsJsonObject("err").getAsJsonObject("arg").get("errMsg").getAsString());
    }
}
