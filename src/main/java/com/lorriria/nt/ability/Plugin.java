/*
 * Adapters are created lazily and once. The first call to isEnabled, init, getAdapter or getInfo
 * runs prepareAdapters, which instantiates the listed classes by reflection. It keeps the
 * PluginAdapters that have a name and report enabled, attaches them, and keys them by name in
 * insertion order. init then drops adapters whose string resource is missing and initializes the
 * rest. run looks up an adapter and dispatches to its method by reflection, turning every failure
 * into a callback error, while boot fills config from JSON using the type argument C declared by
 * the subclass.
 */
package com.lorriria.nt.ability;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.lorriria.core.Callback;
import com.lorriria.core.Emitter;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.util.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A named group of APIs served by one or more adapters. The adapters are the classes named by
 * {@link #onPrepareAdapterClassNames2Register()} (simple names in the plugin's own package);
 * absent or disabled ones are skipped. A request {@code run(act, adapterName, api, param, cb)}
 * calls the adapter's public method {@code api(Activity, X, Callback)}, X being built from param.
 * C is the type of the config given to {@link #boot}.
 */
public class Plugin<C> {

    private static final String TAG = "Plugin";

    public String name;
    public String version;
    public ArrayList<String> apiList = new ArrayList<>();

    /** Events of the adapters; PluginMgr listens to all of them. */
    public Emitter emitter = new Emitter();

    protected C config;

    /**
     * Keeps adapters in registration order, which is the order getInfo reports. A later adapter
     * with the same name replaces the earlier one but keeps its position.
     */
    protected LinkedHashMap<String, PluginAdapter> adapterMap = new LinkedHashMap<>();
    /**
     * Set at the start of prepareAdapters, so preparation runs at most once per plugin, even if it
     * throws.
     */
    private boolean adaptersPrepared;

    /**
     * The default lists no adapters, so a plugin that does not override it is never enabled.
     */
    protected ArrayList<String> onPrepareAdapterClassNames2Register() {
        return new ArrayList<>();
    }

    /** Adds an instance of each class named by onPrepareAdapterClassNames2Register that exists. */
    protected void onPrepareAdapters2Register(ArrayList list) {
        ArrayList<String> classNames = onPrepareAdapterClassNames2Register();
        if (classNames == null) return;
        // Simple names are resolved against the subclass's package. For example, "FileAdapter" in
        // a plugin in com.x.storage becomes com.x.storage.FileAdapter; a name that contains a dot
        // is used as given.
        String pkg = getClass().getPackage() == null ? "" : getClass().getPackage().getName() + ".";
        for (String className : classNames) {
            try {
                Class<?> clazz = Class.forName(className.contains(".") ? className : pkg + className);
                // newInstance needs an accessible no-argument constructor. Without one, the
                // Throwable is caught and the adapter is skipped just like a missing class.
                list.add(clazz.newInstance());
            } catch (Throwable e) {
                // the adapter is not part of this build
                Log.d(TAG, "Adapter [" + className + "] of plugin [" + name + "] skipped: " + e);
            }
        }
    }

    /**
     * synchronized stops concurrent first callers from building adapterMap twice.
     */
    @SuppressWarnings("unchecked")
    protected synchronized void prepareAdapters() {
        if (adaptersPrepared) return;
        adaptersPrepared = true;
        ArrayList list = new ArrayList();
        onPrepareAdapters2Register(list);
        for (Object item : list) {
            // The list is raw and the method that fills it can be overridden, so items that are
            // not PluginAdapters are filtered out here.
            if (!(item instanceof PluginAdapter)) continue;
            PluginAdapter adapter = (PluginAdapter) item;
            try {
                // isEnabled may load classes and read resources; if it throws, the adapter is
                // treated as disabled.
                if (adapter.name == null || !adapter.isEnabled()) continue;
            } catch (Throwable e) {
                continue;
            }
            adapter.attach(this);
            adapterMap.put(adapter.name, adapter);
        }
    }

    /** Enabled when at least one adapter is. */
    public boolean isEnabled() {
        prepareAdapters();
        return !adapterMap.isEmpty();
    }

    public void init(Context context) {
        prepareAdapters();
        // Iterates over a copy because adapters are removed from the map inside the loop.
        for (PluginAdapter adapter : new ArrayList<>(adapterMap.values())) {
            // The check in isEnabled passes while the app context is still null. This one uses the
            // given context, so an adapter kept at preparation can still be dropped here.
            if (!adapter.hasStringXml(context)) {
                adapterMap.remove(adapter.name);
                continue;
            }
            try {
                // A failed init is only logged; the adapter stays in the map and can still be
                // called.
                adapter.init(context);
            } catch (Throwable e) {
                Log.e(TAG, "Adapter [" + adapter.name + "] of plugin [" + name + "] failed to init", e);
            }
        }
    }

    public C getConfig() {
        return config;
    }

    public PluginAdapter getAdapter(String adapterName) {
        prepareAdapters();
        return adapterMap.get(adapterName);
    }

    /** Parses the config into C and answers the plugin's Info. */
    @SuppressWarnings("unchecked")
    public void boot(Activity activity, JsonObject config, Callback<Info> callback) {
        Msg err = null;
        Class<?> configClass = getConfigClass();
        // With no resolvable C or no config, the field keeps its previous value and boot still
        // answers with the Info.
        if (configClass != null && config != null) {
            try {
                // A parse failure leaves config unchanged and is returned as err together with the
                // Info, not instead of it.
                this.config = (C) JsonUtil.fromJson(config, configClass);
            } catch (Exception e) {
                err = new Msg_common(Msg_common.CODE_unknownException, String.valueOf(e.getMessage()));
            }
        }
        callback.call(err, getInfo());
    }

    public Info getInfo() {
        prepareAdapters();
        Info info = new Info();
        info.name = name;
        info.version = version;
        // Shares the plugin's own list rather than a copy.
        info.apiList = apiList;
        for (PluginAdapter adapter : adapterMap.values()) {
            AdapterInfo adapterInfo = new AdapterInfo();
            adapterInfo.name = adapter.name;
            adapterInfo.version = adapter.version;
            adapterInfo.apiList = adapter.apiList;
            info.adapters.add(adapterInfo);
        }
        return info;
    }

    /**
     * Walks up from the runtime class to the first superclass written as Plugin<...>. For example,
     * a class StoragePlugin extending Plugin<StorageConfig> yields StorageConfig. A raw Plugin, a
     * type variable, or a generic argument such as List<String> yields null.
     */
    private Class<?> getConfigClass() {
        Class<?> clazz = getClass();
        while (clazz != null && clazz != Plugin.class) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Plugin.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                return arg instanceof Class ? (Class<?>) arg : null;
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * Calls the adapter's public method named api that takes (Activity, X, Callback), X built from
     * param (null param: null X). Errors come back through the callback.
     */
    public void run(Activity activity, String adapterName, String api, JsonObject param, Callback callback) {
        // getAdapter prepares adapters first, so run works even if init was never called.
        PluginAdapter adapter = getAdapter(adapterName);
        if (adapter == null) {
            callback.fail(new Msg_common(Msg_common.CODE_adapterNotExists, "adapter [" + adapterName + "] of plugin [" + name + "] not exists"));
            return;
        }
        Method method = findApi(adapter.getClass(), api);
        if (method == null) {
            callback.fail(new Msg_common(Msg_common.CODE_apiNotExists, "api [" + api + "] of adapter [" + adapterName + "] of plugin [" + name + "] not exists"));
            return;
        }
        Object opt;
        try {
            // The found method's second parameter type decides what param is parsed into. For
            // example, read(Activity, Opt_read, Callback) parses param as Opt_read.
            opt = param == null ? null : JsonUtil.fromJson(param, method.getParameterTypes()[1]);
        } catch (Exception e) {
            callback.fail(new Msg_common(Msg_common.CODE_unknownException, String.valueOf(e.getMessage())));
            return;
        }
        try {
            // The callback is handed to the API, and a normal return does not answer it, so the
            // API itself must call it.
            method.invoke(adapter, activity, opt, callback);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            Log.e(TAG, "api [" + name + "." + adapterName + "." + api + "] threw", cause);
            if (cause instanceof MsgException) {
                callback.fail((MsgException) cause);
            } else {
                callback.fail(new Msg_common(Msg_common.CODE_unknownException, String.valueOf(cause)));
            }
        } catch (Exception e) {
            callback.fail(new Msg_common(Msg_common.CODE_unknownException, String.valueOf(e)));
        }
    }

    /**
     * Returns the first public instance method, inherited ones included, that is named api, takes
     * three parameters, and ends in a Callback. The middle parameter type is not checked.
     */
    static Method findApi(Class<?> clazz, String api) {
        if (api == null) return null;
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(api) || Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] types = method.getParameterTypes();
            // isAssignableFrom(Activity.class) lets the first parameter be Activity or a supertype
            // such as Context or Object.
            if (types.length == 3 && types[0].isAssignableFrom(Activity.class) && Callback.class.isAssignableFrom(types[2])) {
                return method;
            }
        }
        return null;
    }

    /**
     * What boot answers: the plugin's name, version and APIs, plus one AdapterInfo per prepared
     * adapter.
     */
    public static class Info {
        public String name;
        public String version;
        public ArrayList<String> apiList;
        public ArrayList<AdapterInfo> adapters = new ArrayList<>();
        public Msg err;
    }

    public static class AdapterInfo {
        public String name;
        public String version;
        public ArrayList<String> apiList;
    }
}
