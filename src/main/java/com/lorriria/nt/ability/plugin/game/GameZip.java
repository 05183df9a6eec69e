package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.other.ProgressInfo;
import com.lorriria.util.CacheUtils;
import com.lorriria.util.FileUtil;
import com.lorriria.util.SPUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The game's zip package: updateGameZip downloads it from the CDN list (or its full url) and
 * unpacks it where the game view loads it from, reporting download and unzip progress; the
 * cache calls measure and clear what it left.
 */
public class GameZip {

    private static final String TAG = "GameZip";
    /** SP key of the name of the last zip unpacked, and the directory it went to (name|dir). */
    private static final String KEY_GAME_ZIP = "key_game_zip";

    private static volatile GameZip instance;

    public interface OnProgressListener {
        void onHandler(ProgressInfo p);
    }

    public static GameZip getInstance() {
        if (instance == null) {
            synchronized (GameZip.class) {
                if (instance == null) {
                    instance = new GameZip();
                }
            }
        }
        return instance;
    }

    /** Where zips are downloaded to. */
    public static String getZipDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/game_zip/";
    }

    /** Where a zip is unpacked when the option names no directory. */
    public static String getGameDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/game_file/";
    }

    /**
     * Answers {status: 1} once the zip is unpacked, {status: 0} when the same zip is already
     * unpacked in the same place, and fails with "update_game_zip_error" when the download or the
     * unzip fails.
     */
    public void updateGameZip(final Activity activity, final Plugin_game.Opt_updateGameZip opt,
                              final Callback<Plugin_game.Result_updateGameZip> callback,
                              final OnProgressListener listener) {
        if (opt == null || TextUtils.isEmpty(opt.path)) {
            callback.fail(new Msg_game("update_game_zip_error", "path is empty"));
            return;
        }
        final String fileName = opt.path.substring(opt.path.lastIndexOf("/") + 1);
        final String dstDir = TextUtils.isEmpty(opt.dstPath) ? getGameDir(activity) : FileUtil.resolvePath(activity, opt.dstPath);
        final String mark = fileName + "|" + dstDir;
        if (mark.equals(SPUtil.getInstance(activity).getString(KEY_GAME_ZIP)) && new File(dstDir).isDirectory()) {
            Log.d(TAG, "game zip already unpacked: " + mark);
            callback.success(new Plugin_game.Result_updateGameZip(0));
            return;
        }

        FileUtil.DownloadOpt downloadOpt = new FileUtil.DownloadOpt();
        if (opt.connectTimeout > 0) {
            downloadOpt.connectTimeout = opt.connectTimeout;
        }
        downloadOpt.onProgress = new Listener<ProgressInfo>() {
            @Override
            protected void onHandler(ProgressInfo info) {
                if (listener != null) listener.onHandler(info);
            }
        };
        final String savePath = getZipDir(activity) + fileName;
        final Callback<FileUtil.DownloadResult> onDownloaded = new Callback<FileUtil.DownloadResult>() {
            @Override
            protected void onHandler(Msg err, FileUtil.DownloadResult result) {
                if (err != null) {
                    Log.e(TAG, "game zip download failed: " + err);
                    callback.fail(new Msg_game("update_game_zip_error", err.toString()));
                    return;
                }
                final File zip = new File(result.realPath);
                final long[] entries = {0};
                ArrayList<String> errors;
                try {
                    errors = FileUtil.unzip(zip, dstDir, false, new Listener<ProgressInfo>() {
                        @Override
                        protected void onHandler(ProgressInfo info) {
                            entries[0] = info.cur;
                            if (listener != null) listener.onHandler(info);
                        }
                    });
                } catch (MsgException e) {
                    callback.fail(new Msg_game("update_game_zip_error", e.msg.toString()));
                    return;
                }
                // A file that is no zip unpacks nothing and reports no error.
                if (errors != null || entries[0] == 0) {
                    FileUtil.remove(zip);
                    callback.fail(new Msg_game("update_game_zip_error", "unzip failed: " + zip.getName()));
                    return;
                }
                SPUtil.getInstance(activity).putString(KEY_GAME_ZIP, mark);
                FileUtil.remove(zip);
                callback.success(new Plugin_game.Result_updateGameZip(1));
            }
        };
        String lower = opt.path.toLowerCase();
        if (opt.cdnList == null || opt.cdnList.length == 0 || lower.startsWith("http://") || lower.startsWith("https://")) {
            FileUtil.download(opt.path, savePath, downloadOpt, onDownloaded);
        } else {
            FileUtil.download(activity, opt.cdnList, opt.path, savePath, opt.tryCount, downloadOpt,
                    FileUtil.DownloadType.TYPE_GAME.toString(), onDownloaded);
        }
    }

    /** Formatted size of the downloaded zips and the unpacked game. */
    public String getCacheSize(Activity activity) {
        long size = CacheUtils.getFolderSize(new File(getZipDir(activity))) + CacheUtils.getFolderSize(new File(getGameDir(activity)));
        String[] last = lastUnpack(activity);
        if (last != null && !last[1].equals(getGameDir(activity))) {
            size += CacheUtils.getFolderSize(new File(last[1]));
        }
        return CacheUtils.getFormatSize(size);
    }

    /** Removes the zips and the unpacked game, so the next updateGameZip downloads again. */
    public void clearCache(Activity activity) {
        String[] last = lastUnpack(activity);
        if (last != null) {
            FileUtil.remove(last[1]);
        }
        FileUtil.remove(getZipDir(activity));
        FileUtil.remove(getGameDir(activity));
        SPUtil.getInstance(activity).putString(KEY_GAME_ZIP, "");
    }

    private String[] lastUnpack(Context context) {
        String mark = SPUtil.getInstance(context).getString(KEY_GAME_ZIP);
        if (TextUtils.isEmpty(mark) || !mark.contains("|")) {
            return null;
        }
        return new String[]{mark.substring(0, mark.indexOf('|')), mark.substring(mark.indexOf('|') + 1)};
    }
}
