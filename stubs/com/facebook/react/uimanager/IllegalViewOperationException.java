// Stand-in for React Native's IllegalViewOperationException (com.facebook.react.uimanager), not
// served by the registry.
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {
    public IllegalViewOperationException(String msg) {
        super(msg);
    }
}
