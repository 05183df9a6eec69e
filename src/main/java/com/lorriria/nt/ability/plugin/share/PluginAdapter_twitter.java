/*
 * Shares either plain text, or a downloaded image with an optional caption, to the installed
 * Twitter app through TwitterShareUtil, emitting twitterShareEvent for outcomes. share runs doInit
 * while isInited is false, which subscribes to activity results so that those with REQUEST_CODE
 * reach onActivityResult, and then checks that the Twitter package is installed. A contentType of
 * "2" shares shareContent as text. Any other value treats shareContent as an image URL, which is
 * downloaded on a cached thread pool, saved as a JPEG under the twitter_share external cache
 * folder, and shared from the UI thread. Failures are passed to callback.success when a callback
 * is given.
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
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.TwitterShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginAdapter_twitter extends PluginAdapter<Plugin_share> {

    private static final String TAG = "PluginAdapter_twitter";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    /**
     * Activity results are forwarded to onActivityResult only when their request code equals this
     * value.
     */
    private static final int REQUEST_CODE = 1001;

    // 专用线程池
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * 初始化插件名称、版本和支持的API列表
     */
    public PluginAdapter_twitter() {
        this.name = "twitter";
        this.version = "1.0.0";
        this.apiList.add("share");
    }

    /**
     * 执行初始化逻辑，注册Activity结果监听
     */
    private void doInit(Activity activity) {
        try {
            // 监听Activity结果
            Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
                @Override
                public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter self) {
                    if (data.requestCode == REQUEST_CODE) {
                        onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
                    }
                }
            });
            
            isInited = true;
        } catch (Error error) {
            Log.e(TAG, "doInit error: " + error.getMessage());
            error.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "doInit error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 分享接口实现
     *
     * @param activity 当前Activity
     * @param opt      传递的参数实体
     * @param callback 回调函数
     */
    public void share(final Activity activity, final Plugin_share.Opt_share opt,
                      final Callback<Plugin_share.Result_share> callback) {
        if (!isInited) {
            doInit(activity);
        }
        
        // Checked on every call before any content is read; a missing app is reported with code
        // 10001.
        if (!PhoneUtil.checkApkExist(activity, TWITTER_PACKAGE)) {
            Log.d(TAG, "share: Twitter not installed");
            emit("twitterShareEvent", new Plugin_callback_bean("fail", "10001", "Twitter not installed"));
            if (callback != null) {
                callback.success(new Plugin_share.Result_share(0, 10001, "Twitter not installed"));
            }
            return;
        }
        
        // 判断contentType，等于2时为文字分享，否则为图片分享
        if ("2".equals(opt.contentType)) {
            // 文字分享，使用shareContent字段的内容
            String textContent = opt.shareContent;
            if (!TextUtils.isEmpty(textContent)) {
                // The share is started on the UI thread, and the success event is emitted as soon
                // as shareTextToTwitter returns.
                activity.runOnUiThread(()->{
                    TwitterShareUtil.shareTextToTwitter(activity, textContent);
                    emit("twitterShareEvent", new Plugin_callback_bean("success", "", ""));
                    Log.d(TAG, "share: Twitter text share started");
                });
            } else {
                Log.d(TAG, "share: shareContent is empty for contentType=2");
                emit("twitterShareEvent", new Plugin_callback_bean("fail", "10003", "shareContent is empty"));
                if (callback != null) {
                    callback.success(new Plugin_share.Result_share(0, 10003, "shareContent is empty"));
                }
            }
        } else {
            // 图片分享，使用shareContent字段的图片地址
            String imageUrl = opt.shareContent;
            if (!TextUtils.isEmpty(imageUrl)) {
                // 构建分享文本，结合标题和描述
                StringBuilder shareTextBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(opt.shareTitle)) {
                    shareTextBuilder.append(opt.shareTitle);
                }
                if (!TextUtils.isEmpty(opt.shareDes)) {
                    if (shareTextBuilder.length() > 0) {
                        shareTextBuilder.append("\n");
                    }
                    shareTextBuilder.append(opt.shareDes);
                }
                final String finalShareText = shareTextBuilder.length() > 0 ? shareTextBuilder.toString() : null;
                
                // 在后台线程中处理图片
                cachedThreadPool.execute(() -> {
                    try {
                        File imageFile = downloadImageToFile(activity, imageUrl);
                        if (imageFile != null && imageFile.exists()) {
                            // The saved file is handed to TwitterShareUtil back on the UI thread,
                            // and the success event follows right after that call.
                            activity.runOnUiThread(()->{
                                TwitterShareUtil.shareImageToTwitter(activity, imageFile, finalShareText);
                                emit("twitterShareEvent", new Plugin_callback_bean("success", "", ""));
                                Log.d(TAG, "share: Twitter share started");
                            });
                        } else {
                            Log.d(TAG, "share: download image failed");
                            emit("twitterShareEvent", new Plugin_callback_bean("fail", "10004", "download image failed"));
                            if (callback != null) {
                                callback.success(new Plugin_share.Result_share(0, 10004, "download image failed"));
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "share error: " + e.getMessage());
                        emit("twitterShareEvent", new Plugin_callback_bean("fail", "1100", "exception: " + e.getMessage()));
                        if (callback != null) {
                            callback.success(new Plugin_share.Result_share(0, 1100, "exception: " + e.getMessage()));
                        }
                    }
                });
            } else {
                Log.d(TAG, "share: imageUrl is empty");
                emit("twitterShareEvent", new Plugin_callback_bean("fail", "10002", "imageUrl is empty"));
                if (callback != null) {
                    callback.success(new Plugin_share.Result_share(0, 10002, "imageUrl is empty"));
                }
            }
        }
    }

    /**
     * 处理Activity的结果回调
     *
     * @param activity    当前Activity
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param intent      返回数据
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    /**
     * 从URL下载图片并保存到缓存目录
     */
    private File downloadImageToFile(Activity activity, String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            Bitmap bitmap;
            // The stream is closed and the connection disconnected in finally blocks, so both are
            // released even if decoding throws.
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
            
            // decodeStream returns null for data it cannot decode; that null return becomes the
            // 10004 failure in share.
            if (bitmap == null) {
                return null;
            }
            
            // mkdirs creates any missing parents; nothing in this class deletes files here, so
            // saved images build up across shares.
            File cacheDir = new File(activity.getExternalCacheDir(), "twitter_share");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            
            // Files are named by millisecond timestamp, as twitter_share_<millis>.jpg, and written
            // at JPEG quality 100, the highest setting.
            File imageFile = new File(cacheDir, "twitter_share_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
            
            return imageFile;
        } catch (IOException e) {
            Log.e(TAG, "downloadImageToFile error: " + e.getMessage());
            return null;
        }
    }


}
