package com.lorriria.nt.ability;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorriria.core.Core;
import com.lorriria.util.ClassUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One implementation of a plugin's API (e.g. the "file" backend of storage). The plugin finds
 * its adapters by simple class name, keys them by {@link #name}, and calls their public methods
 * {@code api(Activity, Opt_x, Callback<Result_x>)} by the API name.
 *
 * An adapter is enabled when the class named by {@link #classPath2CheckEnabled} can be loaded
 * and the string resource named by {@link #stringXml2CheckEnabled} exists (empty: no check).
 */
public class PluginAdapter<P extends Plugin> {

    public String name;
    public String version;
    public ArrayList<String> apiList = new ArrayList<>();

    /** Class that must be loadable for this adapter to be enabled ("" or null: no check). */
    protected String classPath2CheckEnabled = "";
    /** String resource that must exist for this adapter to be enabled ("" or null: no check). */
    protected String stringXml2CheckEnabled = "";

    /** Origin code -> code/text of the error sent to JS. Filled by {@link #setDefaultMsg}. */
    protected HashMap<Integer, String> mDefaultMsg = new HashMap<>();

    /** Managed by the subclasses that init lazily. */
    protected boolean isInited;

    /** The plugin this adapter was registered with. */
    protected P plugin;

    public boolean isEnabled() {
        if (!TextUtils.isEmpty(classPath2CheckEnabled) && !ClassUtil.isClassExists(classPath2CheckEnabled, false)) {
            return false;
        }
        return hasStringXml(Core.getAppContext());
    }

    /** True when no string resource is required, the context is not known yet, or it exists. */
    boolean hasStringXml(Context context) {
        if (TextUtils.isEmpty(stringXml2CheckEnabled) || context == null) {
            return true;
        }
        return context.getResources().getIdentifier(stringXml2CheckEnabled, "string", context.getPackageName()) != 0;
    }

    void attach(P plugin) {
        this.plugin = plugin;
    }

    public void init(Context context) {
        setDefaultMsg(context);
        onInit(context);
    }

    protected void onInit(Context context) {
    }

    protected void setDefaultMsg(Context context) {
    }

    /** The code for an origin code: its entry in mDefaultMsg, or the number itself. */
    protected String getSubMsgCodeByOriginCode(int originCode) {
        String code = mDefaultMsg.get(originCode);
        return code != null ? code : String.valueOf(originCode);
    }

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** Emits on the plugin's emitter; PluginMgr hands it on to JS as a notify. */
    public void emit(String event) {
        emit(event, null);
    }

    public void emit(String event, Object data) {
        if (plugin != null) {
            plugin.emitter.emit(event, data);
        }
    }
}
