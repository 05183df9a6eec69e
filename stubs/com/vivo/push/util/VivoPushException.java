// Stand-in for vivo push (com.vivo.push), not served by the registry: its checked exception.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
