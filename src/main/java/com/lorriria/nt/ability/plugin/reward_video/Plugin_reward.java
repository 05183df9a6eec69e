/*
 * Declares the reward_video plugin: its name, version and the load, play and adRevenue API names,
 * the option and result types exchanged with its adapters, and the two adapter class names it
 * registers. The types carry no logic beyond constructors that copy their arguments into public
 * fields.
 */
package com.lorriria.nt.ability.plugin.reward_video;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;
import java.util.HashMap;

public class Plugin_reward extends Plugin<Plugin_reward.Config> {

    public Plugin_reward() {
        name = "reward_video";
        version = "1.0.1";
        apiList.add("load");
        apiList.add("play");
        apiList.add("adRevenue");
    }

    /**
     * Holds fields for many ad networks; the adapters here read unitId, appKey and userId
     * (LevelPlay) and unitId and roleId (UJoy).
     */
    public static class Opt_load {
        public String roleId;
        public String gdtPosId;
        public String mediaId;
        public String posId;
        public String tagId;
        public String slotId;
        public String hwADId;
        public String csjAppId;
        public String csjCodeId;
        public String honorAppId;
        public String honorAppKey;
        public String appKey;
        public String appId;
        public String appName;
        public String unitId;
        public String userId;
    }

    /**
     * Filled by the LevelPlay adapter when an ad closes, and passed back in through Opt_adRevenue.
     */
    public static class IronSourceVideoData {
        public String adNetwork;
        public double revenue;
        public HashMap<String,Object> additionalParameters;
    }

    public static class Opt_adRevenue {
        public IronSourceVideoData data;

        public Opt_adRevenue(IronSourceVideoData data) {
            this.data = data;
        }
    }

    public static class Opt_play {
        public String unitId;
    }

    /**
     * Common result fields; the adapters here send state 1 on success along with a type string and
     * an empty err.
     */
    public static class BaseData {
        public String type;
        public String err;
        public int state;
        public Object data;
    }

    public static class Result_adRevenue {
        public Integer status;

        public Result_adRevenue(Integer status) {
            this.status = status;
        }
    }

    public static class Result_load extends BaseData {
        public Result_load(String type, String err, int state, Object data) {
            this.type = type;
            this.err = err;
            this.state = state;
            this.data = data;
        }
    }

    public static class Result_play extends BaseData {
        /**
         * Package-private; the adapters set it to 0 or 1 according to whether a reward callback
         * fired before close.
         */
        int rewarded;

        public Result_play(String type, String err, int state, int rewarded, Object data) {
            this.type = type;
            this.err = err;
            this.state = state;
            this.rewarded = rewarded;
            this.data = data;
        }
    }

    public static class Config {
    }

    /**
     * Returns simple class names of the two adapters in this package, with the UJoy adapter first.
     */
    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> list = new ArrayList<>();
        list.add("PluginAdapter_ujoy");
        list.add("PluginAdapter_ironSource");
        return list;
    }
}
