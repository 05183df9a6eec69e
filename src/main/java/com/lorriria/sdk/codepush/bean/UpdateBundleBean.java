package com.lorriria.sdk.codepush.bean;

import com.lorriria.nt.ability.plugin.game.Plugin_game;

/**
 * The old SDK's bundle update request is the game plugin's Opt_updateBundle (cdnList, path,
 * tryCount, connectTimeout, updateMode), and its result the plugin's Result_updateBundle.
 */
public class UpdateBundleBean extends Plugin_game.Opt_updateBundle {

    public static class Result_updateBundle extends Plugin_game.Result_updateBundle {
        public Result_updateBundle(int status) {
            super(status);
        }
    }
}
