/*
 * Drives the native side of the game bridge: each test sends a JSON message on the engine's J2N
 * channel. It then checks the arguments the JConnectN callback received, the reply sent back on
 * N2J, the stored preference or the activity started. setUp wires a JConnectN to the engine and
 * swaps its callback for a recording proxy. lastReply reads the most recent message the engine
 * sent to the game.
 */
package com.lorriria.driverlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.driverlibrary.view.MainView;
import com.lorriria.util.SPUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Egret bridge: what the game sends on "J2N" reaches the callback or is answered on "N2J". */
@RunWith(RobolectricTestRunner.class)
public class JConnectNTest {

    private Activity activity;
    private EgretNativeAndroid engine;
    private final Map<String, Object[]> calls = new HashMap<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        JConnectN connectN = new JConnectN(activity, new MainView(activity));
        engine = new EgretNativeAndroid(activity);
        connectN.setExternalInterface(engine);
        // Every method of the callback interface lands in this proxy, which returns null. A later
        // call with the same method name overwrites the arguments kept for an earlier one.
        connectN.setJCNCallback((JConnectN.JConnectNCallback) Proxy.newProxyInstance(
                JConnectN.JConnectNCallback.class.getClassLoader(),
                new Class<?>[]{JConnectN.JConnectNCallback.class},
                (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    return null;
                }));
    }

    private JsonObject lastReply() {
        List<String> sent = engine.sentToGame;
        String last = sent.get(sent.size() - 1);
        // Replies are framed as channel name, colon, JSON. The four characters of "N2J:" are cut
        // before parsing, so "N2J:{...}" becomes "{...}".
        assertTrue(last.startsWith("N2J:"));
        return JsonParser.parseString(last.substring(4)).getAsJsonObject();
    }

    @Test
    public void payEventHandsTheOrderFieldsToTheCallbackInOrder() {
        engine.callFromGame("J2N", "{\"event\":\"modoPay\",\"data\":{\"cp_order_id\":\"cp-1\",\"openid\":\"o-1\","
                + "\"appid\":\"app\",\"order_name\":\"gems\",\"order_amount\":\"6.99\",\"currency\":\"USD\","
                + "\"notify_url\":\"n\",\"signature\":\"s\",\"timestamp\":\"170\",\"product_id\":\"sku.gems\"}}");

        // The pay callback takes the order fields by position: cp_order_id at 1, order_amount at
        // 5, currency at 6 and product_id at 10. Each is passed on as the string the game sent.
        Object[] args = calls.get("pay");
        assertNotNull(args);
        assertEquals("cp-1", args[1]);
        assertEquals("6.99", args[5]);
        assertEquals("USD", args[6]);
        assertEquals("sku.gems", args[10]);
    }

    @Test
    public void unknownEventIsAnsweredWithItsError() {
        // An event with no handler is answered, not dropped: the reply echoes the event name, and
        // its err text ends with that name.
        engine.callFromGame("J2N", "{\"event\":\"noSuchEvent\"}");

        JsonObject reply = lastReply();
        assertEquals("noSuchEvent", reply.get("event").getAsString());
        assertEquals("调用方法不存在，方法名：noSuchEvent", reply.get("err").getAsString());
    }

    @Test
    public void gameAreaIsKeptForTheNextConfigQueryAndConfirmed() {
        engine.callFromGame("J2N", "{\"event\":\"modoSetGameArea\",\"data\":{\"area\":\"3\"}}");

        // The area is kept in shared preferences under AREA_CACHE. The confirmation carries status
        // as the string "1", not a number.
        assertEquals("3", SPUtil.getInstance(activity).getString("AREA_CACHE"));
        assertEquals("1", lastReply().getAsJsonObject("data").get("status").getAsString());
    }

    @Test
    public void emptyGameAreaClearsTheKeptAreaWithoutAnswer() {
        SPUtil.getInstance(activity).putString("AREA_CACHE", "3");
        // The count of sent messages is taken before the call, so the test can prove that the
        // empty-data case sends no reply.
        int before = engine.sentToGame.size();

        // Here data is an empty string rather than an object, and that clears the kept area to
        // empty.
        engine.callFromGame("J2N", "{\"event\":\"modoSetGameArea\",\"data\":\"\"}");

        assertEquals("", SPUtil.getInstance(activity).getString("AREA_CACHE"));
        assertEquals(before, engine.sentToGame.size());
    }

    @Test
    public void roleLoginPassesTheRoleToTheCallback() {
        engine.callFromGame("J2N", "{\"event\":\"modoRoleLogin\",\"data\":{\"roleId\":42,\"roleName\":\"Ann\","
                + "\"roleServer\":\"s1\",\"roleLevel\":7,\"serverId\":3,\"vipLevel\":\"2\"}}");

        Object[] args = calls.get("roleLogin");
        // JSON integers reach roleLogin as long values (42L, 7L). vipLevel, sent as a string,
        // stays a string at index 10.
        assertEquals(42L, args[0]);
        assertEquals("Ann", args[1]);
        assertEquals(7L, args[3]);
        assertEquals("2", args[10]);
    }

    @Test
    public void openUrlOpensTheInAppPageOrTheBrowser() {
        // isExternal false opens the in-app web view activity. isExternal true hands the URL to an
        // ACTION_VIEW intent instead.
        engine.callFromGame("J2N", "{\"event\":\"openUrl\",\"data\":{\"url\":\"https://a\",\"isExternal\":false}}");
        android.content.Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.lorriria.driverlibrary.activity.ZalteBexWebviewActivity.class.getName(), page.getComponent().getClassName());

        engine.callFromGame("J2N", "{\"event\":\"openUrl\",\"data\":{\"url\":\"https://b\",\"isExternal\":true}}");
        android.content.Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://b", browser.getDataString());
    }

    @Test
    public void loadingProgressReachesTheCallback() {
        engine.callFromGame("J2N", "{\"event\":\"runProgress\",\"data\":{\"total\":10,\"cur\":4,\"proText\":\"p\",\"tipText\":\"t\"}}");

        Object[] args = calls.get("runProgress");
        // Unlike the role fields, total and cur arrive as int values.
        assertEquals(10, args[0]);
        assertEquals(4, args[1]);
    }
}
