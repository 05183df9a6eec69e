// Stand-in for the Adjust SDK (com.adjust.sdk), not served by the registry: a failed session.
package com.adjust.sdk;

public class AdjustSessionFailure {
    public String message;

    @Override
    public String toString() {
        return "AdjustSessionFailure{message=" + message + "}";
    }
}
