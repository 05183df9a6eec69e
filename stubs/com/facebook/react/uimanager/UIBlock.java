// Stand-in for React Native's UIBlock (com.facebook.react.uimanager), not served by the registry.
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
