/*
 * Declares the oauth plugin with a single API, simpleOAuth, and names PluginAdapter_oauth_zfb as
 * the adapter to register. Its nested types carry the request URL and a result made of code,
 * message and data.
 */
package com.lorriria.nt.ability.plugin.oauth;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

/**
 * 授权登录
 */
public class Plugin_oauth extends Plugin<Plugin_oauth.Config> {
    public Plugin_oauth() {
        name = "oauth";
        version = "1.0.0";

        //plugin 声明支持的模块
        apiList.add("simpleOAuth");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> res = new ArrayList<>();
        // Listed by simple class name, matching the adapter class in this package.
        res.add("PluginAdapter_oauth_zfb");
        return res;
    }

    public static class Config {
    }

    public static class Opt_simpleOAuth {
        public String url;
    }

    public static class Result_simpleOAuth {

        public Result_simpleOAuth(String code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }

        public String code;
        public String msg;
        public Object data;
    }

}
