package com.lorriria.nt.ability.plugin.entry;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

/**
 * Plugin "entry": the entry of the RN bundle (PluginAdapter_entry_rn). The report adapters also
 * name it as their generic plugin type.
 */
public class Plugin_entry extends Plugin<Object> {
    /** Where the RN bundle is looked up and, when missing, downloaded from (see other.Entry). */
    public static class Opt_fetch {
        public String[] cdnList;
        public String zipPath;
        public String path;
        public String dir;
        public int tryCount;
        public boolean resumeMode;
    }

    /** data: the bundle path ("asset:///..." or "doc://..."). */
    public static class Result_fetch {
        public Object data;

        public Result_fetch(Object data) {
            this.data = data;
        }
    }

    /** The channel to close, and the activity to start again when auto is set. */
    public static class Opt_reBoot {
        public String channelKey;
        public String activityName;
        public boolean auto;
    }

    public static class Result_reBoot {
        public Integer status;

        public Result_reBoot(Integer status) {
            this.status = status;
        }
    }

    public Plugin_entry() {
        name = "entry";
        version = "1.0.0";
        apiList.add("fetch");
        apiList.add("reBoot");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> list = new ArrayList<>();
        list.add("PluginAdapter_entry_rn");
        return list;
    }
}
