// Stand-in for React Native's PermissionListener (com.facebook.react.modules.core), not served by the registry.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
