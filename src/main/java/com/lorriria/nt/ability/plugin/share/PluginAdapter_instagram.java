/*
 * Shares one image to Instagram as a feed post or a story. share checks that the app is installed,
 * chooses an image URL, and for stories reads a facebook_app_id string resource. A background pool
 * then runs downloadImageToFile, which saves the image as a JPEG in the external cache. Back on
 * the UI thread, success is reported and InstagramStoriesUtil.shareToStory or shareToFeed is
 * called. Each failure both emits an "instagramShareEvent" fail bean and, when a callback is
 * given, calls callback.success with a Result_share holding 0 and the same code: 10001 to 10004,
 * or 1100 for exceptions.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.InstagramStoriesUtil;
import com.lorriria.util.PhoneUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginAdapter_instagram extends PluginAdapter<Plugin_share> {

    private final static String TAG = "PluginAdapter_instagram";
    /**
     * Static, so all instances share one cached pool for downloads.
     */
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    // Instagram 应用包名
    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    /**
     * Only activity results with this request code are forwarded to onActivityResult.
     */
    private static final int REQUEST_CODE = 1001;
    public PluginAdapter_instagram() {
        name = "instagram";
        version = "1.0.0";
        apiList.add("share");
    }
    
    /**
     * Adds a new listener on each call; share calls it only while isInited is false, which stays
     * so if registration throws.
     */
    private void doInit(Activity activity) {
        try {
            Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
                @Override
                public void onEvent(String s, ActivityEvent.Data_onActivityResult data_onActivityResult, Emitter emitter) {
                    // 只处理我们自己的 requestCode
                    if (data_onActivityResult.requestCode == REQUEST_CODE) {
                        onActivityResult(data_onActivityResult.activity, data_onActivityResult.requestCode, data_onActivityResult.resultCode, data_onActivityResult.intent);
                    }
                }
            });
            this.isInited = true;
        } catch (Error | Exception e) {
            Log.e(TAG, "doInit error: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    public void share(Activity activity, Plugin_share.Opt_share opts, Callback<Plugin_share.Result_share> callback) {
        // Init happens before the install check, so the listener is registered even when the share
        // then fails.
        if (!isInited) {
            doInit(activity);
        }
        
        // 1. 检查 Instagram 是否安装
        if (!PhoneUtil.checkApkExist(activity, INSTAGRAM_PACKAGE)) {
            Log.d(TAG, "share: Instagram not installed");
            emit("instagramShareEvent", new Plugin_callback_bean("fail", "10001", "Instagram not installed"));
            if (callback != null) {
                Plugin_share.Result_share result = new Plugin_share.Result_share(
                    Integer.valueOf(0),
                    Integer.valueOf(10001),
                    "Instagram not installed"
                );
                callback.success(result);
            }
            return;
        }
        
        // 2. 检查 imageUrl 是否为空
        String imageUrl = null;
        // Example: with imageUrlList ["", "b"] and imageUrl "a", the empty first element is
        // skipped and "a" is used; "b" is never considered.
        if (opts.imageUrlList != null && !opts.imageUrlList.isEmpty() && !TextUtils.isEmpty(opts.imageUrlList.get(0))) {
            // 优先使用 imageUrlList 的第一个元素
            imageUrl = opts.imageUrlList.get(0);
        } else if (!TextUtils.isEmpty(opts.imageUrl)) {
            // 其次使用 imageUrl 字段
            imageUrl = opts.imageUrl;
        } else if (!TextUtils.isEmpty(opts.bitmapUrl)) {
            // 再次使用 bitmapUrl 字段
            imageUrl = opts.bitmapUrl;
        }
        
        if (TextUtils.isEmpty(imageUrl)) {
            Log.d(TAG, "share: imageUrl is empty");
            emit("instagramShareEvent", new Plugin_callback_bean("fail", "10002", "imageUrl is empty"));
            if (callback != null) {
                Plugin_share.Result_share result = new Plugin_share.Result_share(
                    Integer.valueOf(0),
                    Integer.valueOf(10002),
                    "imageUrl is empty"
                );
                callback.success(result);
            }
            return;
        }
        
        String shareType = opts.shareType;
        if (TextUtils.isEmpty(shareType)) {
            // Null and empty both become "feed". Any value other than "story" also ends up on the
            // feed path, because only the story branch sets facebookAppId.
            shareType = "feed";
        }
        // Set only for a story share, which hands the app id to Instagram.
        String facebookAppId = null;
        // The comparison is exact and case-sensitive, so "Story" is shared as a feed post.
        if ("story".equals(shareType)) {
            // If no facebook_app_id string exists, getIdentifier returns 0. A missing or empty
            // value reaches the 10003 branch.
            int facebookAppIdRes = activity.getResources().getIdentifier("facebook_app_id", "string", activity.getPackageName());
            facebookAppId = facebookAppIdRes == 0 ? null : activity.getResources().getString(facebookAppIdRes);
            if (TextUtils.isEmpty(facebookAppId)) {
                Log.d(TAG, "share: facebookAppId is empty");
                emit("instagramShareEvent", new Plugin_callback_bean("fail", "10003", "facebookAppId is empty"));
                if (callback != null) {
                    Plugin_share.Result_share result = new Plugin_share.Result_share(
                        Integer.valueOf(0),
                        Integer.valueOf(10003),
                        "facebookAppId is empty"
                    );
                    callback.success(result);
                }
                return;
            }
        }
        
        // 3. 下载图片并执行分享
        final String finalImageUrl = imageUrl;
        final String finalFacebookAppId = facebookAppId;
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 3.1 下载图片
                    File downloadedImageFile = downloadImageToFile(activity, finalImageUrl);
                    // null covers an undecodable image as well as any IOException inside
                    // downloadImageToFile, including a malformed URL.
                    if (downloadedImageFile == null || !downloadedImageFile.exists()) {
                        Log.d(TAG, "share: download image failed");
                        emit("instagramShareEvent", new Plugin_callback_bean("fail", "10004", "download image failed"));
                        if (callback != null) {
                            Plugin_share.Result_share result = new Plugin_share.Result_share(
                                Integer.valueOf(0),
                                Integer.valueOf(10004),
                                "download image failed"
                            );
                            callback.success(result);
                        }
                        return;
                    }
                    
                    // 3.2 在主线程执行分享操作
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 先触发成功回调
                            emit("instagramShareEvent", new Plugin_callback_bean("success", "", ""));
                            if (callback != null) {
                                callback.success(new Plugin_share.Result_share(Integer.valueOf(1)));
                            }

                            // A non-null id means the story branch passed its 10003 check, so it
                            // selects the story share.
                            if (finalFacebookAppId != null) {
                                InstagramStoriesUtil.shareToStory(activity, downloadedImageFile, finalFacebookAppId);
                                Log.d(TAG, "share: Instagram story share started");
                            } else {
                                InstagramStoriesUtil.shareToFeed(activity, downloadedImageFile);
                                Log.d(TAG, "share: Instagram feed share started");
                            }
                        }
                    });
                    
                } catch (Exception e) {
                    // 捕获所有异常
                    Log.e(TAG, "share error: " + e.getMessage());
                    emit("instagramShareEvent", new Plugin_callback_bean("fail", "1100", "exception: " + e.getMessage()));
                    if (callback != null) {
                        Plugin_share.Result_share result = new Plugin_share.Result_share(
                            Integer.valueOf(0),
                            Integer.valueOf(1100),
                            "exception: " + e.getMessage()
                        );
                        callback.success(result);
                    }
                }
            }
        });
    }
    
    /**
     * 下载图片到本地文件
     * @param activity Activity
     * @param imageUrl 图片 URL
     * @return 下载的图片文件，失败返回 null
     */
    private File downloadImageToFile(Activity activity, String imageUrl) {
        // Re-encodes whatever format was downloaded as JPEG at quality 100, so the saved file is
        // always a .jpg.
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
            
            // 保存到缓存目录
            File cacheDir = new File(activity.getExternalCacheDir(), "instagram_share");
            if (!cacheDir.exists()) {
                // The result of mkdirs is not checked; if the folder is still missing,
                // FileOutputStream throws and the method returns null.
                cacheDir.mkdirs();
            }
            
            // Each call writes a new file named with the current time in milliseconds.
            File imageFile = new File(cacheDir, "instagram_share_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            
            return imageFile;
        } catch (IOException e) {
            Log.e(TAG, "downloadImageToFile error: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Receives only results that carry REQUEST_CODE from the listener; the body takes no action on
     * them.
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
