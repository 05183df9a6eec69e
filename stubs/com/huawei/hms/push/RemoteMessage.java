// Stand-in for Huawei HMS push (com.huawei.hms.push), not served by the registry: a message handed
// to the messaging service, its data a JSON string.
package com.huawei.hms.push;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
