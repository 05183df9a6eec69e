package com.lorriria.rn;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Plays React Native's part for the module tests: contexts, an activity, and the JS side. */
public class RnTestHost {

    /** A call made on a JS module: module simple name, method, args. */
    public static class JsCall {
        public final String module;
        public final String method;
        public final Object[] args;

        JsCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }
    }

    public final Activity activity;
    public final ReactApplicationContext appContext;
    public final ThemedReactContext themedContext;
    public final List<JsCall> jsCalls = new ArrayList<>();

    public RnTestHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        appContext.setCurrentActivity(activity);
        themedContext = new ThemedReactContext(appContext, activity);
        ReactContext.setJsCallListener((context, module, method, args) ->
                jsCalls.add(new JsCall(module.getSimpleName(), method, args)));
    }

    /** The calls of one JS method, oldest first. */
    public List<JsCall> calls(String method) {
        List<JsCall> out = new ArrayList<>();
        for (JsCall c : jsCalls) {
            if (c.method.equals(method)) out.add(c);
        }
        return out;
    }

    public static void close() {
        ReactContext.setJsCallListener(null);
    }
}
