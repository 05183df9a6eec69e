/*
 * Declares the realtime_voice_trans plugin: the API names it exposes, the option and result types
 * passed to its adapter, and a single adapter class name returned for registration. Option fields
 * are public and mostly boxed, so any field left unset that has no default stays null.
 */
package com.lorriria.nt.ability.plugin.realtime_trans;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

public class Plugin_realtime_voice_trans extends Plugin<Plugin_realtime_voice_trans.Config> {

    public static class Config {
    }

    /**
     * Read by PluginAdapter_tencent.initialize: credentials go to the client constructor, the
     * filter and VAD fields to the request builder, and the silence, slice and compression fields
     * to the recognition configuration.
     */
    public static class Opt_initialize {
        public String appId;
        public Integer projectId;
        public String secretId;
        public String secretKey;
        public String token;
        public String engineType;
        // 脏词过滤,默认值 0
        public Integer filterDirty = 0;
        // 语气词过滤,默认值 0
        public Integer filterModal = 0;
        // 标点符号过滤,默认值 0
        public Integer filterPunc = 0;
        // 数字转写,默认值 1
        public Integer convertNumMode = 1;
        /**
         * Silence after a sentence break, in milliseconds; default 1000.
         */
        public Integer vadSilenceTime = 1000;
        // vad分段,默认值 1
        public Integer needvad = 1;
        // 词级别时间戳,默认值 1
        public Integer wordInfo = 1;
        public String hotwordId;
        // 热词增强,默认值 1
        public Integer reinforceHotword = 1;
        public Float noiseThreshold;
        public String customizationId;
        public Integer audioRecognizeConnectTimeout;
        public Integer audioRecognizeWriteTimeout;
        public Integer requestTimeout;
        public Integer audioRecognizeSliceTimeout;

        public boolean enableDetectVolume;
        // 单位：秒
        public Integer silenceDetectDuration = 3;
        public Integer sliceTime;


        public boolean endRecognizeWhenDetectSilenceAutoStop;
        public boolean endRecognizeWhenDetectSilence;
        public boolean compression;

        /**
         * Default 80, passed unchanged to the configuration builder.
         */
        public Integer minVolumeCallbackTime = 80;
    }

    public static class Result_initialize {
        /**
         * The adapter's initialize always sets this to 1.
         */
        Integer status;

        public Result_initialize(Integer status) {
            this.status = status;
        }
    }


    public Plugin_realtime_voice_trans() {
        this.name = "realtime_voice_trans";
        this.version = "1.0.0";
        // 注册所支持的API
        apiList.add("initialize");
        apiList.add("start");
        apiList.add("stop");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        // The one name returned matches the adapter class in this package.
        ArrayList<String> adapters = new ArrayList<>();
        adapters.add("PluginAdapter_tencent");
        return adapters;
    }


    public static class Opt_start {
    }

    public static class Result_start {
        Integer status;

        public Result_start(Integer status) {
            this.status = status;
        }
    }


    public static class Opt_stop {
    }

    public static class Result_stop {
        /**
         * Set to 1 when the adapter's cancel found a running task, and 0 otherwise.
         */
        Integer status;

        public Result_stop(Integer status) {
            this.status = status;
        }
    }
}
