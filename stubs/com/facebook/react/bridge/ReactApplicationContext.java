// Stand-in for React Native's ReactApplicationContext (com.facebook.react.bridge), not served by the registry.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context == null ? null : (context.getApplicationContext() != null ? context.getApplicationContext() : context));
    }
}
