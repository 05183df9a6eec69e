// Stand-in for the Honor game center joint SDK (com.hihonor.gamecenter.gcjointsdk), not served by
// the registry: what init is given, kept as built.
package com.hihonor.gamecenter.gcjointsdk.sdk;

public class AppParams {
    public interface AntiAddictionCallback {
        void onExit();
    }

    public String appId;
    public String cpId;
    public String sandBoxToken;
    public boolean enableLog;
    public AntiAddictionCallback antiAddictionCallback;

    public static class Builder {
        private final AppParams p = new AppParams();

        public Builder setAppId(String v) {
            p.appId = v;
            return this;
        }

        public Builder setCpId(String v) {
            p.cpId = v;
            return this;
        }

        public Builder setSanBoxToken(String v) {
            p.sandBoxToken = v;
            return this;
        }

        public Builder setEnableLog(boolean v) {
            p.enableLog = v;
            return this;
        }

        public Builder setAntiAddictionCallback(AntiAddictionCallback v) {
            p.antiAddictionCallback = v;
            return this;
        }

        public AppParams build() {
            return p;
        }
    }
}
