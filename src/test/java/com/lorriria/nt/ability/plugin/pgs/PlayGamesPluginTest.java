/*
 * Checks the Play Games plugin through requests routed as pgs.google.<api>, each answered as a
 * JSON object that is read with PluginJs.data or PluginJs.code. Each test begins signed out, with
 * two achievements defined in the PlayGames class's static state: ach_first, which is standard,
 * and ach_ten, which is incremental. Tests that need a player sign one in first. The tests cover
 * achievement unlock, increment and status, auth status, typed game-stat recording, and a purchase
 * query when nothing has been paid.
 */
package com.lorriria.nt.ability.plugin.pgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.login.PluginJs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesPluginTest {
    private PluginJs js;

    @Before
    public void setUp() {
        js = PluginJs.up();
        // PlayGames keeps the signed-in player, recorded events and achievements statically, so
        // each is reset here before every test.
        PlayGames.setSignedInPlayer(null, null);
        PlayGames.recordedEvents.clear();
        // ach_ten has 10 total steps, which is why 4 steps leave it locked and setting 10 unlocks
        // it.
        PlayGames.setAchievements(Arrays.asList(
                new Achievement("ach_first", "First", "Win once", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED, 0, 0),
                new Achievement("ach_ten", "Ten", "Win ten times", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED, 0, 10)));
    }

    private JsonObject call(String api, String data) {
        // Prefixes the api name with the plugin and adapter route pgs.google.
        return js.request("pgs.google." + api, data);
    }

    @Test
    public void achievementsUnlockIncrementAndAnswerTheirStatus() {
        PlayGames.setSignedInPlayer(new Player("p-1", "Ann"), "auth-1");
        assertEquals(1, PluginJs.data(call("unlockAchievement", "{\"achievementId\":\"ach_first\"}")).get("status").getAsInt());
        assertFalse(PluginJs.data(call("incrementAchievement", "{\"achievementId\":\"ach_ten\",\"steps\":4}")).get("unlocked").getAsBoolean());
        assertTrue(PluginJs.data(call("setAchievementSteps", "{\"achievementId\":\"ach_ten\",\"steps\":10}")).get("unlocked").getAsBoolean());

        JsonObject status = PluginJs.data(call("getAchievementStatus", "{\"achievementId\":\"ach_ten\"}"));
        assertEquals(10, status.get("currentSteps").getAsInt());
        assertTrue(status.get("unlocked").getAsBoolean());

        // An id with no defined achievement still gets an entry, in request order, with status 0.
        JsonArray list = PluginJs.data(call("getAchievementStatuses", "{\"achievementIds\":[\"ach_first\",\"ach_missing\"]}")).getAsJsonArray("list");
        assertEquals(2, list.size());
        assertEquals("ach_missing", list.get(1).getAsJsonObject().get("achievementId").getAsString());
        assertEquals(0, list.get(1).getAsJsonObject().get("status").getAsInt());

        JsonObject auth = PluginJs.data(call("getAuthStatus", "{}"));
        assertTrue(auth.get("authenticated").getAsBoolean());
        assertEquals("p-1", auth.get("playerId").getAsString());
    }

    @Test
    public void signedOutTheCallsFailAndAuthStatusIsFalse() {
        assertFalse(PluginJs.data(call("getAuthStatus", "{}")).get("authenticated").getAsBoolean());
        // While signed out, achievement calls fail with pgs_sign_in_failed instead of acting.
        assertEquals("pgs_sign_in_failed", PluginJs.code(call("unlockAchievement", "{\"achievementId\":\"ach_first\"}")));
    }

    @Test
    public void gameStatsRecordTypedPropertiesAndRejectBadOnes() {
        PlayGames.setSignedInPlayer(new Player("p-1", "Ann"), "auth-1");
        JsonObject ok = call("recordGameStat", "{\"eventName\":\"level_end\",\"properties\":{\"level\":3.0,\"score\":2.5,\"won\":true,\"map\":\"cave\"}}");
        assertEquals(1, PluginJs.data(ok).get("status").getAsInt());
        PlayerGameEvent event = PlayGames.recordedEvents.get(0);
        // The whole-number double 3.0 is stored as the long 3, while 2.5 stays a double.
        assertEquals(3L, event.properties.get("level"));
        assertEquals(2.5, event.properties.get("score"));

        // An array property is rejected with pgs_invalid_param and nothing is recorded, so the
        // event count stays at 1.
        assertEquals("pgs_invalid_param", PluginJs.code(call("recordGameStat", "{\"eventName\":\"e\",\"properties\":{\"list\":[1]}}")));
        assertEquals(1, PlayGames.recordedEvents.size());
        assertFalse(call("recordGameStatProgress", "{\"eventName\":\"progress\",\"properties\":{\"chapter\":2}}").has("err"));
    }

    @Test
    public void queryPurchasesAsyncAnswersNothingUnpaid() {
        JsonObject purchases = call("queryPurchasesAsync", "{}");
        // The response text is the assertion message, so a failure shows what came back.
        assertFalse(purchases.toString(), purchases.toString().contains("purchaseToken"));
    }
}
