// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry.
package com.luck.picture.lib.config;

public class SelectorProviders {
    private static final SelectorProviders INSTANCE = new SelectorProviders();
    private SelectorConfig config = new SelectorConfig();

    public static SelectorProviders getInstance() {
        return INSTANCE;
    }

    public SelectorConfig getSelectorConfig() {
        return config;
    }

    /** A new pick starts from fresh settings. */
    public void reset() {
        config = new SelectorConfig();
    }
}
