/*
 * Declares the speech plugin, named voice_translation, with the start and stop APIs, and registers
 * PluginAdapter_tencent as its adapter. Its nested types carry the recognizer options and the
 * start and stop results. Both results share BaseData's type, err, state and data fields.
 */
package com.lorriria.nt.ability.plugin.one_sentence;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

/**
 * 一句话识别
 */
public class Plugin_tencent extends Plugin<Plugin_tencent.Config> {

    public static class Config {
    }


    public Plugin_tencent() {
        name = "voice_translation";
        version = "1.0.2";
        //plugin 声明支持的模块
        this.apiList.add("start");
        this.apiList.add("stop");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> res = new ArrayList<>();
        // Named by simple class name, matching the adapter class in this package.
        res.add("PluginAdapter_tencent");
        return res;
    }


    /**
     * The adapter passes the four ints and two strings to the recognizer's setDefaultParams in
     * this order, and sends empty strings as null.
     */
    public static class Opt_start {
        public int filterDirty;
        public int filterModal;
        public int filterPunc;
        public int convertNumMode;
        public String hotwordId;
        public String engSerViceType;
    }

    /**
     * On success the adapter builds it with type "start", an empty err, state 1 and null data.
     */
    public static class Result_start extends BaseData {

        public Result_start(String type, String err, int state, Object data) {
            this.type = type;
            this.err = err;
            this.state = state;
            this.data = data;
        }
    }

    public static class Opt_stop {
        public int type;
    }

    /**
     * On success the adapter sets type "stop", state 1 and the recognizer's raw JSON text as data.
     */
    public static class Result_stop extends BaseData {

        public Result_stop(String type, String err, int state, Object data) {
            this.type = type;
            this.err = err;
            this.state = state;
            this.data = data;
        }
    }

    /**
     * 通用接口
     */
    public static class BaseData {
        public String type;// 类型
        public String err;// 错误信息 （成功时为空）
        public int state; // 成功 1 失败 0
        public Object data;
    }
}
