// Stand-in for DCloud uni-app (io.dcloud.feature.uniapp), not served by the registry: a JS callback
// handed to a module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invokeAndKeepAlive(Object data);
}
