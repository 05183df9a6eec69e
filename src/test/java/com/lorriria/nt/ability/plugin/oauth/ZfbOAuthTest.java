/*
 * Sends simpleOAuth requests through PluginJs and checks that the answer follows the auth code
 * OpenAuthTask is set to return. With no code set the answer code is "4001"; with one set it is
 * "9000" and data carries the auth code unchanged.
 */
package com.lorriria.nt.ability.plugin.oauth;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.OpenAuthTask;
import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.login.PluginJs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZfbOAuthTest {
    @Test
    public void simpleOAuthAnswersAlipaysResultAndAuthCode() {
        PluginJs js = PluginJs.up();
        // Clearing the test auth code first makes the first request fail even if an earlier test
        // left a code behind.
        OpenAuthTask.setTestAuthCode(null);
        JsonObject none = PluginJs.data(js.request("oauth.zhifubao.simpleOAuth", "{\"url\":\"https://auth.example/p\"}"));
        assertEquals("4001", none.get("code").getAsString());

        OpenAuthTask.setTestAuthCode("AC-42");
        JsonObject ok = PluginJs.data(js.request("oauth.zhifubao.simpleOAuth", "{\"url\":\"https://auth.example/p\"}"));
        assertEquals("9000", ok.get("code").getAsString());
        assertEquals("AC-42", ok.get("data").getAsString());
    }
}
