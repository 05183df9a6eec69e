// Stand-in for NetEase Yidun HTProtect (com.netease.htprotect), not served by the registry: the
// settings init is given, kept as they are set.
package com.netease.htprotect;

import java.util.LinkedHashMap;
import java.util.Map;

public class HTProtectConfig {
    public int serverType;
    public String gameKey;
    public String channel;
    public final Map<String, String> extraData = new LinkedHashMap<>();

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setExtraData(String key, String value) {
        extraData.put(key, value);
    }
}
