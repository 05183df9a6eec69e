/*
 * Declares the "permission" plugin, the API names it offers, and the two adapter class names it
 * registers. The nested classes are the option and result objects passed between callers and the
 * adapters' methods. The apiList here is the union of the names each adapter adds.
 */
package com.lorriria.nt.ability.plugin.permission;

import com.lorriria.nt.ability.Plugin;

import java.util.ArrayList;

public class Plugin_permission extends Plugin<Plugin_permission.Config> {

    public Plugin_permission() {
        name = "permission";
        version = "1.0.0";
        apiList.add("check");
        apiList.add("shouldShowRequestRationale");
        apiList.add("request");
        apiList.add("openPermissionSettings");
        apiList.add("notificationPermissionRequest");
    }

    @Override
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        ArrayList<String> list = new ArrayList<>();
        list.add("PluginAdapter_permission_default");
        list.add("PluginAdapter_permission_chuxin");
        return list;
    }

    public static class Config {
    }

    public static class Opt_check {
        public String permission;
    }

    public static class Result_check {
        public boolean data;

        public Result_check(boolean data) {
            this.data = data;
        }
    }

    public static class Opt_shouldShowRequestRationale {
        public String permission;
    }

    public static class Result_shouldShowRequestRationale {
        public boolean data;
        public Result_shouldShowRequestRationale(boolean data) {
            this.data = data;
        }
    }

    public static class Opt_request {
        /**
         * Set useNewActivity to route the request through RequestPermissionActivity instead of the
         * caller's activity.
         */
        public String[] permissions;
        public boolean useNewActivity;
    }

    public static class Result_request {
        /**
         * data holds the Data_onRequestPermissionsResult event object as emitted.
         */
        public Object data;
        public Result_request(Object data){
            this.data = data;
        }
    }

    public static class Opt_openPermissionSettings {
        public String permissionAction;
    }

    public static class Result_openPermissionSettings {
        /**
         * status is 1 when the requested screen was started, and 0 when the app-details fallback
         * ran. errMsg then carries the exception message.
         */
        public Integer status;
        public String errMsg;
        public Result_openPermissionSettings(Integer status, String errMsg){
            this.status = status;
            this.errMsg = errMsg;
        }
    }

    public static class Opt_notificationPermissionRequest {
    }

    public static class Result_notificationPermissionRequest {
        /**
         * data is 1 for granted and 0 for declined. Unlike the other result fields, it has no
         * public modifier.
         */
        Object data;
        public Result_notificationPermissionRequest(Object data){
            this.data = data;
        }
    }
}
