// Stand-in for React Native's JavaScriptModule (com.facebook.react.bridge), not served by the
// registry: marker of the interfaces whose calls go to the JS side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
