package com.lorriria.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.plugin.game.Plugin_game;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Game videos: loadGameVideo makes a video playable (a bundled asset, or a download into
 * files/VideoDownload/ under the name playGameVideo looks for); loadSkipConfig reads how the skip
 * button looks, from the JSON file beside the video (same path, ".json").
 */
public class GameVideoUtil {

    /** Where and how the skip button is shown; left/top/right/bottom are fractions of the screen. */
    public static class SkipConfig {
        public String imagePath;
        public boolean imageIsAsset;
        public String direction;
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    /** Answers 1 when the video is available (bundled or downloaded), else fails. */
    public static void loadGameVideo(Activity activity, Plugin_game.Opt_loadGameVideo in, Callback<Plugin_game.Result_loadGameVideo> callback) {
        if (in == null || TextUtils.isEmpty(in.path)) {
            callback.fail(new Msg("game", "pathEmpty", null));
            return;
        }
        if (!TextUtils.isEmpty(FileUtil.resolveExistingAssetPath(activity, in.path))) {
            callback.success(new Plugin_game.Result_loadGameVideo(1));
            return;
        }
        String dir = FileUtil.getDir(activity, "VideoDownload");
        String dstPath = dir + activity.getPackageName() + "_" + in.path.hashCode() + ".mp4";
        if (new File(dstPath).exists()) {
            callback.success(new Plugin_game.Result_loadGameVideo(1));
            return;
        }
        FileUtil.DownloadOpt opt = new FileUtil.DownloadOpt();
        opt.renameMode = true;
        Callback<FileUtil.DownloadResult> downloaded = new Callback<FileUtil.DownloadResult>() {
            @Override
            protected void onHandler(Msg err, FileUtil.DownloadResult data) {
                if (err != null) {
                    callback.fail(err);
                } else {
                    callback.success(new Plugin_game.Result_loadGameVideo(1));
                }
            }
        };
        if (in.path.startsWith("http://") || in.path.startsWith("https://")) {
            FileUtil.download(in.path, dstPath, opt, downloaded);
        } else {
            String[] cdnList = CdnUrlCacheHelper.loadCdnList(activity).toArray(new String[0]);
            FileUtil.download(activity, cdnList, in.path, dstPath, 2, opt, FileUtil.DownloadType.TYPE_OTHER.toString(), downloaded);
        }
    }

    /** The skip config of the video at path, or null (no skip button) when there is none. */
    public static SkipConfig loadSkipConfig(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) return null;
        int dot = path.lastIndexOf('.');
        String jsonPath = (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".json";
        String asset = FileUtil.resolveExistingAssetPath(context, jsonPath);
        if (TextUtils.isEmpty(asset)) return null;
        try (InputStream in = context.getAssets().open(asset)) {
            byte[] bytes = FileUtil.readAsBytes(in);
            return new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), SkipConfig.class);
        } catch (Exception e) {
            return null;
        }
    }
}
