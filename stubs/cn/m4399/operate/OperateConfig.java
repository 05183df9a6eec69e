// Stand-in for the 4399 game SDK (cn.m4399.operate), not served by the registry: the settings, kept as built.
package cn.m4399.operate;

import android.app.Activity;

public class OperateConfig {
    public enum PopLogoStyle {POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO}

    public enum PopWinPosition {POS_LEFT, POS_RIGHT}

    public String gameKey;
    public int orientation;
    public boolean debugEnabled;
    public boolean compatNotch;
    public boolean supportExcess;
    public PopLogoStyle popLogoStyle;
    public PopWinPosition popWinPosition;

    public static class Builder {
        private final OperateConfig c = new OperateConfig();

        /**
         * This stub ignores the activity argument: it is neither kept nor checked.
         */
        public Builder(Activity activity) {
        }

        public Builder setGameKey(String v) {
            c.gameKey = v;
            return this;
        }

        public Builder setOrientation(int v) {
            c.orientation = v;
            return this;
        }

        public Builder setDebugEnabled(boolean v) {
            c.debugEnabled = v;
            return this;
        }

        public Builder compatNotch(boolean v) {
            c.compatNotch = v;
            return this;
        }

        public Builder setSupportExcess(boolean v) {
            c.supportExcess = v;
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle v) {
            c.popLogoStyle = v;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition v) {
            c.popWinPosition = v;
            return this;
        }

        public OperateConfig build() {
            return c;
        }
    }
}
