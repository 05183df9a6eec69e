// Stand-in for the Adjust SDK (com.adjust.sdk), not served by the registry: a session answer.
package com.adjust.sdk;

public class AdjustSessionSuccess {
    public String message;
    public String adid;

    @Override
    public String toString() {
        return "AdjustSessionSuccess{message=" + message + ", adid=" + adid + "}";
    }
}
