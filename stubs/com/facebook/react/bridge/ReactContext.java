// Stand-in for React Native's ReactContext (com.facebook.react.bridge), not served by the registry.
// It holds the native modules its ReactInstanceManager created and the current activity, and
// hands on host lifecycle and activity events to the registered listeners. The JS side is
// absent: getJSModule returns a proxy whose calls go to the JS-call listener that a runner or
// test sets with setJsCallListener (none by default, then the call is only logged).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    /** Where calls on JS modules go (the JS side of this stand-in). */
    public interface JsCallListener {
        void onJsCall(ReactContext context, Class<?> module, String method, Object[] args);
    }

    private static volatile JsCallListener sJsCallListener;

    public static void setJsCallListener(JsCallListener listener) {
        sJsCallListener = listener;
    }

    private final LinkedHashMap<Class<?>, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> mCurrentActivity;
    private boolean mDestroyed;

    public ReactContext(Context base) {
        super(base);
    }

    public void registerNativeModule(NativeModule module) {
        mNativeModules.put(module.getClass(), module);
    }

    public Collection<NativeModule> getNativeModules() {
        return new ArrayList<>(mNativeModules.values());
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules.values()) {
            if (nativeModuleInterface.isInstance(module)) return (T) module;
        }
        return null;
    }

    public NativeModule getNativeModule(String moduleName) {
        for (NativeModule module : mNativeModules.values()) {
            if (moduleName.equals(module.getName())) return module;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    JsCallListener listener = sJsCallListener;
                    if (listener != null) {
                        listener.onJsCall(this, jsInterface, method.getName(), args == null ? new Object[0] : args);
                    } else {
                        Log.d("ReactNativeJS", jsInterface.getSimpleName() + "." + method.getName()
                                + (args == null ? "[]" : Arrays.deepToString(args)));
                    }
                    return null;
                });
    }

    public boolean hasActiveCatalystInstance() {
        // This is true from construction until destroy, with no JS instance behind it; React
        // Native's version also needs a catalyst instance.
        return !mDestroyed;
    }

    public boolean hasActiveReactInstance() {
        return !mDestroyed;
    }

    public boolean hasCurrentActivity() {
        return getCurrentActivity() != null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity == null ? null : mCurrentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.remove(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.remove(listener);
    }

    public void runOnUiQueueThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void onHostResume(Activity activity) {
        setCurrentActivity(activity);
        for (LifecycleEventListener l : mLifecycleEventListeners) l.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener l : mLifecycleEventListeners) l.onHostPause();
    }

    public void onHostDestroy() {
        for (LifecycleEventListener l : mLifecycleEventListeners) l.onHostDestroy();
        mCurrentActivity = null;
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (ActivityEventListener l : mActivityEventListeners) l.onNewIntent(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener l : mActivityEventListeners) l.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * This does nothing here; React Native's ReactContext passes the change to its
     * WindowFocusChangeListeners.
     */
    public void onWindowFocusChange(boolean hasFocus) {
    }

    public void destroy() {
        // This only raises the flag that hasActiveReactInstance and hasActiveCatalystInstance
        // read, and listeners, modules and the activity stay; React Native's context also destroys
        // its catalyst instance.
        mDestroyed = true;
    }
}
