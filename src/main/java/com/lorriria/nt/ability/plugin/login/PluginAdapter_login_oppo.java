/*
 * Login adapter built on the oppo adapter; it sets version 1.0.1 and adds login, report and
 * jumpToComment to its API list.
 */
package com.lorriria.nt.ability.plugin.login;

import com.lorriria.nt.ability.plugin.adpter.oppo.PluginAdapter_oppo;

public class PluginAdapter_login_oppo extends PluginAdapter_oppo {

    public PluginAdapter_login_oppo() {
        version = "1.0.1";

        apiList.add("login");
        apiList.add("report");
        apiList.add("jumpToComment");
    }
}
