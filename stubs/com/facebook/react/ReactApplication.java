// Stand-in for React Native's ReactApplication (com.facebook.react), not served by the registry:
// the Application that hands out the app's ReactNativeHost.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
