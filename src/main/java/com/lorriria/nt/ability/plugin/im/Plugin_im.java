/*
 * Declares the im plugin: its name, version, the nine API names it exposes, the one adapter class
 * registered to implement them, and the option and result types those calls exchange. The Opt_
 * classes carry caller fields into PluginAdapter_jg, and Result_common and Result_sendInvitation
 * carry back a status of 1 or 0, a message and an error code.
 */
package com.lorriria.nt.ability.plugin.im;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

public class Plugin_im extends Plugin<Plugin_im.Config> {

    public Plugin_im() {
        name = "im";
        version = "1.0.0";
        apiList.add("init");
        apiList.add("login");
        apiList.add("logout");
        apiList.add("destroy");
        apiList.add("sendInvitation");
        apiList.add("acceptInvitation");
        apiList.add("rejectInvitation");
        apiList.add("cancelInvitation");
        apiList.add("renewToken");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> list = new ArrayList<>();
        list.add("PluginAdapter_jg");
        return list;
    }

    /**
     * Has no fields, so the plugin takes no configuration.
     */
    public static class Config {

    }

    // 初始化
    public static class Opt_init {
        /**
         * Kept as a string; the adapter parses it with Long.parseLong, so it must hold only
         * decimal digits.
         */
        public String appID;
        public String appSign;

        @Override
        public String toString() {
            return "Opt_init{" +
                    "appID='" + appID + '\'' +
                    ", appSign='" + appSign + '\'' +
                    '}';
        }
    }

    // 登录
    public static class Opt_login {
        public String userID;
        public String userName;
        /**
         * Passed unchanged to ZIM login together with userID and userName.
         */
        public String token;

        @Override
        public String toString() {
            return "Opt_login{" +
                    "userID='" + userID + '\'' +
                    ", userName='" + userName + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }

    // 续期
    public static class Opt_renewToken {
        /**
         * The new token given to ZIM renewToken.
         */
        public String token;

        @Override
        public String toString() {
            return "Opt_renewToken{" +
                    "token='" + token + '\'' +
                    '}';
        }
    }

    // 退出
    public static class Opt_logout {

    }

    // 销毁服务
    public static class Opt_destroy {

    }

    // 发起邀请
    public static class Opt_sendInvitation {
        // 被邀请者的用户ID
        public String inviteeUserID;
        // 通话邀请超时时间
        public Integer inviteTimeout;
        // 离线的时候，对方收到的离线通知标题
        public String pushTitle;
        // 离线的时候对方收到的离线通知内容
        public String pushContent;
        // 透传通知
        public String pushPayload;
        // 用户自定义字段 邀请的时候设置的，连同其他信息，在 ZIM 服务内部扭转
        public String data;
    }

    // 发起邀请 返回结构体
    public static class Result_sendInvitation {
        public int status;
        public String callID;
        public String msg;
        /**
         * Stays 0 unless the four-argument constructor is used.
         */
        public int errorCode;

        /**
         * Success form: msg becomes "" and errorCode stays 0.
         */
        public Result_sendInvitation(int status, String callID) {
            this(status, callID, "");
        }

        public Result_sendInvitation(int status, String callID, String msg) {
            this.status = status;
            this.callID = callID;
            this.msg = msg;
        }

        /**
         * Failure form used by the adapter, carrying the SDK's numeric code or -111 when init has
         * not run.
         */
        public Result_sendInvitation(int status, String callID, String msg, int errorCode) {
            this.status = status;
            this.callID = callID;
            this.msg = msg;
            this.errorCode = errorCode;
        }
    }

    // 接受邀请
    public static class Opt_acceptInvitation {
        // 通话邀请ID
        public String callID;
        // 用户自定义字段 相应邀请的时候设置的，连同其他信息，在 ZIM 服务内部扭转
        public String data;
    }

    // 拒绝邀请
    public static class Opt_rejectInvitation {
        // 通话邀请ID
        public String callID;
        // 用户自定义字段 拒绝邀请的时候设置的，连同其他信息，在 ZIM 服务内部扭转
        public String data;
    }

    // 取消邀请
    public static class Opt_cancelInvitation {
        // 通话邀请的callID
        public String callID;
        // 被邀请者ID
        public String inviteeUserID;
        // 用户自定义字段 取消邀请的时候设置的，连同其他信息，在 ZIM 服务内部扭转
        public String data;
    }

    /**
     * Result shared by every call except sendInvitation.
     */
    public static class Result_common {
        public int status;
        public String msg;
        public int errorCode;

        /**
         * Leaves errorCode at 0, which is also what the guards in rejectInvitation,
         * cancelInvitation, renewToken, login, logout and destroy return on failure.
         */
        public Result_common(int status, String msg) {
            this.status = status;
            this.msg = msg;
        }

        public Result_common(int status, String msg, int errorCode) {
            this.status = status;
            this.msg = msg;
            this.errorCode = errorCode;
        }
    }
}
