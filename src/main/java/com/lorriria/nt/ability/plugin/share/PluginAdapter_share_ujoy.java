/*
 * Shares an image through the UJoySDK after the user picks a platform in a ShareDialog built from
 * the caller's type list. share checks that the list is non-empty, and showShareDialog turns each
 * recognised entry into a dialog option. The chosen option routes to either the Instagram path or
 * the native UJoySDK.share path, and both resolve the image the same way. Base64 data is decoded
 * and rewritten as a JPEG in the external cache, an http or https imageUrl is downloaded on
 * SHARE_EXECUTOR and handed back to the UI thread, and any other imageUrl goes to the SDK
 * unchanged. Success is reported as soon as the SDK call returns without throwing.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.basic.share.ShareDialog;
import com.lorriria.nt.ability.plugin.basic.share.ShareOption;
import com.ujoy.games.sdk.UJoySDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分享插件 Adapter —— UJoySDK 渠道，使用 UJoySDK 的分享能力。
 *
 * 调用时必须由宿主传入 type 列表（若为空则不分享）。
 */
public class PluginAdapter_share_ujoy extends PluginAdapter<Plugin_share> {

    private static final String TAG = "Adapter_share_ujoy";
    private static final String LOG_PREFIX = "[UjoySDK] ";

    /**
     * Static cached pool shared by every instance of this adapter; it creates threads as downloads
     * need them and reuses idle ones, and each download task posts its outcome back with
     * runOnUiThread before touching the SDK or the callback.
     */
    private static final ExecutorService SHARE_EXECUTOR = Executors.newCachedThreadPool();

    public PluginAdapter_share_ujoy() {
        // The adapter is tied to the UJoySDK class named here and exposes a single api, share,
        // under the name ujoy.
        classPath2CheckEnabled = "com.ujoy.games.sdk.UJoySDK";
        name = "ujoy";
        version = "1.0.0";
        apiList.add("share");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        Log.i(TAG, LOG_PREFIX + "share ujoy adapter init");
    }

    /**
     * A null opt or a null or empty type list fails with code -1 before any dialog is built. A
     * throwable escaping the dialog setup is reported through success with a Result_share built
     * from 0, 1100 and the message, not through fail.
     */
    public void share(Activity activity, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        try {
            if (opt == null || opt.type == null || opt.type.isEmpty()) {
                if (callback != null) {
                    callback.fail(new Msg_share("-1", "type is empty, share dialog required"));
                }
                return;
            }
            showShareDialog(activity, opt, callback);
        } catch (Throwable e) {
            Log.e(TAG, LOG_PREFIX + "share error", e);
            if (callback != null) {
                callback.success(new Plugin_share.Result_share(0, 1100, e.getMessage()));
            }
        }
    }

    /**
     * Builds one ShareOption per type entry whose name canonicalizes to instagram or system, and
     * drops the others silently. Entries are not de-duplicated, so a list holding both "ins" and
     * "ig" shows two instagram options. The listener runs later on the user's choice, so failures
     * inside it are not caught by this try block.
     */
    private void showShareDialog(Activity activity, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        try {
            ShareDialog dialog = new ShareDialog(activity);

            List<ShareOption> shareOptions = new ArrayList<>();
            for (Plugin_share.ChuxinShareContentList item : opt.type) {
                String name = canonicalizePlatformName(item.name);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }

                // A remote icon URL wins over the bundled icons: the option gets resource id 0 and
                // the URL is set on it instead.
                if (!TextUtils.isEmpty(item.iconUrl) && (item.iconUrl.startsWith("http://") || item.iconUrl.startsWith("https://"))) {
                    ShareOption option = new ShareOption(name, 0);
                    option.setIconUrl(item.iconUrl);
                    shareOptions.add(option);
                    continue;
                }

                int defaultIcon = R.mipmap.icon_push_logo;
                if ("instagram".equals(name)) {
                    defaultIcon = R.mipmap.icon_ins;
                } else if ("system".equals(name)) {
                    defaultIcon = R.mipmap.icon_more;
                }
                shareOptions.add(new ShareOption(name, defaultIcon));
            }

            // If every entry was dropped, for example a type list holding only "facebook", the
            // dialog is never shown and the caller gets -1.
            if (shareOptions.isEmpty()) {
                if (callback != null) {
                    callback.fail(new Msg_share("-1", "no supported share platform in type list"));
                }
                return;
            }

            dialog.addShareOptions(shareOptions);
            dialog.setOnShareListener(option -> {
                // Option names are already lowercase canonical values, so these compares match
                // them exactly; any other name fails with -6.
                if ("instagram".equalsIgnoreCase(option.getName())) {
                    runShareInstagramWithPreparedPath(activity, opt, callback);
                } else if ("system".equalsIgnoreCase(option.getName())) {
                    shareUjoyNative(activity, opt, callback);
                } else if (callback != null) {
                    callback.fail(new Msg_share("-6", "Unknown share platform: " + option.getName()));
                }
            });
            dialog.show();
        } catch (Exception e) {
            Log.e(TAG, LOG_PREFIX + "showShareDialog", e);
            if (callback != null) {
                callback.fail(new Msg_share("error", e.getMessage()));
            }
        }
    }

    /**
     * Maps aliases case-insensitively to the two supported platforms: "INS", "ig" and "Instagram"
     * become instagram, and "Native" and "system" become system. Null, empty or any other name
     * gives null, which the caller treats as unsupported.
     */
    private String canonicalizePlatformName(String platformName) {
        if (TextUtils.isEmpty(platformName)) {
            return null;
        }
        String lowerCase = platformName.toLowerCase();
        if ("ins".equals(lowerCase) || "instagram".equals(lowerCase) || "ig".equals(lowerCase)) {
            return "instagram";
        }
        if ("system".equals(lowerCase) || "native".equals(lowerCase)) {
            return "system";
        }
        return null;
    }

    /**
     * Native share path, tried in order: base64, then a remote imageUrl, then imageUrl as a local
     * path. When both image fields are empty it fails with -2.
     */
    private void shareUjoyNative(Activity activity, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        try {
            if (opt == null) {
                if (callback != null) {
                    callback.fail(new Msg_share("-2", "opt is null"));
                }
                return;
            }

            if (!TextUtils.isEmpty(opt.base64)) {
                File file = writeBase64ToCacheFile(activity, opt.base64);
                if (file == null) {
                    if (callback != null) {
                        callback.fail(new Msg_share("-3", "base64 decode or write failed"));
                    }
                    return;
                }
                // The base64 branch passes null as the description, while the other two branches
                // pass opt.desc.
                UJoySDK.share(activity, file.getAbsolutePath(), null);
                if (callback != null) {
                    callback.success(new Plugin_share.Result_share(1));
                }
                return;
            }

            String imageUrl = opt.imageUrl;
            if (TextUtils.isEmpty(imageUrl)) {
                if (callback != null) {
                    callback.fail(new Msg_share("-2", "image is empty (base64 and imageUrl are both empty)"));
                }
                return;
            }

            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                // The download runs off the UI thread and this method returns at once, so the
                // callback fires later; both the -4 failure and the SDK call are posted back to
                // the UI thread.
                SHARE_EXECUTOR.execute(() -> {
                    File file = downloadImageToFile(activity, imageUrl);
                    if (file == null || !file.exists()) {
                        activity.runOnUiThread(() -> {
                            if (callback != null) {
                                callback.fail(new Msg_share("-4", "download image failed"));
                            }
                        });
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        try {
                            UJoySDK.share(activity, file.getAbsolutePath(), opt.desc);
                            if (callback != null) {
                                callback.success(new Plugin_share.Result_share(1));
                            }
                        } catch (Throwable e) {
                            Log.e(TAG, LOG_PREFIX + "share native", e);
                            if (callback != null) {
                                callback.fail(new Msg_share("-5", e.getMessage()));
                            }
                        }
                    });
                });
                return;
            }

            UJoySDK.share(activity, imageUrl, opt.desc);
            if (callback != null) {
                callback.success(new Plugin_share.Result_share(1));
            }
        } catch (Throwable e) {
            Log.e(TAG, LOG_PREFIX + "share native", e);
            if (callback != null) {
                callback.fail(new Msg_share("-5", e.getMessage()));
            }
        }
    }

    /**
     * Instagram counterpart of shareUjoyNative, with the same order of image sources and the same
     * -2, -3 and -4 codes, all ending in invokeShareToIns.
     */
    private void runShareInstagramWithPreparedPath(Activity activity, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        if (opt == null) {
            if (callback != null) {
                callback.fail(new Msg_share("-2", "opt is null"));
            }
            return;
        }

        if (!TextUtils.isEmpty(opt.base64)) {
            File file = writeBase64ToCacheFile(activity, opt.base64);
            if (file == null) {
                if (callback != null) {
                    callback.fail(new Msg_share("-3", "base64 decode or write failed"));
                }
                return;
            }
            invokeShareToIns(activity, file.getAbsolutePath(), callback);
            return;
        }

        String imageUrl = opt.imageUrl;
        if (TextUtils.isEmpty(imageUrl)) {
            if (callback != null) {
                callback.fail(new Msg_share("-2", "image is empty (base64 and imageUrl are both empty)"));
            }
            return;
        }

        if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
            SHARE_EXECUTOR.execute(() -> {
                File file = downloadImageToFile(activity, imageUrl);
                if (file == null || !file.exists()) {
                    activity.runOnUiThread(() -> {
                        if (callback != null) {
                            callback.fail(new Msg_share("-4", "download image failed"));
                        }
                    });
                    return;
                }
                String filePath = file.getAbsolutePath();
                activity.runOnUiThread(() -> invokeShareToIns(activity, filePath, callback));
            });
            return;
        }

        invokeShareToIns(activity, imageUrl, callback);
    }

    /**
     * Final step for every Instagram branch: success with Result_share(1) once shareToIns returns,
     * or -5 with the throwable's message.
     */
    private void invokeShareToIns(Activity activity, String imagePath, Callback<Plugin_share.Result_share> callback) {
        try {
            UJoySDK.shareToIns(activity, imagePath);
            if (callback != null) {
                callback.success(new Plugin_share.Result_share(1));
            }
        } catch (Throwable e) {
            Log.e(TAG, LOG_PREFIX + "shareToIns", e);
            if (callback != null) {
                callback.fail(new Msg_share("-5", e.getMessage()));
            }
        }
    }

    /**
     * Accepts raw base64 or a data URI: "data:image/png;base64,AAAA" is split on commas and index
     * 1, "AAAA", is kept, while a string without a comma is decoded whole. Decoding into a Bitmap
     * checks that the bytes form an image, which is then re-encoded as JPEG at quality 100
     * whatever its input format. Invalid base64, undecodable bytes or a write error all return
     * null, which callers report as -3.
     */
    private static File writeBase64ToCacheFile(Activity context, String base64) {
        try {
            String base64String = base64.contains(",")
                    ? base64.split(",")[1]
                    : base64;
            byte[] data = Base64.decode(base64String, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                return null;
            }
            // Files go under ujoy_share in the external cache, named with the current time in
            // milliseconds. The mkdirs result is ignored, so a missing directory surfaces as an
            // exception from FileOutputStream and a null return.
            File dir = new File(context.getExternalCacheDir(), "ujoy_share");
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            File imageFile = new File(dir, "ujoy_share_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            return imageFile;
        } catch (Exception e) {
            Log.e(TAG, "writeBase64ToCacheFile", e);
            return null;
        }
    }

    /**
     * Decodes the response body straight into a Bitmap, and closes the stream and disconnects in
     * finally blocks before writing, so the connection is released even if decoding throws. A body
     * that is not an image gives null; an IOException is logged and also gives null; callers
     * report both as -4.
     */
    private static File downloadImageToFile(Activity context, String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            Bitmap bitmap;
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } finally {
                connection.disconnect();
            }
            if (bitmap == null) {
                return null;
            }
            File dir = new File(context.getExternalCacheDir(), "ujoy_share");
            if (!dir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            }
            // The _dl_ prefix separates downloaded images from base64 ones in the same ujoy_share
            // directory.
            File imageFile = new File(dir, "ujoy_share_dl_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            return imageFile;
        } catch (IOException e) {
            Log.e(TAG, "downloadImageToFile", e);
            return null;
        }
    }
}
