package com.lorriria.sdk.codepush;

import android.app.Activity;

import com.lorriria.nt.ability.plugin.game.Plugin_game;
import com.lorriria.sdk.codepush.bean.UpdateBundleBean;
import com.lorriria.sdk.codepush.core.Callback;
import com.lorriria.sdk.codepush.core.Msg;
import com.lorriria.sdk.codepush.other.ProgressInfo;

/**
 * The old SDK's React bundle update is the game plugin's RnCodePush (same bundle store, same
 * download and unzip): the request is handed on as is, its result and progress come back in the
 * old SDK's types, and onStart names the file when its download starts.
 */
public class RnCodePush {

    private static final RnCodePush INSTANCE = new RnCodePush();

    public interface OnProgressListener {
        void onStart(String url);

        void onHandler(ProgressInfo progressInfo);
    }

    public static RnCodePush getInstance() {
        return INSTANCE;
    }

    public void updateBundle(Activity activity, UpdateBundleBean bean,
                             final Callback<UpdateBundleBean.Result_updateBundle> callback,
                             final OnProgressListener listener) {
        final String[] started = {null};
        com.lorriria.nt.ability.plugin.game.RnCodePush.getInstance().updateBundle(activity, bean,
                new com.lorriria.core.Callback<Plugin_game.Result_updateBundle>() {
                    @Override
                    protected void onHandler(com.lorriria.core.Msg err, Plugin_game.Result_updateBundle result) {
                        if (callback == null) {
                            return;
                        }
                        if (err == null) {
                            callback.success(new UpdateBundleBean.Result_updateBundle(result == null ? 0 : result.status));
                        } else {
                            callback.fail(new Msg(err.type, err.code, err.arg));
                        }
                    }
                },
                progress -> {
                    if (listener == null) {
                        return;
                    }
                    if (progress.curFile != null && !progress.curFile.equals(started[0])) {
                        started[0] = progress.curFile;
                        listener.onStart(progress.curFile);
                    }
                    listener.onHandler(progress);
                });
    }
}
