// Stand-in for the TapTap SDK (com.taptap.sdk), not served by the registry.
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
