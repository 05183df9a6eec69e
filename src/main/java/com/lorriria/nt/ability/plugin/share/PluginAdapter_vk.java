/*
 * Shares text, or an image with text, to the app named by VK_PACKAGE using an explicit ACTION_SEND
 * intent. Results are reported as SHARE_EVENT_NAME events, and failures also go through the
 * caller's Callback. share validates its input, lazily registers an activity-result listener via
 * doInit, checks that the package is installed, then builds the text and picks an image URL. When
 * there is an image, a cached thread pool fetches or locates the file off the main thread and
 * returns to the UI thread for shareImageInternal; image problems fall back to shareTextInternal.
 * The success event is emitted only from the activity-result listener, once a result with
 * REQUEST_CODE arrives.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginAdapter_vk extends PluginAdapter<Plugin_share> {
    private static final String TAG = "PluginAdapter_vk";
    private static final String VK_PACKAGE = "com.vkontakte.android";
    private static final String SHARE_EVENT_NAME = "vkShareEvent";
    /**
     * Ties each share launch to the listener registered in doInit; activity results with any other
     * request code are ignored.
     */
    private static final int REQUEST_CODE = 1099;
    /**
     * Static, so all adapter instances share one unbounded pool; threads are created on demand and
     * reused for later image tasks.
     */
    private static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    public PluginAdapter_vk() {
        this.name = "vk";
        this.version = "1.0.0";
        apiList.add("share");
    }

    /**
     * Registers a one-shot listener on the global emitter. Any activity result carrying
     * REQUEST_CODE counts as a finished share, whatever its result code.
     */
    private void doInit() {
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String name, ActivityEvent.Data_onActivityResult bean, Emitter emitter) {
                if (bean.requestCode == REQUEST_CODE) {
                    emit(SHARE_EVENT_NAME, new Plugin_callback_bean("success", "", ""));
                    // The listener removes itself and clears isInited, so the next share call
                    // registers a fresh listener instead of relying on one that is gone.
                    Core.emitter.off(ActivityEvent.Data_onActivityResult.EVENT, this);
                    isInited = false;
                }
            }
        });

        // Set after registering, so repeated share calls before a result arrives do not stack
        // duplicate listeners.
        isInited = true;
    }

    @Override
    protected void setDefaultMsg(Context mContext) {
        super.setDefaultMsg(mContext);

        // These origin codes are the ones this class passes to getSubMsgCodeByOriginCode and to
        // Result_share.
        mDefaultMsg.put(10001, "vk_not_install");            // VK未安装或不可用
        mDefaultMsg.put(10002, "vk_share_param_invalid");    // 分享参数无效
        mDefaultMsg.put(10003, "vk_share_failed");           // 分享动作执行失败
    }

    public void share(Activity activity, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        // Each failure is reported twice: once as a fail event and once through callback.success,
        // with 0 as the first Result_share argument.
        if (activity == null || opt == null) {
            emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", getSubMsgCodeByOriginCode(10002), "activity/opt is null"));

            if (callback != null) {
                callback.success(
                        new Plugin_share.Result_share(0, 10002, "activity/opt is null"));
            }

            return;
        }

        if (!isInited) {
            doInit();
        }

        // The installation check happens before any text or file work, so a missing app fails fast
        // with 10001.
        if (!PhoneUtil.checkApkExist(activity, VK_PACKAGE)) {
            emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", getSubMsgCodeByOriginCode(10001), "has not install vk"));

            if (callback != null) {
                callback.success(
                        new Plugin_share.Result_share(0, 10001, "has not install vk"));
            }

            return;
        }

        String shareText = buildShareText(opt);
        String imageUrl = resolveImageUrl(opt);
        Log.i(TAG, "share start, hasImageUrl=" + !TextUtils.isEmpty(imageUrl) + ", imageUrl=" + imageUrl);

        // A non-empty image URL makes share return at once. Any further event or callback comes
        // later from the pool task via the UI thread.
        if (!TextUtils.isEmpty(imageUrl)) {
            cachedThreadPool.execute(() -> {
                Log.i(TAG, "share image task start, thread=" + Thread.currentThread().getName());
                try {
                    // Network download and file writing happen here on the pool thread, not on the
                    // main thread.
                    File tempFile = downloadImageToFile(activity, imageUrl);
                    if (tempFile != null && tempFile.exists()) {
                        Log.i(TAG, "download image success, go shareImageInternal, path=" + tempFile.getAbsolutePath() + ", size=" + tempFile.length());
                        // Switches back to the UI thread before any intent is built or launched.
                        activity.runOnUiThread(() -> shareImageInternal(activity, tempFile, shareText, callback));
                    } else {
                        Log.w(TAG, "download image failed, fallback to text share, imageFile=" + tempFile);
                        activity.runOnUiThread(() -> shareTextInternal(activity, shareText, callback));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "share image exception: " + e.getMessage(), e);
                    activity.runOnUiThread(() -> shareTextInternal(activity, shareText, callback));
                }
            });
            return;
        }

        Log.i(TAG, "share no imageUrl, go shareTextInternal directly");
        shareTextInternal(activity, shareText, callback);
    }

    /**
     * Empty text is treated as invalid parameters (10002). For example, options that carry only an
     * image URL reach this point with null text when an image fallback happens.
     */
    private void shareTextInternal(Activity activity, String shareText, Callback<Plugin_share.Result_share> callback) {
        if (TextUtils.isEmpty(shareText)) {
            emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", getSubMsgCodeByOriginCode(10002), "share text is empty"));
            if (callback != null) {
                callback.success(
                        new Plugin_share.Result_share(0, 10002, "share text is empty"));
            }
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setPackage(VK_PACKAGE);

        try {
            Log.i(TAG, "shareTextInternal startActivityForResult, textLength=" + (shareText == null ? 0 : shareText.length()));
            safedk_Activity_startActivityForResult(activity, intent, REQUEST_CODE);
            Log.i(TAG, "shareTextInternal startActivityForResult invoked");
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "startActivityForResult failed: " + e.getMessage());
            emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", getSubMsgCodeByOriginCode(10003), e.getMessage()));
            if (callback != null) {
                callback.success(
                        new Plugin_share.Result_share(0, 10003, e.getMessage()));
            }
        }
    }

    private void shareImageInternal(Activity activity, File imageFile, String shareText, Callback<Plugin_share.Result_share> callback) {
        Log.i(TAG, "shareImageInternal start, file=" + imageFile.getAbsolutePath() + ", size=" + imageFile.length());
        Uri imageUri;
        try {
            // getFileUri throws once every candidate authority has failed; that failure becomes a
            // text-only share.
            imageUri = getFileUri(activity, imageFile);
        } catch (Exception e) {
            Log.w(TAG, "getFileUri failed, fallback to text share: " + e.getMessage());
            shareTextInternal(activity, shareText, callback);
            return;
        }

        // Read access is granted to the package directly and again through the intent flag below,
        // so the content URI can be opened under either mechanism.
        activity.grantUriPermission(VK_PACKAGE, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // Text is optional here, so an image with no title, description or link still shares.
        if (!TextUtils.isEmpty(shareText)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(VK_PACKAGE);

        try {
            Log.i(TAG, "shareImageInternal startActivityForResult, uri=" + imageUri);
            safedk_Activity_startActivityForResult(activity, intent, REQUEST_CODE);
            Log.i(TAG, "shareImageInternal startActivityForResult invoked");
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "startActivityForResult image failed: " + e.getMessage());
            // Falls back to text; any event or callback for this attempt then comes from
            // shareTextInternal.
            shareTextInternal(activity, shareText, callback);
        }
    }

    /**
     * Joins title, description and link with newlines, skipping empty parts; content is used only
     * when all three are empty. Example: title "A", empty description, link "u" gives "A\nu". The
     * method returns null rather than "" when nothing is found.
     */
    private String buildShareText(Plugin_share.Opt_share opt) {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(opt.shareTitle)) {
            builder.append(opt.shareTitle);
        }

        if (!TextUtils.isEmpty(opt.shareDes)) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(opt.shareDes);
        }

        String shareUrl = resolveLink(opt);
        if (!TextUtils.isEmpty(shareUrl)) {
            if (builder.length() > 0) {
                builder.append("\n");
            }
            builder.append(shareUrl);
        }

        if (builder.length() == 0 && !TextUtils.isEmpty(opt.content)) {
            builder.append(opt.content);
        }

        return builder.length() == 0 ? null : builder.toString();
    }

    /**
     * Returns the first non-empty value in the order shareUrl, systemLink, contentUrl,
     * shareContent.
     */
    private String resolveLink(Plugin_share.Opt_share opt) {
        if (!TextUtils.isEmpty(opt.shareUrl)) {
            return opt.shareUrl;
        }

        if (!TextUtils.isEmpty(opt.systemLink)) {
            return opt.systemLink;
        }

        if (!TextUtils.isEmpty(opt.contentUrl)) {
            return opt.contentUrl;
        }

        if (!TextUtils.isEmpty(opt.shareContent)) {
            return opt.shareContent;
        }

        return null;
    }

    /**
     * Only the first entry of imageUrlList is considered. For a list ["", "x"], the list is
     * skipped and bitmapUrl is tried next.
     */
    private String resolveImageUrl(Plugin_share.Opt_share opt) {
        if (!TextUtils.isEmpty(opt.imageUrl)) {
            return opt.imageUrl;
        }

        if (opt.imageUrlList != null && !opt.imageUrlList.isEmpty() && !TextUtils.isEmpty(opt.imageUrlList.get(0))) {
            return opt.imageUrlList.get(0);
        }

        if (!TextUtils.isEmpty(opt.bitmapUrl)) {
            return opt.bitmapUrl;
        }

        return null;
    }

    /**
     * Tries three FileProvider authorities derived from the app's own package in order and returns
     * the first URI that getUriForFile accepts. getUriForFile throws IllegalArgumentException when
     * an authority is not declared or does not cover the file's path.
     */
    private Uri getFileUri(Activity activity, File file) {
        String packageName = activity.getPackageName();
        String[] authorities = new String[] {
                packageName + ".HyFileprovider",
                packageName + ".fileprovider",
                packageName + ".qq.fileprovider"
        };

        IllegalArgumentException lastException = null;
        for (String authority : authorities) {
            try {
                Uri uri = FileProvider.getUriForFile(activity, authority, file);
                Log.d(TAG, "getFileUri success, provider=" + authority + ", uri=" + uri);
                return uri;
            } catch (IllegalArgumentException e) {
                lastException = e;
                Log.w(TAG, "getFileUri failed, provider=" + authority + ", msg=" + e.getMessage());
            }
        }

        // Reached only when all three authorities failed; the last failure is kept as the cause.
        throw new IllegalArgumentException("Failed to get file URI for " + file.getAbsolutePath(), lastException);
    }

    private File downloadImageToFile(Activity activity, String imageUrl) {
        Log.i(TAG, "downloadImageToFile start, url=" + imageUrl);
        if (TextUtils.isEmpty(imageUrl)) {
            Log.w(TAG, "downloadImageToFile abort, imageUrl is empty");
            return null;
        }

        if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
            File localFile = new File(imageUrl);
            Log.i(TAG, "downloadImageToFile local file, exists=" + localFile.exists() + ", path=" + localFile.getAbsolutePath());
            return localFile.exists() ? localFile : null;
        }

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        Bitmap bitmap = null;
        FileOutputStream fos = null;

        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setDoInput(true);
            // Allows 15 seconds to connect and 30 seconds between reads.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            Log.i(TAG, "downloadImageToFile connect start");
            connection.connect();
            Log.i(TAG, "downloadImageToFile connect ok, responseCode=" + connection.getResponseCode()
                    + ", contentLength=" + connection.getContentLength()
                    + ", contentType=" + connection.getContentType());
            inputStream = connection.getInputStream();
            Log.i(TAG, "downloadImageToFile decodeStream start");
            // decodeStream returns null when the bytes are not a decodable image, and the method
            // then returns null so the caller shares text.
            bitmap = BitmapFactory.decodeStream(inputStream);

            if (bitmap == null) {
                Log.w(TAG, "downloadImageToFile decodeStream result=null");
                return null;
            }
            Log.i(TAG, "downloadImageToFile decodeStream ok, size=" + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", byteCount=" + bitmap.getByteCount());

            File tempDir = new File(activity.getExternalCacheDir(), "vk_share");
            if (!tempDir.exists()) {
                boolean mkdirResult = tempDir.mkdirs();
                Log.i(TAG, "downloadImageToFile create cacheDir=" + tempDir.getAbsolutePath() + ", success=" + mkdirResult);
            }

            // The millisecond timestamp gives each download its own file name inside vk_share.
            File imageFile = new File(tempDir, "vk_share_" + System.currentTimeMillis() + ".jpg");
            fos = new FileOutputStream(imageFile);
            Log.i(TAG, "downloadImageToFile compress start, target=" + imageFile.getAbsolutePath());
            boolean compressResult = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            Log.i(TAG, "downloadImageToFile compress ok=" + compressResult + ", fileSize=" + imageFile.length() + ", path=" + imageFile.getAbsolutePath());
            return imageFile;
        } catch (Throwable e) {
            Log.e(TAG, "downloadImageToFile error: " + e.getMessage(), e);
            return null;
        } finally {
            // The bitmap is recycled once the file exists, since only the file is used afterwards.
            // The cleanup below runs on every exit path, including the early null-bitmap return.
            if (bitmap != null) {
                bitmap.recycle();
            }

            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) {
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }
            Log.i(TAG, "downloadImageToFile end");
        }
    }

    // SafeDK wrapper around Activity.startActivityForResult
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        // Logs a fixed marker line, then delegates; a null intent makes the call a no-op.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
