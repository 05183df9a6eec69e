/*
 * Shares text or an image to the app whose package is LINE_PACKAGE, reporting each outcome as a
 * "lineShareEvent" emission and, on failure, a callback.success whose Result_share carries the
 * error code. share first checks that the package is installed and joins the title and description
 * into an optional caption. For contentType "2" it picks a link and launches the app with text on
 * the UI thread. Otherwise it picks an image URL, downloads and re-encodes it on the shared
 * cachedThreadPool, exposes the file through a FileProvider URI and starts an ACTION_SEND on the
 * UI thread. Every launch uses REQUEST_CODE, which the listener registered in doInit matches to
 * route results into onActivityResult.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.PhoneUtil;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @描述: 分享line
 */
public class PluginAdapter_line extends PluginAdapter<Plugin_share> {
    private static final String TAG = "PluginAdapter_line";
    private static final String LINE_PACKAGE = "jp.naver.line.android";
    private static final int REQUEST_CODE = 1001;
    /**
     * One static cached pool shared by all instances; it runs the image downloads so network and
     * file I/O stay off the UI thread.
     */
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public PluginAdapter_line() {
        this.name = "line";
        this.version = "1.0.0";
        apiList.add("share");
    }

    /**
     * Registers a listener on Core.emitter for activity results and passes only those with
     * REQUEST_CODE to onActivityResult.
     */
    private void doInit(Activity activity) {
        try {
            Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
                @Override
                public void onEvent(String name, ActivityEvent.Data_onActivityResult dataOnActivityResult, Emitter emitter) {
                    if (dataOnActivityResult.requestCode == REQUEST_CODE) {
                        onActivityResult(dataOnActivityResult.activity, dataOnActivityResult.requestCode, dataOnActivityResult.resultCode, dataOnActivityResult.intent);
                    }
                }
            });
            // Set only after registration returns without throwing; on an error the flag stays
            // false and the next share call retries doInit.
            isInited = true;
        } catch (Error | Exception e) {
            Log.e(TAG, "doInit error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void share(Activity activity, Plugin_share.Opt_share opt_share, Callback<Plugin_share.Result_share> callback) {
        // Registration is lazy and happens on the first share, so results are only routed after
        // share has been called once.
        if (!isInited) {
            doInit(activity);
        }
        Log.d(TAG, "开始line分享");
        Log.d(TAG, "opt -->" + new Gson().toJson(opt_share));

        // An absent package ends the call at once with code 10001, before any text, link or image
        // is resolved.
        if (!PhoneUtil.checkApkExist(activity, LINE_PACKAGE)) {
            Log.d(TAG, "share: line not installed");
            emit("lineShareEvent", new Plugin_callback_bean("fail", "10001", "line not installed"));
            if (callback != null) {
                callback.success(new Plugin_share.Result_share(0, 10001, "line not installed"));
            }
            return;
        }

        // Joins the non-empty title and description with a newline, so shareTitle "Hi" and
        // shareDes "Go" give "Hi\nGo", and either one alone is used as is.
        StringBuilder sbText = new StringBuilder();
        if (!TextUtils.isEmpty(opt_share.shareTitle)) {
            sbText.append(opt_share.shareTitle);
        }
        if (!TextUtils.isEmpty(opt_share.shareDes)) {
            if (sbText.length() > 0) {
                sbText.append("\n");
            }
            sbText.append(opt_share.shareDes);
        }
        // Null rather than "" when both parts are empty, so later steps can treat the caption as
        // missing.
        final String shareText = sbText.length() > 0 ? sbText.toString() : null;

        // contentType is compared as a string, so a null or any value other than "2" falls through
        // to the image path.
        if ("2".equals(opt_share.contentType)) {
            final String shareLink = resolveLineShareLink(opt_share);
            if (!TextUtils.isEmpty(shareLink)) {
                // The activity is launched on the UI thread; a failure there, including the
                // IllegalStateException from setLineComponent, is reported as code 1100.
                activity.runOnUiThread(() -> {
                    try {
                        String messageText = buildShareMessage(shareText, shareLink);
                        shareTextToLine(activity, messageText);
                        emit("lineShareEvent", new Plugin_callback_bean("success", "1", ""));
                        Log.d(TAG, "share: line text share started");
                    } catch (Exception e) {
                        Log.e(TAG, "share text error: " + e.getMessage(), e);
                        emit("lineShareEvent", new Plugin_callback_bean("fail", "1100", "exception: " + e.getMessage()));
                        if (callback != null) {
                            callback.success(new Plugin_share.Result_share(0, 1100, "exception: " + e.getMessage()));
                        }
                    }
                });
            } else {
                Log.d(TAG, "share: shareLink is empty for contentType=2");
                emit("lineShareEvent", new Plugin_callback_bean("fail", "10003", "shareLink is empty"));
                if (callback != null) {
                    callback.success(new Plugin_share.Result_share(0, 10003, "shareLink is empty"));
                }
            }
            return;
        }

        // Reached only for non-"2" content; an empty result ends with code 10002 below.
        final String shareImageUrl = resolveImageUrl(opt_share);
        if (!TextUtils.isEmpty(shareImageUrl)) {
            cachedThreadPool.execute(() -> {
                try {
                    File imageFile = downloadImageToFile(activity, shareImageUrl);
                    // downloadImageToFile returns null both when the bytes don't decode as a
                    // bitmap and on an IOException, and both give code 10004.
                    if (imageFile == null || !imageFile.exists()) {
                        Log.d(TAG, "share: download image failed");
                        emit("lineShareEvent", new Plugin_callback_bean("fail", "10004", "download image failed"));
                        if (callback != null) {
                            callback.success(new Plugin_share.Result_share(0, 10004, "download image failed"));
                        }
                        return;
                    }

                    // The download runs on the pool thread, but the share intent is started back
                    // on the UI thread.
                    activity.runOnUiThread(() -> {
                        try {
                            shareImageToLine(activity, imageFile, shareText);
                            emit("lineShareEvent", new Plugin_callback_bean("success", "", ""));
                            Log.d(TAG, "share: line image share started");
                        } catch (Exception e) {
                            Log.e(TAG, "share image error: " + e.getMessage(), e);
                            emit("lineShareEvent", new Plugin_callback_bean("fail", "1100", "exception: " + e.getMessage()));
                            if (callback != null) {
                                callback.success(new Plugin_share.Result_share(0, 1100, "exception: " + e.getMessage()));
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "share error: " + e.getMessage());
                    emit("lineShareEvent", new Plugin_callback_bean("fail", "1100", "exception: " + e.getMessage()));
                    if (callback != null) {
                        callback.success(new Plugin_share.Result_share(0, 1100, "exception: " + e.getMessage()));
                    }
                }
            });
            return;
        }

        Log.d(TAG, "share: imageUrl is empty");
        emit("lineShareEvent", new Plugin_callback_bean("fail", "10002", "imageUrl is empty"));
        if (callback != null) {
            callback.success(new Plugin_share.Result_share(0, 10002, "imageUrl is empty"));
        }
    }

    /**
     * Returns the first non-empty field in the fixed order lineLink, shareContent, content,
     * systemLink, contentUrl, shareUrl, or null if all are empty.
     */
    private String resolveLineShareLink(Plugin_share.Opt_share opt) {
        if (!TextUtils.isEmpty(opt.lineLink)) {
            return opt.lineLink;
        }
        if (!TextUtils.isEmpty(opt.shareContent)) {
            return opt.shareContent;
        }
        if (!TextUtils.isEmpty(opt.content)) {
            return opt.content;
        }
        if (!TextUtils.isEmpty(opt.systemLink)) {
            return opt.systemLink;
        }
        if (!TextUtils.isEmpty(opt.contentUrl)) {
            return opt.contentUrl;
        }
        if (!TextUtils.isEmpty(opt.shareUrl)) {
            return opt.shareUrl;
        }
        return null;
    }

    private String resolveImageUrl(Plugin_share.Opt_share opt) {
        // Only the first list entry is checked; if it is empty the method moves to imageUrl even
        // when later entries are set.
        if (opt.imageUrlList != null && !opt.imageUrlList.isEmpty() && !TextUtils.isEmpty(opt.imageUrlList.get(0))) {
            return opt.imageUrlList.get(0);
        }
        if (!TextUtils.isEmpty(opt.imageUrl)) {
            return opt.imageUrl;
        }
        if (!TextUtils.isEmpty(opt.bitmapUrl)) {
            return opt.bitmapUrl;
        }
        // shareContent is the last fallback here as well, so the same field can serve as either a
        // link or an image URL depending on contentType.
        if (!TextUtils.isEmpty(opt.shareContent)) {
            return opt.shareContent;
        }
        return null;
    }

    /**
     * With title "Hi" and link "u" the result is "Hi\nu"; if either is empty the other is returned
     * alone.
     */
    private String buildShareMessage(String title, String link) {
        if (TextUtils.isEmpty(title)) {
            return link;
        }
        if (TextUtils.isEmpty(link)) {
            return title;
        }
        return title + "\n" + link;
    }

    /**
     * Tries the URI deep link first and falls back to an explicit ACTION_SEND text intent when
     * nothing resolves it or building it throws.
     */
    private void shareTextToLine(Activity activity, String content) {
        if (TextUtils.isEmpty(content)) {
            throw new IllegalArgumentException("share text is empty");
        }

        try {
            // The message is percent-encoded with Uri.encode, so newlines and spaces survive
            // inside the path of the deep link.
            Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(content)));
            deepLinkIntent.setPackage(LINE_PACKAGE);
            // Launches only if an activity in LINE_PACKAGE resolves the deep link; the return
            // skips the ACTION_SEND fallback.
            if (activity.getPackageManager().resolveActivity(deepLinkIntent, 0) != null) {
                safedk_Activity_startActivityForResult(activity, deepLinkIntent, REQUEST_CODE);
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, "shareTextToLine deep link failed: " + e.getMessage());
        }

        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.setType("text/plain");
        textIntent.putExtra(Intent.EXTRA_TEXT, content);
        // Throws IllegalStateException if the package has no activity for plain text sends, which
        // the caller reports as 1100.
        setLineComponent(activity, textIntent);
        safedk_Activity_startActivityForResult(activity, textIntent, REQUEST_CODE);
    }

    private void shareImageToLine(Activity activity, File imageFile, String captionText) {
        if (imageFile == null || !imageFile.exists()) {
            throw new IllegalArgumentException("image file is null or not exists");
        }

        Uri imageUri = getFileUri(activity, imageFile);
        // Grants read access to LINE_PACKAGE directly in addition to the intent flag below.
        activity.grantUriPermission(LINE_PACKAGE, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        if (!TextUtils.isEmpty(captionText)) {
            intent.putExtra(Intent.EXTRA_TEXT, captionText);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setLineComponent(activity, intent);

        safedk_Activity_startActivityForResult(activity, intent, REQUEST_CODE);
    }

    /**
     * Turns the intent into an explicit one, aimed at the first activity in LINE_PACKAGE that
     * handles it, so no chooser appears.
     */
    private void setLineComponent(Activity activity, Intent intent) {
        PackageManager packageManager = activity.getPackageManager();
        intent.setPackage(LINE_PACKAGE);
        // setPackage above limits this query to activities of LINE_PACKAGE that can handle the
        // intent's action and type.
        List<ResolveInfo> shareInfoList = packageManager.queryIntentActivities(intent, 0);

        if (shareInfoList == null || shareInfoList.isEmpty()) {
            throw new IllegalStateException("LINE cannot handle share intent");
        }

        ResolveInfo targetInfo = null;
        // Entries without activityInfo are skipped, and the first one whose package matches wins.
        for (ResolveInfo resolveInfo : shareInfoList) {
            if (resolveInfo.activityInfo == null) {
                continue;
            }
            if (LINE_PACKAGE.equals(resolveInfo.activityInfo.packageName)) {
                targetInfo = resolveInfo;
                break;
            }
        }

        if (targetInfo == null || targetInfo.activityInfo == null) {
            throw new IllegalStateException("LINE target activity not found");
        }

        intent.setComponent(new ComponentName(targetInfo.activityInfo.packageName, targetInfo.activityInfo.name));
    }

    private Uri getFileUri(Activity activity, File imageFile) {
        // Tries the three authorities in this order and returns the URI from the first one that
        // accepts the file.
        String[] providerAuthorities = new String[]{
                activity.getPackageName() + ".HyFileprovider",
                activity.getPackageName() + ".fileprovider",
                activity.getPackageName() + ".qq.fileprovider"
        };

        IllegalArgumentException lastException = null;
        for (String authority : providerAuthorities) {
            try {
                Uri uri = FileProvider.getUriForFile(activity, authority, imageFile);
                Log.d(TAG, "getFileUri success, provider=" + authority + ", uri=" + uri);
                return uri;
            } catch (IllegalArgumentException e) {
                lastException = e;
                Log.w(TAG, "getFileUri failed, provider=" + authority + ", msg=" + e.getMessage());
            }
        }

        // Reached when all three authorities fail; the last failure is kept as the cause.
        throw new IllegalArgumentException("Failed to get file URI for " + imageFile.getAbsolutePath(), lastException);
    }

    private File downloadImageToFile(Activity activity, String imageUrl) {
        try {
            // Downloads the URL, decodes it fully into memory and rewrites it as a JPEG file, so
            // any source format the decoder reads ends up as JPEG.
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            Bitmap bitmap;
            try {
                connection.setDoInput(true);
                connection.connect();
                try (InputStream inputStream = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } finally {
                // Disconnects in finally, so the connection is released whether decoding succeeds
                // or throws.
                connection.disconnect();
            }

            if (bitmap == null) {
                return null;
            }

            File cacheDir = new File(activity.getExternalCacheDir(), "line_share");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // The millisecond timestamp gives each share its own file name.
            File destination = new File(cacheDir, "line_share_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fileOutputStream = new FileOutputStream(destination)) {
                // Quality 100 keeps the re-encoded image close to the decoded bitmap.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            return destination;
        } catch (IOException e) {
            Log.e(TAG, "downloadImageToFile error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Receives the results that doInit routes here and only logs them.
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            Log.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        }
    }

    /**
     * Logs a fixed marker and then starts the activity for a result; a null intent returns without
     * starting anything.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
