/*
 * Shares to Facebook, LINE or the system chooser through a dialog. share checks that opt.type is
 * non-empty and hands over to showShareDialog. That method turns each recognized entry of opt.type
 * into a ShareOption and, when one is picked, dispatches on its name to shareFbImage, shareFbUrl,
 * shareLine or shareSystem. Facebook results come back through the GD SDK listener, while LINE and
 * system shares report success once launched. Failures are reported through callback.fail, mostly
 * as Msg_share with a negative code, when a callback is given.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gd.gdlib.share.GDShareFacebookContent;
import com.gd.sdk.GDSDK;
import com.gd.sdk.listener.GamedreamerFacebookShareListener;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.basic.Msg_basic;
import com.lorriria.nt.ability.plugin.basic.share.ShareDialog;
import com.lorriria.nt.ability.plugin.basic.share.ShareOption;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PluginAdapter_chuxin extends PluginAdapter<Plugin_share> {
    private static final String TAG = "PluginAdapter_chuxin";

    public PluginAdapter_chuxin() {
        super();
        this.name = "chuxin";
        this.version = "1.0.0";
        apiList.add("share");
        this.classPath2CheckEnabled = "com.gd.sdk.GDSDK";
    }

    private void doInit() {
        isInited = true;
    }

    public void share(Activity activity, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        // A null or empty type list fails with code -1 before any dialog is shown.
        if (opt.type == null || opt.type.isEmpty()) {
            if (callback != null) {
                callback.fail(new Msg_share("-1", "type is null"));
            }
            return;
        }
        showShareDialog(activity, opt, callback);
    }

    private void shareFbUrl(Activity activity, String link, Callback<Plugin_share.Result_share> callback) {
        GDShareFacebookContent content = new GDShareFacebookContent();
        content.setLinkUrl(link);
        GDSDK.gamedreamerFacebookShare(activity, content, new GamedreamerFacebookShareListener() {
            @Override
            public void onFacebookShare(int status) {
                // Status 1 and 2 both count as success and pass through as the result status; any
                // other status fails with code -1.
                if (status == 1) {
                    if (callback != null) {
                        callback.success(new Plugin_share.Result_share(Integer.valueOf(1)));
                    }
                } else if (status == 2) {
                    if (callback != null) {
                        callback.success(new Plugin_share.Result_share(Integer.valueOf(2)));
                    }
                } else {
                    if (callback != null) {
                        callback.fail(new Msg_share("-1"));
                    }
                }
            }
        });
    }


    private void shareFbImage(Activity activity, Bitmap bitmap, Callback<Plugin_share.Result_share> callback) {
        GDSDK.gamedreamerFacebookShareImage(activity, bitmap, new GamedreamerFacebookShareListener() {
            @Override
            public void onFacebookShare(int status) {
                // Same status mapping as shareFbUrl.
                if (status == 1) {
                    if (callback != null) {
                        callback.success(new Plugin_share.Result_share(Integer.valueOf(1)));
                    }
                } else if (status == 2) {
                    if (callback != null) {
                        callback.success(new Plugin_share.Result_share(Integer.valueOf(2)));
                    }
                } else {
                    if (callback != null) {
                        callback.fail(new Msg_share("-1"));
                    }
                }
            }
        });
    }

    private void shareLine(Activity activity, String lineLink, Callback<Plugin_share.Result_share> callback) {
        // The GD call returns no result, so success is reported right after it.
        GDSDK.gamedreamerLineShare(activity, lineLink);
        if (callback != null) {
            callback.success(new Plugin_share.Result_share(Integer.valueOf(1)));
        }
    }

    /**
     * 系统分享功能（预留版本）
     * 使用系统分享选择器，让用户选择分享目标应用
     *
     * @param activity Activity
     * @param opt      分享内容
     * @param callback 分享结果回调
     */
    public void shareSystem(Activity activity, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        Log.i(TAG, "shareSystem: reserved entry");
        // Empty title or desc falls back to a fixed text.
        String title = !TextUtils.isEmpty(opt.title) ? opt.title : "種花收真花活動永久開啟！";
        String desc = !TextUtils.isEmpty(opt.desc) ? opt.desc : "歡迎加入我的花園世界，天天來種花吧！";
        // With a systemLink the text is title, desc and link on three lines; without one a fixed
        // three-line text is used in full, whatever the caller's title and desc.
        String shareText = !TextUtils.isEmpty(opt.systemLink)
                ? (title + "\n" + desc + "\n" + opt.systemLink)
                : "種花收真花活動永久開啟！\n歡迎加入我的花園世界，天天來種花吧！\nhttps://share.example/invite";

        // 创建系统分享Intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The description goes in as the subject, and the title becomes the chooser's title.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, desc);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // 创建分享选择器
        Intent chooserIntent = Intent.createChooser(shareIntent, title);

        // 检查是否有应用可以处理此分享
        if (chooserIntent.resolveActivity(activity.getPackageManager()) != null) {
            // The chooser starts only when some activity can handle it; success is reported below
            // either way.
            safedk_Activity_startActivity(activity, chooserIntent);
        }

        // 系统分享无法得知最终结果，直接返回成功
        if (callback != null) {
            callback.success(new Plugin_share.Result_share(Integer.valueOf(1)));
        }
    }

    /**
     * 平台名称规范化
     */
    private String canonicalizePlatformName(String name) {
        // Matching ignores case: "FB" and "Facebook" both become "facebook"; empty or unrecognized
        // names give null, which showShareDialog skips.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String normalized = name.toLowerCase();
        if ("fb".equals(normalized) || "facebook".equals(normalized)) {
            return "facebook";
        }
        if ("line".equals(normalized)) {
            return "line";
        }
        if ("system".equals(normalized)) {
            return "system";
        }
        return null;
    }

    /**
     * 显示分享对话框
     */
    public void showShareDialog(Activity activity, Plugin_share.Opt_share opt, Callback<Plugin_share.Result_share> callback) {
        try {
            // 创建分享对话框
            ShareDialog shareDialog = new ShareDialog(activity);

            // 转换type列表为ShareOption列表
            List<ShareOption> options = new ArrayList<>();
            // Options keep the order of opt.type; entries with unknown names are dropped, so the
            // dialog can end up with no options.
            for (Plugin_share.ChuxinShareContentList item : opt.type) {
                String platform = canonicalizePlatformName(item.name);
                if (TextUtils.isEmpty(platform)) {
                    continue;
                }
                // An http or https iconUrl overrides the built-in icon; the option then gets
                // resource id 0 plus the URL.
                if (!TextUtils.isEmpty(item.iconUrl)
                        && (item.iconUrl.startsWith("http://") || item.iconUrl.startsWith("https://"))) {
                    ShareOption option = new ShareOption(platform, 0);
                    option.setIconUrl(item.iconUrl);
                    options.add(option);
                    continue;
                }
                // canonicalizePlatformName returns only the three names handled below, so
                // icon_push_logo is just a starting value that a built-in icon always replaces.
                int iconRes = com.lorriria.modolibrary.R.mipmap.icon_push_logo;
                if ("facebook".equals(platform)) {
                    iconRes = com.lorriria.modolibrary.R.mipmap.icon_facebook;
                } else if ("line".equals(platform)) {
                    iconRes = com.lorriria.modolibrary.R.mipmap.icon_line;
                } else if ("system".equals(platform)) {
                    iconRes = com.lorriria.modolibrary.R.mipmap.icon_more;
                }
                ShareOption option = new ShareOption(platform, iconRes);
                options.add(option);
            }

            shareDialog.addShareOptions(options);

            // 设置分享监听器
            shareDialog.setOnShareListener(shareOption -> {
                // Dispatch runs with or without a callback; failures are reported only when one
                // is given.
                {
                    // Names are matched ignoring case, the same way they were canonicalized for
                    // the options above.
                    if ("facebook".equalsIgnoreCase(shareOption.getName())) {
                        // contentType "1" means an image share; any other value, null included,
                        // shares opt.content as a link.
                        if ("1".equals(opt.contentType)) {
                            // base64 takes precedence over content as the image source.
                            if (!TextUtils.isEmpty(opt.base64)) {
                                try {
                                    String base64Data = opt.base64;
                                    // A data-URI prefix is dropped by keeping the segment after
                                    // the first comma, so "data:image/png;base64,AAAA" gives
                                    // "AAAA".
                                    if (base64Data.contains(",")) {
                                        base64Data = base64Data.split(",")[1];
                                    }
                                    // Invalid Base64 throws IllegalArgumentException, which the
                                    // catch below reports as -2.
                                    byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    shareFbImage(activity, bitmap, callback);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error converting base64 to bitmap: " + e.getMessage());
                                    if (callback != null) callback.fail(new Msg_share("-2", "Error converting base64 to bitmap: " + e.getMessage()));
                                }
                            } else if (!TextUtils.isEmpty(opt.content)) {
                                // Without base64, content is loaded as an image URL through
                                // getBitmap and shared once Glide delivers the bitmap.
                                getBitmap(activity, opt.content, new GlideLoadBitmapCallback() {
                                    @Override
                                    public void getBitmapCallback(Bitmap bitmap) {
                                        shareFbImage(activity, bitmap, callback);
                                    }
                                });
                            } else {
                                if (callback != null) callback.fail(new Msg_share("-3", "Facebook image share: both base64 and content are empty"));
                            }
                        } else {
                            if (!TextUtils.isEmpty(opt.content)) {
                                shareFbUrl(activity, opt.content, callback);
                            } else {
                                if (callback != null) callback.fail(new Msg_share("-4", "Facebook link share: content is empty"));
                            }
                        }
                    } else if ("line".equalsIgnoreCase(shareOption.getName())) {
                        if (!TextUtils.isEmpty(opt.lineLink)) {
                            shareLine(activity, opt.lineLink, callback);
                        } else {
                            if (callback != null) callback.fail(new Msg_share("-5", "Line share: lineLink is null"));
                        }
                    } else if ("system".equalsIgnoreCase(shareOption.getName())) {
                        // System share builds its own text from opt and reports success on every
                        // path.
                        shareSystem(activity, opt, callback);
                    } else {
                        if (callback != null) callback.fail(new Msg_share("-6", "Unknown share platform: " + shareOption.getName()));
                    }
                }
            });

            // 显示对话框
            shareDialog.show();

        } catch (Exception e) {
            // Exceptions while building or showing the dialog are reported as Msg_basic with code
            // "error" rather than Msg_share.
            e.printStackTrace();
            if (callback != null) {
                callback.fail(new Msg_basic("error", e.getMessage()));
            }
        }
    }

    public interface GlideLoadBitmapCallback {
        void getBitmapCallback(Bitmap bitmap);
    }

    /**
     * 加载bitmap
     */
    private void getBitmap(Context context, String url, GlideLoadBitmapCallback callback) {
        // The bitmap is center-cropped to 100 by 100 pixels, so an image shared from content has
        // that size.
        RequestOptions options = new RequestOptions().centerCrop().override(100, 100);
        // asBitmap makes the resource a Bitmap, which the cast below relies on.
        Glide.with(context).asBitmap().apply(options).load(url).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                // 获得bitmap
                callback.getBitmapCallback((Bitmap) resource);
            }
        });
    }

    /**
     * Logs a marker line, then starts the intent; a null intent is ignored.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
