// Stand-in for React Native's MainPackageConfig (com.facebook.react.shell), not served by the registry.
package com.facebook.react.shell;

public class MainPackageConfig {
}
