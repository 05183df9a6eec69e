/*
 * Persists at most one DebugGameSession as Gson JSON under a single key in private shared
 * preferences reached through the application context. load and save both reject sessions that
 * fail isValid, and clear empties the whole preferences file.
 */
package com.lorriria.nt.ability.plugin.game.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public final class DebugSessionStore {
    private static final String PREF_NAME = "modo_cocos_debug_config";
    private static final String KEY_SESSION = "debug_session_v1";
    private static final Gson GSON = new Gson();

    private DebugSessionStore() {
    }

    public static DebugGameSession load(Context context) {
        if (context == null) {
            return null;
        }
        // A missing key yields "", which is treated the same as an absent session.
        String json = prefs(context).getString(KEY_SESSION, "");
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            DebugGameSession session = GSON.fromJson(json, DebugGameSession.class);
            // Unparsable JSON, which the catch handles, and parsed but invalid sessions both come
            // back as null.
            return session != null && session.isValid() ? session : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean save(Context context, DebugGameSession session) {
        if (context == null || session == null || !session.isValid()) {
            return false;
        }
        // commit writes synchronously and reports success, which matters because callers restart
        // the game right after saving.
        return prefs(context).edit().putString(KEY_SESSION, GSON.toJson(session)).commit();
    }

    public static void clear(Context context) {
        if (context != null) {
            // Clears every key in this preferences file, not only the session key.
            prefs(context).edit().clear().commit();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
