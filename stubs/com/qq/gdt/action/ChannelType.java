// Stand-in for the GDT (Tencent ads) action SDK (com.qq.gdt.action), not served by the registry:
// the attribution channels.
package com.qq.gdt.action;

public enum ChannelType {
    CHANNEL_UNKNOWN, CHANNEL_NATURAL, CHANNEL_BYTEDANCE, CHANNEL_KUAISHOU, CHANNEL_ALIBABA,
    CHANNEL_BAIDU, CHANNEL_OTHERS, CHANNEL_TENCENT
}
