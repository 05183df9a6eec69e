/*
 * Checks the reward_video ujoy and ironsource adapters through PluginJs. Load must succeed before
 * play, play answers whether the reward was earned, and each failure answers a fixed code. setUp
 * resets UJoySDK.setTestRewardedAd and LevelPlay.setTestAd so no ad set up by another test carries
 * over.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.login.PluginJs;
import com.ujoy.games.sdk.UJoySDK;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private PluginJs js;

    @Before
    public void setUp() {
        js = PluginJs.up();
        // Reset here so each test sets its own rewarded-ad outcome.
        UJoySDK.setTestRewardedAd(false, false);
        LevelPlay.setTestAd(null, false);
    }

    @Test
    public void ujoyLoadThenPlayAnswersWhetherTheAdWasWatched() {
        UJoySDK.setTestRewardedAd(true, true);
        // state 1 marks a load that succeeded.
        assertEquals(1, PluginJs.data(js.request("reward_video.ujoy.load", "{\"unitId\":\"u1\",\"roleId\":\"r1\"}")).get("state").getAsInt());
        JsonObject play = PluginJs.data(js.request("reward_video.ujoy.play", "{}"));
        assertEquals("ujoy_reward_close", play.get("type").getAsString());
        assertEquals(1, play.get("rewarded").getAsInt());
    }

    @Test
    public void ujoyRejectsAMissingUnitANoFillAndAPlayBeforeLoad() {
        // Order matters: a load without unitId is refused, a play with nothing loaded fails, and
        // then a load with a unit but no ad available answers ujoy_reward_load_fail.
        assertEquals("ujoy_reward_load_invalid", PluginJs.code(js.request("reward_video.ujoy.load", "{\"roleId\":\"r1\"}")));
        assertEquals("ujoy_reward_play_failed", PluginJs.code(js.request("reward_video.ujoy.play", "{}")));
        assertEquals("ujoy_reward_load_fail", PluginJs.code(js.request("reward_video.ujoy.load", "{\"unitId\":\"u1\"}")));
    }

    @Test
    public void ironSourcePlayAnswersTheRewardAndTheAdDataThenReportsRevenue() {
        assertEquals("iron_source_ad_failed", PluginJs.code(js.request("reward_video.ironsource.load", "{\"unitId\":\"u9\",\"userId\":\"p1\"}")));

        // The ad info given here comes back in play's data as adNetwork and
        // additionalParameters.placement.
        LevelPlay.setTestAd(new LevelPlayAdInfo("u9", "Home", "unity", 0.012), true);
        assertEquals(1, PluginJs.data(js.request("reward_video.ironsource.load", "{\"unitId\":\"u9\",\"userId\":\"p1\"}")).get("state").getAsInt());
        JsonObject play = PluginJs.data(js.request("reward_video.ironsource.play", "{}"));
        assertEquals(1, play.get("rewarded").getAsInt());
        JsonObject ad = play.getAsJsonObject("data");
        assertEquals("unity", ad.get("adNetwork").getAsString());
        assertEquals("Home", ad.getAsJsonObject("additionalParameters").get("placement").getAsString());
        // A second play fails because one play uses up the loaded ad.
        assertEquals("iron_source_ad_play_failed", PluginJs.code(js.request("reward_video.ironsource.play", "{}")));

        // The play's ad data is sent back unchanged as data for the revenue report.
        JsonObject revenue = js.request("reward_video.ironsource.adRevenue", "{\"data\":" + ad + "}");
        assertEquals(1, PluginJs.data(revenue).get("status").getAsInt());
    }
}
