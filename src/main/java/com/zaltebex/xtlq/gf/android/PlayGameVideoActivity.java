package com.zaltebex.xtlq.gf.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorriria.driverlibrary.preload.PreloadUtil;
import com.lorriria.nt.ability.plugin.game.view.PlayGameVideoDialog;

/**
 * Plays one of the game's videos full screen (the game plugin's PlayGameVideoDialog) and returns
 * to MainActivity with request code 16641. The video is taken from the SD preload folder, else
 * from the bundled assets ("game" + path), else from the game's domain. Result code: 1 played to
 * the end, 2 skipped, 0 failed or no source.
 */
public class PlayGameVideoActivity extends Activity {

    public static final int REQUEST_CODE = 16641;
    public static final int RESULT_PLAYED = 1;
    public static final int RESULT_SKIPPED = 2;
    public static final int RESULT_FAILED = 0;

    public static void open(Activity activity, boolean resExists, boolean netExists, boolean sdExists, String path) {
        Intent intent = new Intent(activity, PlayGameVideoActivity.class);
        intent.putExtra("resExists", resExists);
        intent.putExtra("netExists", netExists);
        intent.putExtra("sdExists", sdExists);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        boolean fromAssets = false;
        String url = null;
        if (path != null) {
            if (intent.getBooleanExtra("sdExists", false)) {
                url = PreloadUtil.preloadPath + path;
            } else if (intent.getBooleanExtra("resExists", false)) {
                url = "game" + path;
                fromAssets = true;
            } else if (intent.getBooleanExtra("netExists", false)) {
                url = MainActivity.mGameDomain + path;
            }
        }
        if (url == null) {
            finishWith(RESULT_FAILED);
            return;
        }
        PlayGameVideoDialog.showDialog(this, fromAssets, url, false, new PlayGameVideoDialog.PlayGameVideoCallback() {
            @Override
            public void onPlayOk() {
                finishWith(RESULT_PLAYED);
            }

            @Override
            public void onPlayError() {
                finishWith(RESULT_FAILED);
            }

            @Override
            public void onPlayPass() {
                finishWith(RESULT_SKIPPED);
            }
        });
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
