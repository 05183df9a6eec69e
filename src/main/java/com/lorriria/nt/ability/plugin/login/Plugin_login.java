/*
 * Declares the login plugin: its name and version, the API names it advertises, an option and
 * result holder class per call, and the adapter class names it returns for registration. The
 * instance initializers fill the inherited name, version and apiList fields when an instance is
 * built. onPrepareAdapterClassNames2Register supplies the adapter list when the Plugin base class
 * calls it. The nested Opt_ and Result_ classes hold no logic; their public fields define the
 * input and output shape of each call. Config has no fields, so this plugin carries no typed
 * settings.
 */
package com.lorriria.nt.ability.plugin.login;

import android.util.Log;

import com.gd.gdlib.dto.User;
import com.google.android.gms.games.Player;
import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

/**
 * The plugin is parameterised with the empty Config class, so the generic configuration slot of
 * Plugin holds nothing for login.
 */
public class Plugin_login extends Plugin<Plugin_login.Config> {

    {
        // Instance initializer blocks run after the Plugin superclass constructor returns and
        // before any Plugin_login constructor body, so code running inside the Plugin constructor
        // still sees name, version and apiList without these values.
        name = "login";
        version = "1.0.1";
    }

    {
        // Seventeen API names are added in a fixed order. Every name except report has a matching
        // Opt_ and Result_ pair below, while report has only Result_report. Adding a name here
        // without holder classes, or the reverse, leaves the two out of step.
        apiList.add("login");
        apiList.add("logout");
        apiList.add("showUserCenter");
        apiList.add("bindAccount");
        apiList.add("accountDestroy");
        apiList.add("getLoginType");
        apiList.add("userAgreed");
        apiList.add("jumpApplet");
        apiList.add("report");
        apiList.add("checkUpdate");
        apiList.add("notifyZone");
        apiList.add("createRole");
        apiList.add("checkServer");
        apiList.add("startGameForEventRecorded");
        apiList.add("jumpToComment");
        apiList.add("enterGame");
        apiList.add("updateLevel");
    }

    /**
     * Has no fields, so the plugin's typed configuration carries no values.
     */
    public static class Config {
    }

    /**
     * roleLevel is a primitive int, so a level that is never set reads as 0 rather than null.
     */
    public static class Opt_updateLevel {
        public String roleName;
        public int roleLevel;
    }

    /**
     * The int constructor autoboxes status and leaves msg null. The two-argument constructor sets
     * both fields.
     */
    public static class Result_updateLevel {
        public Integer status;
        public String msg;

        public Result_updateLevel(int status) {
            this.status = status;
        }

        public Result_updateLevel(Integer status, String msg) {
            this.status = status;
            this.msg = msg;
        }
    }

    /**
     * Unlike the String fields, roleLevel defaults to 0 rather than null when it is left unset.
     */
    public static class Opt_enterGame {
        public String serverName;
        public String serverNo;
        public String roleId;
        public String roleName;
        public int roleLevel;
    }

    public static class Result_enterGame {
        public Integer status;

        public Result_enterGame(int status) {
            this.status = status;
        }
    }

    public static class Opt_jumpToComment {
        public String packageName;

        public Opt_jumpToComment(String packageName) {
            this.packageName = packageName;
        }
    }

    public static class Result_jumpToComment {
        public Integer status;

        public Result_jumpToComment(Integer status) {
            this.status = status;
        }
    }

    /**
     * Has no fields: startGameForEventRecorded takes no input values.
     */
    public static class Opt_startGameForEventRecorded {

    }

    public static class Result_startGameForEventRecorded {
        public Integer status;

        public Result_startGameForEventRecorded(Integer status) {
            this.status = status;
        }
    }

    /**
     * serverCode has package access, unlike the public fields of the other option classes, so only
     * code in this package can read it directly.
     */
    public static class Opt_checkServer {
        String serverCode;

        public Opt_checkServer(String serverCode) {
            this.serverCode = serverCode;
        }
    }

    /**
     * message is typed Object, so it can carry any payload, not only text.
     */
    public static class Result_checkServer {
        public Integer status;
        public Object message;

        public Result_checkServer(Integer status, Object message) {
            this.status = status;
            this.message = message;
        }
    }

    public static class Opt_createRole {
        public String roleName;
        public String roleId;

        public Opt_createRole(String name, String id) {
            this.roleName = name;
            this.roleId = id;
        }
    }

    public static class Result_createRole {
        public Integer status;
        public String message;

        public Result_createRole(Integer status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    public static class Opt_notifyZone {
        public String serverId;
        public String zoneName;
        public String roleId;
        public String roleName;

        public Opt_notifyZone(String serverId, String zoneName, String roleId, String roleName) {
            this.serverId = serverId;
            this.zoneName = zoneName;
            this.roleId = roleId;
            this.roleName = roleName;
        }
    }

    public static class Result_notifyZone {
        public Integer status;
        public String message;

        public Result_notifyZone(Integer status, String message) {
            this.status = status;
            this.message = message;
        }
    }

    /**
     * mustBtnOne is false unless it is set explicitly.
     */
    public static class Opt_checkUpdate {
        public boolean mustBtnOne;
    }

    public static class Result_checkUpdate {
        /**
         * status has package access, so code outside this package cannot read it directly.
         */
        Integer status;

        public Result_checkUpdate(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_jumpApplet {
        public int miniProgramType;
        public String userName;
        public String path;
    }

    public static class Result_jumpApplet {
        Integer status;

        public Result_jumpApplet(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_userAgreed {
        public Integer id;
    }

    public static class Result_userAgreed {
        Integer status;

        public Result_userAgreed(Integer status) {
            this.status = status;
        }
    }

    /**
     * getLoginType takes only an id. Its result is an Integer in Result_getLoginType, not the
     * LoginType class below.
     */
    public static class Opt_getLoginType {
        public Integer id;

    }

    /**
     * Holds a type and path pair. Opt_login.loginTypes holds an array of these.
     */
    public static class LoginType {
        public String type;
        public String path;
    }

    public static class Result_getLoginType {
        public Integer loginType;

        public Result_getLoginType(Integer loginType) {
            this.loginType = loginType;
        }
    }

    public static class Opt_accountDestroy {
        public Integer id;

    }

    public static class Result_accountDestroy {
        public Integer status;

        public Result_accountDestroy(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_bindAccount {
        public Integer id;

    }

    public static class Result_bindAccount {
        public Integer status;

        public Result_bindAccount(Integer status) {
            this.status = status;
        }
    }

    public static class Opt_showUserCenter {
        public Integer id;

    }

    public static class Result_showUserCenter {
        public Integer status;

        public Result_showUserCenter(Integer status) {
            this.status = status;
        }
    }


    /**
     * Besides the id, logout carries the same googleServerId and lineId fields that Opt_login has.
     */
    public static class Opt_logout {
        public Integer id;
        public String googleServerId;
        public String lineId;

    }

    public static class Result_logout {
        public Integer status;

        public Result_logout(Integer status) {
            this.status = status;
        }
    }

    /**
     * Opt_gameCenter and Result_gameCenter have no matching name in apiList. The result pairs a
     * Play Games Player object with the same identity fields that Result_login has.
     */
    public static class Opt_gameCenter{

    }
    public static  class Result_gameCenter{
        public String userId;
        public String accessToken;
        public String packageName;
        public String deviceId;
        public String projectId;
        public boolean status;
        public Player result;
        public Result_gameCenter(String userId, String accessToken, String packageName,
                              String deviceId, String projectId, boolean status,Player result ){
            this.userId=userId;
            this.accessToken=accessToken;
            this.packageName=packageName;
            this.deviceId=deviceId;
            this.projectId=projectId;
            this.status=status;
            this.result=result;
        }
    }

    /**
     * Holds a single sid string. No name in apiList corresponds to it.
     */
    public static class Result_uc_login {
        public String sid;

        public Result_uc_login(String sid) {
            this.sid = sid;
        }
    }

    /**
     * data is typed Object, so the report payload can take any shape.
     */
    public static class Result_report {
        public Object data;

        public Result_report(Object data) {
            this.data = data;
        }
    }

    /**
     * A single option set covers every login adapter at once. This class does not fix which fields
     * a given adapter reads; any field left unset keeps its Java default (null, 0 or false).
     */
    public static class Opt_login {
        public Integer id;
        public String type;
        public String url;
        public long botID;
        public String serverId;
        public String roleId;
        public int roleLevel;
        public String roleName;
        public String chapter;
        public String realmId;
        public String realmName;

        public boolean isSingle;
        public String redirectUri;
        public String clientId;
        public String clientKey;
        public String publicKey;
        public String appKey;
        public String privacyOneUrl;
        public String privacyTwoUrl;

        public String merchantId;

        public int gameId;
        public String appId;
        public String secretKey;

        public String oppoAppSecret;
        public String lastLoginType;

        public boolean privacyState;

        public String orientation;
        public String themeColor;
        public String titleText;
        public String titlePosition;
        public String lastLoginText;
        public String describeText;
        public String privacyOneText;
        public String privacyTwoText;
        public String sloganText;
        public String switchBtnText;
        public String logBtnText;
        public String skipText;
        public String customerServiceText;
        public String privacyCheckAlert;
        public String phoneAuthSecret;
        public String honorAppId;
        public String honorCpId;
        public boolean honorIsdebug;
        public LoginType[] loginTypes;

        public int tapRegionType;
        public String align;
        public String googleServerId;
        public String lineId;
        public boolean thirdLogin;
        public String nonce;

        public String privacyBefore;
        public boolean allowAutoLogin;

        /**
         * This is the only field here given an initial value. It starts as an empty string, so
         * reading it yields null only if null is assigned to it later.
         */
        public String honnorBoxToken = "";

    }

    /**
     * The three constructors fill separate groups of fields: data alone; code and msg with data;
     * or the identity fields with status and result. Any field a constructor does not set keeps
     * its default of null or false.
     */
    public static class Result_login {
        public Object data;
        public String userId;
        public String accessToken;
        public String packageName;
        public String deviceId;
        public String projectId;
        public boolean status;
        public String result;
        public String code;
        public String msg;

        public Result_login(Object res) {
            this.data = res;
        }

        public Result_login(String code, String msg, Object res) {
            this.code = code;
            this.msg = msg;
            this.data = res;
        }

        public Result_login(String userId, String accessToken, String packageName,
                            String deviceId, String projectId, boolean status, String result) {
            this.userId = userId;
            this.accessToken = accessToken;
            this.packageName = packageName;
            this.deviceId = deviceId;
            this.projectId = projectId;
            this.status = status;
            this.result = result;
        }

    }

    /**
     * Wraps a gdlib User object so it can be passed around as a single login data value.
     */
    public static class GDLoginData {
        public GDLoginData(User paramUser) {
            this.paramUser = paramUser;
        }

        public User paramUser;
    }

    /**
     * Builds a new list on every call, so a caller can change the list it gets without affecting
     * later calls. Thirty-one names are added in a fixed order, with no duplicates. One entry is
     * fully qualified with its package and the rest are bare simple names, so whatever resolves
     * these names has to handle both forms.
     */
    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        // The start and end timestamps bracket only the list building, giving a rough duration in
        // milliseconds between the two log lines.
        Log.i("plugin_logins", "start time-> " + System.currentTimeMillis());
        ArrayList<String> arr = new ArrayList<String>();
        arr.add("PluginAdapter_login_fb");
        arr.add("PluginAdapter_login_twitter");
        arr.add("PluginAdapter_login_vk");
        arr.add("PluginAdapter_login_oppo");
        arr.add("com.lorriria.nt.ability.plugin.adpter.vivo.PluginAdapter_vivo");
        arr.add("PluginAdapter_login_yyb");
        arr.add("PluginAdapter_login_xiaomi");
        arr.add("PluginAdapter_login_meizu");
        arr.add("PluginAdapter_login_qq");
        arr.add("PluginAdapter_login_wx");
        arr.add("PluginAdapter_login_uc");
        arr.add("PluginAdapter_login_oneclick");
        arr.add("PluginAdapter_login_zfb");
        arr.add("PluginAdapter_login_line");
        arr.add("PluginAdapter_login_google");
        arr.add("PluginAdapter_login_tiktok");
        arr.add("PluginAdapter_login_taptap");
        arr.add("PluginAdapter_login_huawei");
        arr.add("PluginAdapter_login_honor");
        arr.add("PluginAdapter_login_ersansan");
        arr.add("PluginAdapter_login_m4399");
        arr.add("PluginAdapter_login_x7sy");
        arr.add("PluginAdapter_login_pgs");
        arr.add("PluginAdapter_login_douyin");
        arr.add("PluginAdapter_login_telegram");
        arr.add("PluginAdapter_login_qihoo");
        arr.add("PluginAdapter_login_gameCenter");
        arr.add("PluginAdapter_login_bilibili");
        arr.add("PluginAdapter_login_chuxin");
        arr.add("PluginAdapter_login_muu");
        arr.add("PluginAdapter_login_ujoy");
        Log.i("plugin_logins", "end time-> " + System.currentTimeMillis());
        return arr;
    }


}
