// Stand-in for AsyncStorage's native module (com.reactnativecommunity.asyncstorage), not served by
// the registry: a small working key-value store in the app's SharedPreferences file "RKStorage"
// (the library keeps a SQLite table of that name). multiGet answers as the library does:
// callback(null, [[key, value], ...]), value null when the key is absent.
package com.reactnativecommunity.asyncstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;

public class AsyncStorageModule extends ReactContextBaseJavaModule {

    public AsyncStorageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNCAsyncStorage";
    }

    private SharedPreferences prefs() {
        Context context = getReactApplicationContext();
        if (context == null) {
            try {
                // The app hands a null context while no React context exists yet.
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return context.getSharedPreferences("RKStorage", Context.MODE_PRIVATE);
    }

    @ReactMethod
    public void multiGet(ReadableArray keys, Callback callback) {
        SharedPreferences sp = prefs();
        WritableArray data = Arguments.createArray();
        for (int i = 0; i < keys.size(); i++) {
            WritableArray row = Arguments.createArray();
            row.pushString(keys.getString(i));
            row.pushString(sp.getString(keys.getString(i), null));
            data.pushArray(row);
        }
        callback.invoke(null, data);
    }

    @ReactMethod
    public void multiSet(ReadableArray keyValueArray, Callback callback) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < keyValueArray.size(); i++) {
            ReadableArray pair = keyValueArray.getArray(i);
            editor.putString(pair.getString(0), pair.getString(1));
        }
        editor.commit();
        callback.invoke();
    }
}
