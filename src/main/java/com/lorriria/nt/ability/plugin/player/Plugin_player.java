/*
 * Declares the "player" plugin's name, its version, seven API names and the single adapter to
 * register, plus one option class and one result class per API. The adapter in this package reads
 * the option fields and fills the results.
 */
package com.lorriria.nt.ability.plugin.player;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

public class Plugin_player extends Plugin<Plugin_player.Config> {
    public Plugin_player() {
        this.name = "player";
        this.version = "1.0.0";
        this.apiList.add("enableLocalCache");
        this.apiList.add("enableNetworkBalance");
        this.apiList.add("load");
        this.apiList.add("setCacheFileClearConfig");
        this.apiList.add("getCacheSize");
        this.apiList.add("clearCache");
        this.apiList.add("setCacheUrlHashCallback");
    }

    public static class Config {

    }

    public static class Opt_enableLocalCache {
        public boolean enabled;
        public String dir;
    }

    public static class Result_enableLocalCache {
        public Result_enableLocalCache(Integer status, long availableSize) {
            this.status = status;
            this.availableSize = availableSize;
        }

        /**
         * Package-private, unlike the public fields in several other classes here. availableSize
         * is in whole megabytes, as the adapter computes it.
         */
        Integer status;
        long availableSize;
    }

    public static class Opt_enableNetworkBalance {
        public boolean enabled;
    }

    public static class Result_enableNetworkBalance {
        public Result_enableNetworkBalance(Integer status) {
            this.status = status;
        }

        Integer status;
    }

    public static class Opt_load {
        /**
         * Package-private, so only code in this package, such as the adapter, reads them directly.
         * duration is handed unchanged to the loader.
         */
        String uri;
        long duration;
    }

    public static class Result_load {
        public Result_load(String url) {
            this.url = url;
        }

        String url;
    }

    public static class Opt_setCacheFileClearConfig {
        /**
         * Both limits are in megabytes and are passed straight to the cache clear settings.
         */
        long maxCapacityMB;
        long freeStorageMB;
    }

    public static class Result_setCacheFileClearConfig {
        public Result_setCacheFileClearConfig(Integer status) {
            this.status = status;
        }

        Integer status;
    }

    public static class Opt_setCacheUrlHashCallback {
        public boolean enabled;
    }

    public static class Result_setCacheUrlHashCallback {
        /**
         * Takes a primitive int where most other results here take a boxed Integer.
         */
        public Result_setCacheUrlHashCallback(int status) {
            this.status = status;
        }

        public int status;
    }

    public static class Opt_getCacheSize {
        /**
         * The adapter resolves this to a directory; if that gives an empty path, the size is
         * reported as 0.
         */
        String path;
    }

    public static class Result_getCacheSize {
        public Result_getCacheSize(String cacheSize) {
            this.cacheSize = cacheSize;
        }

        public String cacheSize;
    }

    public static class Opt_clearCache {
        String path;
    }

    public static class Result_clearCache {
        public Result_clearCache(int status) {
            this.status = status;
        }

        public int status;
    }

    //各个平台适配器名称
    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        // Returns a fresh one-entry list naming this package's adapter class by its simple name.
        ArrayList<String> ls = new ArrayList<String>();
        ls.add("PluginAdapter_player");
        return ls;
    }
}
