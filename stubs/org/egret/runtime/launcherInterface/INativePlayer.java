// Stand-in for the Egret Native runtime's INativePlayer (org.egret.runtime.launcherInterface), not
// served by the registry: the player interface the runtime's Java layer (NativePlayer) implements.
package org.egret.runtime.launcherInterface;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.HashMap;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }

    void initAndSetCurrent(Activity activity, HashMap<String, String> options);

    Object getFrameLayout();

    void cleanGameCache();

    void initJsConsole(FrameLayout rootLayout);

    void pause();

    void resume();

    void setGameExiting(boolean force);

    void setRuntimeInterface(String interfaceName, INativeInterface nativeInterface);

    void callEgretInterface(String interfaceName, String message);

    String[] getRuntimeVersions();

    void setOption(String key, String value);
}
