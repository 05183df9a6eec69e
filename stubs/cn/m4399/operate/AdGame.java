// Stand-in for the 4399 game SDK (cn.m4399.operate), not served by the registry: the single-player (ad) mode's init, finished at once.
package cn.m4399.operate;

import android.app.Activity;

public class AdGame {
    public static void init(Activity activity, OperateConfig config, OpeInitedListener listener) {
        OperateCenter.getInstance().setConfig(config);
        listener.onInitFinished();
    }
}
