package com.lorriria.nt.ability.plugin.log;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.nt.ability.plugin.game.debug.CocosDebugController;
import com.lorriria.nt.ability.plugin.game.debug.DebugGameSession;

/**
 * Debug logging level handed to the React side with the config answer. In a local debug run (a
 * debuggable build with an active debug session) the config answer gets
 * data.appConfig.ntDebugConfig.debugLevel = 3 unless it has a level already.
 */
public class NtDebugLog {
    private static final String TAG = "NtDebugLog";
    public static final int LOCAL_DEBUG_LEVEL = 3;

    public static boolean isLocalDebug(Activity activity, Bundle bundle) {
        DebugGameSession session = CocosDebugController.getActiveSession(activity);
        return session != null && session.isValid();
    }

    /**
     * Returns res itself when nothing is to be added (not debug, not a JSON object, or a level
     * already set), else the answer with the level added.
     */
    public static String entryResponseByEnsuringLocalNtDebugConfig(String res, boolean debug) {
        if (!debug || res == null) return res;
        try {
            JsonObject root = JsonParser.parseString(res).getAsJsonObject();
            JsonObject data = child(root, "data");
            JsonObject appConfig = child(data, "appConfig");
            JsonObject ntDebugConfig = child(appConfig, "ntDebugConfig");
            if (ntDebugConfig.has("debugLevel")) return res;
            ntDebugConfig.addProperty("debugLevel", LOCAL_DEBUG_LEVEL);
            return root.toString();
        } catch (Exception e) {
            Log.w(TAG, "not a config answer, left as it is: " + e.getMessage());
            return res;
        }
    }

    private static JsonObject child(JsonObject parent, String name) {
        if (!parent.has(name) || !parent.get(name).isJsonObject()) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }
}
