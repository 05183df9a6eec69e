// Stand-in for the Weibo SDK (com.sina.weibo.sdk), not served by the registry.
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
