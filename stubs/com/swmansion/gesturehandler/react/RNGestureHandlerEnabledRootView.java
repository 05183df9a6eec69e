// Stand-in for react-native-gesture-handler 1.x's RNGestureHandlerEnabledRootView
// (com.swmansion.gesturehandler.react), not served by the registry: a ReactRootView (touches are
// not intercepted here).
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
