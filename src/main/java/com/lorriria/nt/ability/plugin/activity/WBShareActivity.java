/*
 * Shares text, images and a web link to Weibo through a title-less activity that connects a static
 * share() entry point to the Weibo SDK callbacks. share() checks that the client is installed when
 * required, stores the caller's callback in a static field and packs the options into Intent
 * extras. onCreate reads the extras back, and shareReal builds a WeiboMultiMessage. An image list
 * is downloaded to Uris first, a single image URL is fetched as a Bitmap, and otherwise the
 * message goes out with text and an optional web page only. The SDK result arrives through
 * onActivityResult into onComplete, onError or onCancel, and each forwards to the stored callback
 * and finishes the activity.
 */
package com.lorriria.nt.ability.plugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.share.Plugin_share;
import com.lorriria.nt.ability.plugin.util.WeiboImageDownloader;
import com.lorriria.util.ImageUtil;
import com.safedk.android.utils.Logger;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WBShareActivity extends Activity implements WbShareCallback {
    private static final String TAG = "WBShare";
    
    /**
     * Redirect URL passed to AuthInfo each time the shared SDK instance is registered.
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    
    /**
     * Callback from the latest share() call, kept static because the system creates this activity
     * from an Intent and it has no other way to receive the caller's object. Each share()
     * overwrites it, so only the most recent caller is notified.
     */
    private static WbShareCallback sWbShareCallback;
    
    /**
     * Lazily created SDK handle shared by every launch of this activity. It is reset to null when
     * initialization fails, so the next getmWBAPI call builds a new one.
     */
    private static IWBAPI sWBAPI;

    /**
     * Returns the cached IWBAPI or builds one by reading the app key from resources, registering
     * it with an AuthInfo and enabling SDK logging. The instance is stored and returned right
     * after registerApp is called, whatever the listener later reports.
     */
    private static IWBAPI getmWBAPI(Context context) {
        Log.d(TAG, "getmWBAPI: 开始获取WBAPI实例");
        if (sWBAPI == null) {
            Log.d(TAG, "getmWBAPI: WBAPI实例为空，开始创建新实例");
            String appKey = context.getResources().getString(R.string.weibo_app_key);
            Log.d(TAG, "getmWBAPI: 获取到AppKey: " + appKey);
            AuthInfo authInfo = new AuthInfo(context, appKey, REDIRECT_URL, "");
            sWBAPI = WBAPIFactory.createWBAPI(context);
            sWBAPI.registerApp(context, authInfo, new SdkListener() {
                @Override
                public void onInitSuccess() {
                    Log.d(TAG, "onInitSuccess: 微博SDK初始化成功");
                }

                @Override
                public void onInitFailure(Exception e) {
                    Log.e(TAG, "onInitFailure: 微博SDK初始化失败", e);
                    if (sWbShareCallback != null) {
                        // On init failure the pending caller is told through the stored callback
                        // with a fixed error code, and the instance is dropped so a later call
                        // retries creation.
                        sWbShareCallback.onError(new UiError(-111, "onInitFailure: " + e.getMessage(), e.getMessage()));
                    }
                    sWBAPI = null;
                }
            });
            sWBAPI.setLoggerEnable(true);
            Log.d(TAG, "getmWBAPI: WBAPI实例创建完成");
        } else {
            Log.d(TAG, "getmWBAPI: 使用已存在的WBAPI实例");
        }
        return sWBAPI;
    }

    private String shareTitle;
    private String shareContent;
    private String shareDes;
    private String imageUrl;
    private String shareUrl;
    private ArrayList<String> imageUrlList;
    /**
     * When true, share() refuses to start unless the Weibo client is installed, and the flag is
     * passed to shareMessage on every send path.
     */
    private boolean onlyShareWithClient;
    
    /**
     * With onlyShareWithClient set and no Weibo app installed, the callback gets onError at once,
     * no activity starts and the callback is not stored. Otherwise the callback is stored before
     * launch, so it is in place when the SDK answers.
     */
    public static void share(Activity ctx, Plugin_share.Opt_share opt, WbShareCallback callback) {
        if (opt.onlyShareWithClient && !getmWBAPI(ctx).isWBAppInstalled()) {
            Log.d(TAG, "share: 只能通过微博客户端分享, 但未安装微博, 返回");
            callback.onError(new UiError(-1231, "weibo client not installed", ""));
            return;
        }
        Log.d(TAG, "share: 开始微博分享流程");
        Log.d(TAG, "share: shareTitle=" + opt.shareTitle);
        Log.d(TAG, "share: shareContent=" + opt.content);
        Log.d(TAG, "share: shareDes=" + opt.shareDes);
        Log.d(TAG, "share: imageUrl=" + opt.imageUrl);
        Log.d(TAG, "share: shareUrl=" + opt.shareUrl);
        Log.d(TAG, "share: imageUrlList=" + opt.imageUrlList);
        
        // This must be set before startActivity, because the activity's outcome methods read only
        // this static field.
        sWbShareCallback = callback;
        Intent intent = new Intent(ctx, WBShareActivity.class);
        intent.putExtra("shareTitle", opt.shareTitle);
        intent.putExtra("shareContent", opt.content);
        intent.putExtra("shareDes", opt.shareDes);
        intent.putExtra("imageUrl", opt.imageUrl);
        intent.putExtra("shareUrl", opt.shareUrl);
        // onCreate reads this with getStringArrayListExtra, so it comes back only if stored as a
        // string ArrayList. Otherwise onCreate sees null and falls through to single-image or
        // text-only sharing.
        intent.putExtra("imageUrlList", opt.imageUrlList);
        intent.putExtra("onlyShareWithClient", opt.onlyShareWithClient);
        Log.d(TAG, "share: 启动WBShareActivity");
        // Goes through a wrapper that logs the call and skips a null intent.
        safedk_Activity_startActivity(ctx, intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: WBShareActivity创建开始");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent intent = getIntent();
        shareTitle = intent.getStringExtra("shareTitle");
        shareContent = intent.getStringExtra("shareContent");
        shareDes = intent.getStringExtra("shareDes");
        imageUrl = intent.getStringExtra("imageUrl");
        shareUrl = intent.getStringExtra("shareUrl");
        imageUrlList = intent.getStringArrayListExtra("imageUrlList");
        onlyShareWithClient = intent.getBooleanExtra("onlyShareWithClient", false);
        
        Log.d(TAG, "onCreate: 从Intent获取分享数据");
        Log.d(TAG, "onCreate: shareTitle=" + shareTitle);
        Log.d(TAG, "onCreate: shareContent=" + shareContent);
        Log.d(TAG, "onCreate: shareDes=" + shareDes);
        Log.d(TAG, "onCreate: imageUrl=" + imageUrl);
        Log.d(TAG, "onCreate: shareUrl=" + shareUrl);
        Log.d(TAG, "onCreate: onlyShareWithClient=" + onlyShareWithClient);
        // Sharing starts straight from onCreate on first creation only. The activity stays open
        // until an SDK callback finishes it.
        if (savedInstanceState == null) {
            shareReal();
        }
    }
    
    /**
     * Sends on one of three paths, checked in order: a non-empty image list, then a non-empty
     * imageUrl, then no image. Text is attached first when shareContent is non-empty. The image
     * paths finish in async callbacks, so shareMessage is issued from there. Example: list
     * ["a","b"] with imageUrl "c" shares the two list images when their download succeeds, and
     * ignores "c".
     */
    private void shareReal() {
        Log.d(TAG, "shareReal: 开始执行实际分享操作");
        WeiboMultiMessage message = new WeiboMultiMessage();
        
        // 文本内容
        if (shareContent != null && !shareContent.isEmpty()) {
            Log.d(TAG, "shareReal: 添加文本内容到消息");
            TextObject textObject = new TextObject();
            textObject.text = shareContent;
            message.textObject = textObject;
        } else {
            Log.d(TAG, "shareReal: 文本内容为空，跳过文本添加");
        }
        
        // 优先处理多图片分享
        if (imageUrlList != null && !imageUrlList.isEmpty()) {
            Log.d(TAG, "shareReal: 检测到图片列表，开始多图分享流程");
            WeiboImageDownloader.downloadUrlsToUris(this, imageUrlList, new WeiboImageDownloader.Callback() {
                @Override
                public void onSuccess(ArrayList<Uri> imageList) {
                    Log.d(TAG, "图片下载成功，共 " + imageList.size() + " 张图片");
                    
                    // 重新创建message
                    WeiboMultiMessage message = new WeiboMultiMessage();
                    
                    // 文本内容
                    TextObject textObject = new TextObject();
                    textObject.text = shareContent != null ? shareContent : "";
                    message.textObject = textObject;
                    
                    // 多图片对象
                    MultiImageObject multiImageObject = new MultiImageObject();
                    multiImageObject.imageList = imageList;
                    message.multiImageObject = multiImageObject;
                    
                    // 执行分享
                    Log.d(TAG, "执行微博多图分享");
                    getmWBAPI(WBShareActivity.this).shareMessage(WBShareActivity.this, message, onlyShareWithClient);
                }
                
                @Override
                public void onFailure(List<String> failedUrls, Exception e) {
                    Log.e(TAG, "微博图片下载失败: " + failedUrls, e);
                    
                    // 下载失败时降级为无图片分享
                    Log.d(TAG, "尝试使用无图片模式分享");
                    // The fallback reuses the outer message, which already holds the text object
                    // when shareContent was non-empty, and then adds the web page if shareUrl is
                    // set.
                    shareWithoutImage(message);
                }
            });
            // 在多图模式下，直接返回，让回调处理后续逻辑
            return;
        }
        
        // 处理单图分享
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Log.d(TAG, "shareReal: 开始下载图片: " + imageUrl);
            // Inside the lambda, this is the activity, so getmWBAPI(this) and shareMessage below
            // act on it. A null bitmap is not fatal: the share still goes ahead with the text and
            // optional web page.
            ImageUtil.getBitmap(this, imageUrl, bitmap -> {
                if (bitmap != null) {
                    Log.d(TAG, "shareReal: 图片下载成功，添加图片到消息");
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageData(bitmap);
                    message.imageObject = imageObject;
                } else {
                    Log.w(TAG, "shareReal: 图片下载失败，bitmap为null");
                }
                
                if (shareUrl != null && !shareUrl.isEmpty()) {
                    Log.d(TAG, "shareReal: 添加网页对象到消息");
                    addWebpageObject(message);
                } else {
                    Log.d(TAG, "shareReal: 分享链接为空，跳过网页对象添加");
                }
                
                Log.d(TAG, "shareReal: 执行微博分享");
                getmWBAPI(this).shareMessage(this, message, onlyShareWithClient);
            });
        } else {
            shareWithoutImage(message);
        }
    }
    
    /**
     * Sends whatever the message already holds, plus a web page when shareUrl is non-empty. It is
     * used both when no image was given and when the multi-image download failed.
     */
    private void shareWithoutImage(WeiboMultiMessage message) {
        // 没有图片的情况
        Log.d(TAG, "shareReal: 没有图片URL，跳过图片处理");
        if (shareUrl != null && !shareUrl.isEmpty()) {
            Log.d(TAG, "shareReal: 添加网页对象到消息（无图片）");
            addWebpageObject(message);
        } else {
            Log.d(TAG, "shareReal: 分享链接为空，跳过网页对象添加");
        }
        Log.d(TAG, "shareReal: 执行微博分享（无图片）");
        getmWBAPI(this).shareMessage(this, message, onlyShareWithClient);
    }
    
    /**
     * Fills a WebpageObject from the title, description, shareUrl and shareContent fields and
     * attaches it as message.mediaObject. The thumbnail is always the app icon resource, not the
     * shared image, JPEG-compressed at quality 85. If the resource decodes to null, the object is
     * sent without thumbData.
     */
    private void addWebpageObject(WeiboMultiMessage message) {
        Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        Log.d(TAG, "addWebpageObject: 开始创建网页对象");
        WebpageObject mediaObject = new WebpageObject();
        // A random UUID gives the web page object a distinct identify value on each call.
        mediaObject.identify = UUID.randomUUID().toString();
        mediaObject.title = shareTitle;
        mediaObject.description = shareDes;
        Log.d(TAG, "addWebpageObject: 网页对象基本信息设置完成");
        Log.d(TAG, "addWebpageObject: identify=" + mediaObject.identify);
        Log.d(TAG, "addWebpageObject: title=" + mediaObject.title);
        Log.d(TAG, "addWebpageObject: description=" + mediaObject.description);
        
        // 处理缩略图
        if (defaultBitmap != null) {
            Log.d(TAG, "addWebpageObject: 开始处理缩略图");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            defaultBitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
            mediaObject.thumbData = output.toByteArray();
            Log.d(TAG, "addWebpageObject: 缩略图处理完成，大小: " + mediaObject.thumbData.length + " bytes");
            // Closing a ByteArrayOutputStream has no effect under its contract, and the bytes were
            // already copied out by toByteArray.
            try {
                output.close();
            } catch (Exception e) {
                Log.e(TAG, "addWebpageObject: 关闭ByteArrayOutputStream失败", e);
            }
        } else {
            Log.d(TAG, "addWebpageObject: 没有缩略图，跳过缩略图处理");
        }
        
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = shareContent;
        message.mediaObject = mediaObject;
        Log.d(TAG, "addWebpageObject: 网页对象创建完成，actionUrl=" + mediaObject.actionUrl);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        getmWBAPI(this).doResultIntent(data, this);
        Log.d(TAG, "onActivityResult: 处理微博分享结果");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理临时图片文件
        WeiboImageDownloader.clearCacheFiles(this);
        Log.d(TAG, "onDestroy: 清理微博分享临时图片文件");
    }
    
    @Override
    public void onComplete() {
        Log.d(TAG, "onComplete: 微博分享成功完成");
        if (sWbShareCallback != null) {
            Log.d(TAG, "onComplete: 调用回调接口通知分享成功");
            sWbShareCallback.onComplete();
        } else {
            Log.w(TAG, "onComplete: 回调接口为空，无法通知分享成功");
        }
        Log.d(TAG, "onComplete: 结束Activity");
        finish();
    }
    
    @Override
    public void onError(UiError e) {
        // The Exception built here only supplies a stack trace for the log and is never thrown.
        Log.e(TAG, "onError: 微博分享失败", new Exception("微博分享错误: " + e.errorMessage));
        Log.e(TAG, "onError: errorCode=" + e.errorCode + ", errorMessage=" + e.errorMessage);
        if (sWbShareCallback != null) {
            Log.d(TAG, "onError: 调用回调接口通知分享失败");
            sWbShareCallback.onError(e);
        } else {
            Log.w(TAG, "onError: 回调接口为空，无法通知分享失败");
        }
        Log.d(TAG, "onError: 结束Activity");
        finish();
    }
    
    @Override
    public void onCancel() {
        Log.d(TAG, "onCancel: 微博分享被用户取消");
        if (sWbShareCallback != null) {
            Log.d(TAG, "onCancel: 调用回调接口通知分享取消");
            sWbShareCallback.onCancel();
        } else {
            Log.w(TAG, "onCancel: 回调接口为空，无法通知分享取消");
        }
        Log.d(TAG, "onCancel: 结束Activity");
        finish();
    }

    /**
     * Starts the activity unless the intent is null. In that case nothing happens and no error
     * reaches the caller. The log line runs before the null check.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
