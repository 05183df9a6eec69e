/*
 * Declares the bi_report plugin, its two APIs get and save, and the option and result types those
 * calls exchange. Registration names one adapter class, which implements both calls, and isEnabled
 * is fixed to true.
 */
package com.lorriria.nt.ability.plugin.bi_report;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

public class Plugin_bi_report extends Plugin<Plugin_bi_report.Config> {

    public Plugin_bi_report() {
        this.name = "bi_report";
        this.version = "1.0.0";
        this.apiList.add("get");
        this.apiList.add("save");
    }

    /**
     * Lists the single adapter by its simple class name.
     */
    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> list = new ArrayList<String>();

        list.add("PluginAdapter_bi_report");
        return list;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }


    public static class Config {
        public String host;
    }

    public static class Opt_get {
        /**
         * 1 selects the game report queue and 2 the RN queue; any other value makes the adapter
         * answer with neither success nor failure.
         */
        public Integer type;

        public Opt_get(Integer type) {
            this.type = type;
        }
    }

    public static class Result_get {
        public Integer status;//上传状态
        public String biInfo;//上传的数据
        /**
         * Rows left after the returned one is removed; for example, 1 stored row gives 0.
         */
        public Integer count;//剩余待上传个数
        public Integer type;

        public Result_get(Integer status, String biInfo, Integer count, Integer type) {
            this.status = status;
            this.biInfo = biInfo;
            this.count = count;
            this.type = type;
        }
    }

    public static class Opt_save {
        public String biInfo;//需要存储的数据
        public Integer type;

        public Opt_save(Integer type, String biInfo) {
            this.type = type;
            this.biInfo = biInfo;
        }
    }

    public static class Result_save {
        public Integer type;

        public Result_save(Integer type) {
            this.type = type;
        }
    }

}
