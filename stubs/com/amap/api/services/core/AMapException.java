// Stand-in for the AMap search SDK (com.amap.api.services.core), not served by the registry.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
