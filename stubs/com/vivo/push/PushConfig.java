// Stand-in for vivo push (com.vivo.push), not served by the registry: the init options.
package com.vivo.push;

public class PushConfig {
    public boolean agreePrivacyStatement;

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder agreePrivacyStatement(boolean agree) {
            config.agreePrivacyStatement = agree;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
