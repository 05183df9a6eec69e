/*
 * Calls the im.jg plugin through PluginJs. ZIM.setTestToken sets the token that login accepts, and
 * any earlier instance is destroyed before each test. The first test walks through init, login,
 * sending and cancelling an invitation, answering an incoming invitation once, token renewal and
 * logout. The second test checks the error codes returned before init and for a token that does
 * not match.
 */
package com.lorriria.nt.ability.plugin.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.login.PluginJs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.zego.zim.ZIM;

@RunWith(RobolectricTestRunner.class)
public class ZegoImTest {
    private PluginJs js;

    @Before
    public void setUp() {
        js = PluginJs.up();
        ZIM.setTestToken("tok-1");
        // Destroying first clears state left by an earlier test, so a call before init really
        // finds nothing set up.
        js.request("im.jg.destroy", "{}");
    }

    private JsonObject call(String api, String data) {
        return PluginJs.data(js.request("im.jg." + api, data));
    }

    @Test
    public void initLoginInviteAndAnswerAnIncomingInvitation() {
        assertEquals(1, call("init", "{\"appID\":\"123456\",\"appSign\":\"sign\"}").get("status").getAsInt());
        // The appID string from JS is stored as a long in the ZIM config.
        assertEquals(123456L, ZIM.getInstance().config.appID);
        assertEquals(1, call("login", "{\"userID\":\"u1\",\"userName\":\"Ann\",\"token\":\"tok-1\"}").get("status").getAsInt());

        JsonObject sent = call("sendInvitation", "{\"inviteeUserID\":\"u2\",\"data\":\"{}\"}");
        assertEquals(1, sent.get("status").getAsInt());
        // The callID returned by sendInvitation is what cancelInvitation needs.
        assertEquals(1, call("cancelInvitation", "{\"callID\":\"" + sent.get("callID").getAsString() + "\",\"inviteeUserID\":\"u2\"}").get("status").getAsInt());

        // Triggers the incoming path on ZIM directly. The plugin passes it on to JS as an
        // onCallInvitationReceived notify.
        ZIM.getInstance().receiveCallInvitation("call-x", "u3", "{\"room\":7}");
        JsonObject received = js.notifies("onCallInvitationReceived").get(0).getAsJsonObject("data");
        assertEquals("u3", received.get("inviterUserID").getAsString());
        assertEquals(1, call("acceptInvitation", "{\"callID\":\"call-x\"}").get("status").getAsInt());
        // The invitation was already accepted, so rejecting it now returns status 0.
        assertEquals(0, call("rejectInvitation", "{\"callID\":\"call-x\"}").get("status").getAsInt());

        assertEquals(1, call("renewToken", "{\"token\":\"tok-2\"}").get("status").getAsInt());
        assertEquals(1, call("logout", "{}").get("status").getAsInt());
        assertFalse(js.notifies("onConnectionStateChanged").isEmpty());
    }

    @Test
    public void callsBeforeInitAndAWrongTokenFail() {
        JsonObject notInited = call("sendInvitation", "{\"inviteeUserID\":\"u2\"}");
        assertEquals(0, notInited.get("status").getAsInt());
        // A call made before init returns status 0 with error code -111.
        assertEquals(-111, notInited.get("errorCode").getAsInt());

        call("init", "{\"appID\":\"1\",\"appSign\":\"s\"}");
        JsonObject login = call("login", "{\"userID\":\"u1\",\"token\":\"wrong\"}");
        assertEquals(0, login.get("status").getAsInt());
        // A login token other than the one set by setTestToken gives status 0 and error code 4.
        assertEquals(4, login.get("errorCode").getAsInt());
    }
}
