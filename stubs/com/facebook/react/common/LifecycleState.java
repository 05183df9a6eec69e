// Stand-in for React Native's LifecycleState (com.facebook.react.common), not served by the registry.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
