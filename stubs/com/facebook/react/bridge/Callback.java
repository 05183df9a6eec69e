// Stand-in for React Native's bridge Callback (com.facebook.react.bridge), not served by the registry.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
