/*
 * Declares the secure plugin: its name, the api names initHTP and setRoleInfo, and the one adapter
 * class to register. It also holds the option and result types those calls exchange: adapters
 * receive Opt_ objects and answer with Result_ objects whose status is 1 on success.
 */
package com.lorriria.nt.ability.plugin.secure;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;
import java.util.Map;

public class Plugin_secure extends Plugin<Plugin_secure.Config> {

    public Plugin_secure() {
        super();
        this.name = "secure";
        this.version = "1.0.0";
        apiList.add("initHTP");
        apiList.add("setRoleInfo");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> list = new ArrayList<>();
        // Only the yidun adapter is listed, by simple class name.
        list.add("PluginAdapter_yidun");
        return list;
    }

    /**
     * Has no fields; the plugin takes no settings.
     */
    public static class Config {

    }

    /**
     * 设置用户信息接口
     */
    public static class Result_setRoleInfo {
        public Integer status;       //状态码，成功为1

        public Result_setRoleInfo(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_setRoleInfo {
        public String businessId; // 商务id
        public String roleId; // 角色ID
        public String roleName; // 角色名字
        public String roleAccount; // 帐号名
        public String roleServer; // 服务器名字
        /**
         * A primitive, so an unset value reaches the SDK as 0.
         */
        public int serverId; // 服务器id
        public String gameVersion; // 游戏数据版本号
        public String assetVersion; // 游戏资源版本号
    }


    /**
     * 初始化网易易盾
     */
    public static class Result_initHTP {
        public Integer status;       //状态码，成功为1
        public Object data; //数据

        public Result_initHTP(Integer status, Object data) {
            this.status = status;
            this.data = data;
        }
    }

    public static class Opt_initHTP {
        /**
         * The adapter passes this straight to setServerType.
         */
        public int serverType = 1; // 服务器类型
        public String productId; // 产品 ID
        public String channel;// 渠道名
        public String host; // 网址
        public String gameKey; // 游戏密钥
        /**
         * Has no access modifier, so only code in this package can set it directly; each map's
         * entries become string extra data in the SDK config.
         */
        ArrayList<Map<String, Object>> extraData;
    }


}
