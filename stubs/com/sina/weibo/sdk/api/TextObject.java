// Stand-in for the Weibo SDK (com.sina.weibo.sdk), not served by the registry: shared text.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
