/*
 * Sends secure.yidun requests through PluginJs and checks what reached HTProtect's static fields
 * and the answers' status or errMsg. setUp clears config and roleInfo before up(), so a value set
 * by another test cannot pass an assertion here.
 */
package com.lorriria.nt.ability.plugin.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.login.PluginJs;
import com.netease.htprotect.HTProtect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YidunSecureTest {
    private PluginJs js;

    @Before
    public void setUp() {
        HTProtect.config = null;
        HTProtect.roleInfo = null;
        js = PluginJs.up();
    }

    @Test
    public void initHtpThenSetRoleInfoReachTheSdkWithTheBuiltValues() {
        // extraData is a list of objects; its zone entry ends up in the config's extraData map.
        JsonObject init = js.request("secure.yidun.initHTP",
                "{\"productId\":\"P1\",\"serverType\":2,\"gameKey\":\"GK\",\"channel\":\"CH\",\"extraData\":[{\"zone\":\"asia\"}]}");
        assertEquals(1, PluginJs.data(init).get("status").getAsInt());
        assertEquals("P1", HTProtect.productId);
        assertEquals(2, HTProtect.config.serverType);
        assertEquals("GK", HTProtect.config.gameKey);
        assertEquals("CH", HTProtect.config.channel);
        assertEquals("asia", HTProtect.config.extraData.get("zone"));

        JsonObject role = js.request("secure.yidun.setRoleInfo",
                "{\"businessId\":\"B1\",\"roleId\":\"r1\",\"roleName\":\"n\",\"serverId\":7,\"gameVersion\":\"1.2\",\"assetVersion\":\"9\"}");
        assertEquals(1, PluginJs.data(role).get("status").getAsInt());
        // roleInfo holds the setRoleInfo arguments in order: index 5 is serverId as a number, and
        // index 6 is JSON text containing GameVersion.
        assertEquals(7, HTProtect.roleInfo[5]);
        assertTrue(((String) HTProtect.roleInfo[6]).contains("\"GameVersion\":\"1.2\""));
    }

    @Test
    public void setRoleInfoMapsTheSdkErrors() {
        JsonObject beforeInit = js.request("secure.yidun.setRoleInfo", "{\"businessId\":\"B1\"}");
        // Before initHTP the error code is "0" and errMsg is uninitialized.
        assertEquals("0", PluginJs.code(beforeInit));
        assertEquals("uninitialized", beforeInit.getAsJsonObject("err").getAsJsonObject("arg").get("errMsg").getAsString());

        js.request("secure.yidun.initHTP", "{\"productId\":\"P1\"}");
        // After init, a body without businessId is refused with "businessId is illegal".
        JsonObject noBusiness = js.request("secure.yidun.setRoleInfo", "{}");
        assertEquals("businessId is illegal", noBusiness.getAsJsonObject("err").getAsJsonObject("arg").get("errMsg").getAsString());
    }
}
