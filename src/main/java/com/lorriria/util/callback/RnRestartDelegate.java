package com.lorriria.util.callback;

/** Told when React Native has to be restarted (e.g. the layout direction changed). */
public interface RnRestartDelegate {
    void onRequireRestartReactNative();
}
