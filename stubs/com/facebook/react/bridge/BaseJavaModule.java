// Stand-in for React Native's BaseJavaModule (com.facebook.react.bridge), not served by the registry.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
    public Map<String, Object> getConstants() {
        return null;
    }

    public boolean canOverrideExistingModule() {
        return false;
    }
}
