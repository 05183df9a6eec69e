/*
 * Shares a title, optional text fields and optional images to the TapTap app through its share
 * SDK. Each outcome is reported twice: as a taptapShareEvent emitted with a Plugin_callback_bean,
 * and as a Result_share passed to callback.success. share checks its arguments and runs doInit to
 * start the SDK while isInited is false. It then moves the work to a shared cached thread pool,
 * which checks that TapTap is installed and supports sharing and fills a TapTapShareBuilder. When
 * image URLs are given, it downloads them, writes them as files under the taptapShare external
 * cache folder and attaches their content URIs before shareReal hands the builder to the SDK.
 * Failures are also delivered through callback.success, with 0 as the first Result_share argument.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.FileUtil;
import com.lorriria.util.ImageUtil;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.share.TapTapShareBuilder;
import com.taptap.sdk.share.utils.TapTapShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginAdapter_taptap extends PluginAdapter<Plugin_share> {

    /**
     * TapTap分享插件适配器
     * 支持TapTap应用的图片和文本分享功能
     */

    private static final String TAG = "TapTapShare";
    /**
     * Event name used by every emit call in this adapter, so listeners can follow share outcomes
     * without holding the callback.
     */
    private static final String SHARE_EVENT_NAME = "taptapShareEvent";
    
    /**
     * 专用线程池，用于处理分享操作以避免主线程阻塞
     */
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * 插件初始化，定义插件的版本与名称
     */
    public PluginAdapter_taptap() {
        Log.d(TAG, "调用PluginAdapter_taptap构造函数");
        this.name = "taptap";
        this.version = "1.0.0";
        // Adds share to the API list; the public share method below carries the same name.
        this.apiList.add("share");
        // Set to a class from the TapTap share SDK.
        classPath2CheckEnabled = "com.taptap.sdk.share.TapTapShareBuilder";
        Log.i(TAG, "PluginAdapter_taptap初始化完成 - 名称: " + this.name + ", 版本: " + this.version);
    }

    @Override
    protected void setDefaultMsg(Context context) {
        Log.d(TAG, "调用setDefaultMsg方法");
        // The base defaults are set first, and the entries below, keyed by result code, are then
        // put into the same message table.
        super.setDefaultMsg(context);
        // 设置TapTap特定的默认消息
        mDefaultMsg.put(0, "taptap_share_success");
        mDefaultMsg.put(-1, "taptap_not_installed");
        mDefaultMsg.put(-1, "taptap_share_failed");
        Log.d(TAG, "已设置TapTap分享结果的默认消息");
    }

    /**
     * 分享接口实现
     * 支持图片分享到TapTap平台
     *
     * @param activity 当前Activity
     * @param opt      传递的参数实体
     * @param callback 回调函数
     */
    public void share(final Activity activity, final Plugin_share.Opt_share opt,
                      final Callback<Plugin_share.Result_share> callback) {
        // With no callback there is nothing to report to, so it returns before emitting anything;
        // the activity and opt checks below report code 1100 through both the event and the
        // callback.
        if (callback == null) {
            Log.e(TAG, "分享方法被调用，但回调为空");
            return;
        }
        if (activity == null) {
            Log.e(TAG, "分享方法被调用，但Activity为空");
            emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", "1100", "Activity为空"));
            // Failures still go through callback.success; a first argument of 0 marks a failed
            // result, and 1 is used only in the success branch of shareReal.
            callback.success(new Plugin_share.Result_share(0, 1100, "Activity为空"));
            return;
        }
        if (opt == null) {
            Log.e(TAG, "分享方法被调用，但分享选项为空");
            emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", "1100", "分享选项为空"));
            callback.success(new Plugin_share.Result_share(0, 1100, "分享选项为空"));
            return;
        }
        
        Log.i(TAG, "分享方法被调用 - 是否已初始化: " + isInited);
        // Non-empty content is cut to at most 50 characters for the log, and ... is always
        // appended; null or empty content logs as null.
        Log.d(TAG, "分享参数 - 标题: " + (opt.shareTitle != null ? opt.shareTitle : "null") 
              + ", 内容: " + (opt.shareContent != null && !opt.shareContent.isEmpty() ? opt.shareContent.substring(0, Math.min(opt.shareContent.length(), 50)) + "..." : "null")
              + ", 话题ID: " + (opt.hashTagIds != null ? opt.hashTagIds : "null")
              + ", 群组ID: " + (opt.groupId != null ? opt.groupId : "null")
              + ", 图片数量: " + (opt.imageUrlList != null ? opt.imageUrlList.size() : 0));
        
        // isInited becomes true only when SDK init succeeds, so a failed init is retried on the
        // next share call; init runs on the caller's thread before the background task is queued.
        if (!isInited) {
            Log.d(TAG, "插件未初始化，调用doInit");
            doInit(activity);
        }

        try {
            Log.d(TAG, "在后台线程中执行分享操作");
            // The checks, builder setup and downloads start on a pool thread, so callback and emit
            // may run off the caller's thread.
            cachedThreadPool.execute(() -> {
                try {
                    Log.d(TAG, "后台分享操作已启动");
                    
                    // Check if TapTap is installed.
                    boolean isTapTapInstalled = TapTapShareUtil.checkTapTapInstall(activity);
                    Log.d(TAG, "TapTap安装检查结果: " + isTapTapInstalled);
                    // A missing app and missing share support are both reported with event code
                    // 1003 and result code -1.
                    if (!isTapTapInstalled) {
                        Log.w(TAG, "当前设备未安装TapTap");
                        emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", "1003", "当前设备未安装TapTap"));
                        callback.success(new Plugin_share.Result_share(0, -1, "当前设备未安装TapTap"));
                        return;
                    }
                    
                    // Check if TapTap supports share.
                    boolean isTapTapSupportShare = TapTapShareUtil.checkTapTapSupportShare(activity);
                    Log.d(TAG, "TapTap分享支持检查结果: " + isTapTapSupportShare);
                    if (!isTapTapSupportShare) {
                        Log.w(TAG, "TapTap应用不支持此功能");
                        emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", "1003", "TapTap应用不支持此功能"));
                        callback.success(new Plugin_share.Result_share(0, -1, "TapTap应用不支持此功能"));
                        return;
                    }

                    // Create TapTap share builder.
                    Log.d(TAG, "创建TapTapShareBuilder");
                    // Each optional field below is added only when TextUtils.isEmpty is false, so
                    // null or empty strings never reach the builder.
                    TapTapShareBuilder tapTapShareBuilder = new TapTapShareBuilder();
                    
                    // Add title (optional).
                    if (!TextUtils.isEmpty(opt.shareTitle)) {
                        Log.d(TAG, "设置分享标题: " + opt.shareTitle);
                        tapTapShareBuilder.addTitle(opt.shareTitle);
                    } else {
                        Log.d(TAG, "分享标题为空，跳过");
                    }
                    
                    // Add contents (optional).
                    if (!TextUtils.isEmpty(opt.content)) {
                        Log.d(TAG, "设置分享内容: " + opt.content);
                        tapTapShareBuilder.addContents(opt.content);
                    } else {
                        Log.d(TAG, "分享内容为空，跳过");
                    }
                    
                    // Add hashtag IDs (optional).
                    if (!TextUtils.isEmpty(opt.hashTagIds)) {
                        Log.d(TAG, "设置话题ID: " + opt.hashTagIds);
                        tapTapShareBuilder.addHashtagIds(opt.hashTagIds);
                    } else {
                        Log.d(TAG, "话题ID为空，跳过");
                    }
                    
                    // Add group label IDs (optional).
                    if (!TextUtils.isEmpty(opt.groupId)) {
                        Log.d(TAG, "设置群组ID: " + opt.groupId);
                        tapTapShareBuilder.addGroupLabelId(opt.groupId);
                    } else {
                        Log.d(TAG, "群组ID为空，跳过");
                    }
                    
                    // Add fail URL (optional).
                    if (!TextUtils.isEmpty(opt.failUrl)) {
                        Log.d(TAG, "设置失败URL: " + opt.failUrl);
                        tapTapShareBuilder.addFailUrl(opt.failUrl);
                    } else {
                        Log.d(TAG, "失败URL为空，跳过");
                    }
                    
                    // Clear cache folder.
                    File cacheFile = getCacheFile(activity);
                    // The folder is wiped on every share, so images from an earlier share are
                    // removed before new ones are written; mkdir then recreates it as a single
                    // level under the external cache directory.
                    FileUtil.deleteFolder(cacheFile);
                    Log.d(TAG, "分享: 删除缓存文件");
                    if (!cacheFile.exists()) {
                        cacheFile.mkdir();
                        Log.d(TAG, "分享: 创建缓存目录");
                    }
                    
                    // Process images if available.
                    if (opt.imageUrlList != null && !opt.imageUrlList.isEmpty()) {
                        Log.d(TAG, "处理 " + opt.imageUrlList.size() + " 张分享图片");
                        // shareReal is called inside the download callback after any images are
                        // attached, and it is also called there when the bitmap list is null or
                        // empty.
                        ImageUtil.downloadImagesInBatch(activity, opt.imageUrlList, bitmaps -> {
                            if (bitmaps != null && !bitmaps.isEmpty()) {
                                ArrayList<Uri> imageUriList = new ArrayList<>();
                                for (Bitmap bitmap : bitmaps) {
                                    try {
                                        // Check if bitmap is valid.
                                        if (bitmap == null || bitmap.isRecycled()) {
                                            Log.w(TAG, "Bitmap为空或已被回收，跳过处理");
                                            continue;
                                        }
                                        
                                        // A random UUID name keeps each file distinct within the
                                        // folder; the bitmap is written through the content URI
                                        // below rather than the File path.
                                        File imageFile = new File(getCacheFile(activity), UUID.randomUUID().toString() + ".jpg");
                                        // The authority is the package name plus .HyFileprovider.
                                        // It must match a FileProvider declared for the app whose
                                        // paths cover this cache folder; otherwise getUriForFile
                                        // throws and the catch below skips this bitmap.
                                        Uri imageUri = FileProvider.getUriForFile(
                                            activity, 
                                            activity.getPackageName() + ".HyFileprovider", 
                                            imageFile
                                        );
                                        Log.d(TAG, "加载Bitmap: 使用HyFileprovider，图片URI = " + imageUri.toString());
                                        
                                        // Only URIs whose save succeeds are collected; a failed
                                        // save drops that image without reporting it.
                                        if (ImageUtil.saveImage(activity, bitmap, imageUri)) {
                                            imageUriList.add(imageUri);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "处理Bitmap时出错: " + e.getMessage(), e);
                                    }
                                }
                                // Images are attached only when at least one was saved, so if
                                // every save fails, the share goes out with the text fields alone.
                                if (!imageUriList.isEmpty()) {
                                    tapTapShareBuilder.addFooterImageUrls(imageUriList);
                                    Log.d(TAG, "已添加 " + imageUriList.size() + " 张图片到分享构建器");
                                }
                            } else {
                                Log.d(TAG, "批量下载完成: bitmap列表为空");
                            }
                            shareReal(activity, callback, tapTapShareBuilder);
                        });
                    } else {
                        Log.d(TAG, "没有图片需要分享");
                        shareReal(activity, callback, tapTapShareBuilder);
                    }
                    
                } catch (Exception e) {
                    // Exceptions thrown directly in the task, such as from the install checks,
                    // builder setup or cache folder handling, are reported with code 1100 and the
                    // exception message.
                    Log.e(TAG, "分享操作失败，出现异常", e);
                    emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", "1100", "异常: " + e.getMessage()));
                    callback.success(new Plugin_share.Result_share(0, 1100, "异常: " + e.getMessage()));
                }
            });
        } catch (Exception e) {
            // Catches a failure to submit the task to the pool; exceptions inside the task are
            // handled by the inner catch.
            Log.e(TAG, "分享执行失败，出现异常", e);
            emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", "1100", "执行异常: " + e.getMessage()));
            callback.success(new Plugin_share.Result_share(0, 1100, "执行异常: " + e.getMessage()));
        }
    }

    /**
     * 获取缓存文件路径
     *
     * @param context Context
     * @return File 缓存文件夹
     */
    private File getCacheFile(Context context) {
        // If getExternalCacheDir returns null, the File(File, String) constructor uses taptapShare
        // alone as a relative path.
        return new File(context.getExternalCacheDir(), "taptapShare");
    }

    /**
     * 执行实际的分享操作
     *
     * @param activity        Activity
     * @param callback        回调函数
     * @param tapTapShareBuilder 分享构建器
     */
    private void shareReal(Activity activity, Callback<Plugin_share.Result_share> callback, TapTapShareBuilder tapTapShareBuilder) {
        Log.i(TAG, "执行TapTap分享操作");
        // build().share returns a status code. 0 is reported as success, -1 as not installed, and
        // every other value as unsupported.
        int status = tapTapShareBuilder.build().share(activity);
        Log.i(TAG, "TapTap分享结果码: " + status);
        
        switch (status) {
            case 0:
                // Success.
                Log.i(TAG, "TapTap分享成功");
                emit(SHARE_EVENT_NAME, new Plugin_callback_bean("success", "", ""));
                callback.success(new Plugin_share.Result_share(1, 0, "分享成功"));
                break;
                
            case -1:
                // TapTap not installed.
                Log.w(TAG, "TapTap分享失败 - 未安装应用");
                emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", "1003", "未安装TapTap应用"));
                callback.success(new Plugin_share.Result_share(0, -1, "未安装TapTap应用"));
                break;
                
            default:
                // Any other code: feature not supported.
                Log.w(TAG, "TapTap分享失败 - 不支持的功能，结果码: " + status);
                // This branch emits -1 as the event code, while the earlier support check emits
                // 1003 for the same message; the callback code is -1 in both.
                emit(SHARE_EVENT_NAME, new Plugin_callback_bean("fail", "-1", "TapTap应用不支持此功能"));
                callback.success(new Plugin_share.Result_share(0, -1, "TapTap应用不支持此功能"));
                break;
        }
    }

    /**
     * 初始化方法，进行一些前置准备
     *
     * @param activity Activity
     */
    private void doInit(Activity activity) {
        Log.i(TAG, "调用doInit - 初始化TapTap SDK");
        try {
            // 获取TapTap配置信息
            String clientId = activity.getResources().getString(R.string.taptap_app_key);
            String clientToken = activity.getResources().getString(R.string.taptap_app_token);
            
            // Only the first 8 characters of each value are logged, followed by ...
            Log.d(TAG, "TapTap配置 - clientId: " + (clientId != null ? clientId.substring(0, Math.min(clientId.length(), 8)) + "..." : "null") 
                  + ", clientToken: " + (clientToken != null ? clientToken.substring(0, Math.min(clientToken.length(), 8)) + "..." : "null"));
            
            // 创建SDK选项
            TapTapSdkOptions options = new TapTapSdkOptions(
                    clientId,                    // 客户端ID
                    clientToken,                 // 客户端Token
                    0                            // 区域类型
            );
            
            // 设置日志开关
            options.setEnableLog(true);
            Log.d(TAG, "TapTap SDK选项已创建 - 区域: CN, 日志已启用: true");

            // 初始化TapTap SDK
            TapTapSdk.init(activity, options);
            // Set only after TapTapSdk.init returns without throwing, so share treats the SDK as
            // ready only after a completed init.
            isInited = true;
            Log.i(TAG, "TapTap SDK初始化成功完成");
            
        } catch (Exception e) {
            Log.e(TAG, "TapTap SDK初始化失败", e);
            isInited = false;
        }
    }
}
