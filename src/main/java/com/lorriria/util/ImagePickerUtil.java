/*
 * Lets an activity pick a JPEG or PNG from the system gallery, checks its pixel dimensions and
 * size in KB against limits, and hands back either its file path or a Base64 string through a
 * listener. The openGallery overloads store the limits in static fields and launch the picker. The
 * caller must then pass the activity result to handleImagePickResult, which reads those fields, so
 * the limits from the most recent openGallery call apply to every later result. The callback field
 * is only stored and returned here.
 */
package com.lorriria.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.game.Plugin_game;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

public class ImagePickerUtil {
    // 配置项
    private static final String TAG = "ImagePickerUtil";
    /**
     * handleImagePickResult treats a result carrying any other request code as the user leaving
     * the picker.
     */
    private static final int REQUEST_CODE_GALLERY = 39393;

    private static final String SUFFIX_JPG = ".jpg";
    private static final String SUFFIX_PNG = ".png";
    private static final String SUFFIX_JPEG = ".jpeg";
    private static final String MIME_TYPE_JPEG = "image/jpeg";
    private static final String MIME_TYPE_PNG = "image/png";
    private static final String MIME_TYPE_JPG = "image/jpg";

    public static final int DEFAULT_IMAGE_WIDTH = 3000;
    public static final int DEFAULT_IMAGE_HEIGHT = 3000;
    public static final int DEFAULT_IMAGE_SIZE = 3072;

    /**
     * These codes come out of checkImageAvailability and are passed to onFailedPick, so 1, 2 and 3
     * are the reasons a listener can receive.
     */
    private static final int IMAGE_OK = 0;
    private static final int UNSUPPORTED_IMAGE_DIMENSION = 1;
    private static final int UNSUPPORTED_IMAGE_SIZE = 2;
    private static final int UNSUPPORTED_IMAGE_TYPE = 3;

    /**
     * These are process-wide mutable limits: width and height are in pixels and size is in KB,
     * matching the units that getFileSize returns.
     */
    public static int imageWidth = DEFAULT_IMAGE_WIDTH;
    public static int imageHeight = DEFAULT_IMAGE_HEIGHT;
    public static int imageSize = DEFAULT_IMAGE_SIZE;

    private static Callback<Plugin_game.Result_chooseLocalImg> callback;

    public interface onFinishPickListener {
        void onFinishPick(String base64);

        void onExitPick();

        /**
         * The reason is one of UNSUPPORTED_IMAGE_DIMENSION, UNSUPPORTED_IMAGE_SIZE or
         * UNSUPPORTED_IMAGE_TYPE.
         */
        void onFailedPick(int reason);
    }


    /**
     * 设置图像选择处理完毕后的回调函数
     *
     * @param callback 回调函数
     */
    public static void setupCallback(Callback<Plugin_game.Result_chooseLocalImg> callback) {
        ImagePickerUtil.callback = callback;
    }

    public static Callback<Plugin_game.Result_chooseLocalImg> getCallback() {
        return callback;
    }

    public static void openGallery(Activity activity) {
        // A null option makes the main overload reset all three limits to their defaults of 3000 x
        // 3000 px and 3072 KB.
        openGallery(activity, null);
    }

    public static void openGallery(Activity activity, int width, int height, int size) {
        Plugin_game.Opt_chooseLocalImg opt = new Plugin_game.Opt_chooseLocalImg();
        opt.maxWidth = width;
        opt.maxHeight = height;
        // The size is in KB; passing 512 here rejects any file of 513 KB or more.
        opt.maxSize = size;
        openGallery(activity, opt);
    }

    public static void openGallery(Activity activity, Plugin_game.Opt_chooseLocalImg option) {

        Intent intent = new Intent(Intent.ACTION_PICK);
        // 设置数据类型为图片类型，同时设置数据和类型
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_TYPE_JPEG + "|" + MIME_TYPE_PNG + "|" + MIME_TYPE_JPG);
        // The extra lists each MIME type on its own, while the pipe-joined type string above is
        // only one value.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{MIME_TYPE_JPEG, MIME_TYPE_PNG, MIME_TYPE_JPG}); // 设置MIME类型

        // 处理传入的配置
        if (option != null) {
            imageWidth = option.maxWidth;
            imageHeight = option.maxHeight;
            imageSize = option.maxSize;
        } else {
            imageWidth = DEFAULT_IMAGE_WIDTH;
            imageHeight = DEFAULT_IMAGE_HEIGHT;
            imageSize = DEFAULT_IMAGE_SIZE;
            Log.d(TAG, "没有传入图像限制信息，设置默认宽为" + imageWidth + "px，高为" + imageHeight + "px，大小限制为" + imageSize + "KB");
        }
        // 启动Activity并传递相关的参数
        safedk_Activity_startActivityForResult(activity, intent, REQUEST_CODE_GALLERY);
    }

    /**
     * 处理调用图库后的返回结果
     *
     * @param requestCode
     * @param resultIntent
     * @param listener
     * @return 返回编码成功的图像Base64, 失败时返回null。
     */

    public static String handleImagePickResult(Activity activity, int requestCode, Intent resultIntent,
                                               onFinishPickListener listener) {

        // This overload always asks for Base64 rather than the path.
        return handleImagePickResult(activity, requestCode, resultIntent, false, listener);
    }

    /**
     * 处理调用图库后的返回结果
     *
     * @param activity
     * @param requestCode  请求码
     * @param resultIntent 请求数据
     * @param returnPath   是否直接返回图片路径（否则返回Base64编码）
     * @param listener     回调函数
     * @return 返回编码成功的图像Base64,如果returnPath为true，就返回路径；失败时返回null。
     */
    public static String handleImagePickResult(Activity activity, int requestCode, Intent resultIntent,
                                               boolean returnPath, onFinishPickListener listener) {
        // Cancelling a picker can deliver a null intent, so this is reported as an exit, not a
        // failure.
        if (requestCode != REQUEST_CODE_GALLERY || resultIntent == null) {
            listener.onExitPick();
            return null;
        }

        // 通过在选择后使用系统提供的uri找到图片的实际路径
        Uri selectedImage = resultIntent.getData();
        // 点击了取消
        if (selectedImage == null) {
            listener.onExitPick();
            return null;
        }
        // 选择图片后
        String absolutePath = FileUtil.getAbsolutePathFromUri(activity, resultIntent.getData());

        // 获取不到文件路径
        if (absolutePath == null) {
            Log.e(TAG, "无法获取文件路径！");
            listener.onFailedPick(UNSUPPORTED_IMAGE_TYPE);
            return null;
        }

        // 获得文件路径
        int imageOk = checkImageAvailability(absolutePath, imageHeight, imageWidth, imageSize, listener);
        if (imageOk != IMAGE_OK) {
            listener.onFailedPick(imageOk);
            return null;
        } else {
            // In path mode nothing is read beyond the header decode and the file length.
            if (returnPath) {
                listener.onFinishPick(absolutePath);
                return absolutePath;
            }
            //处理转Base64的逻辑
            String baseImage = imageToBase64(activity, absolutePath, listener);
            // onFinishPick is called only when encoding produced a string; imageToBase64 has
            // already reported its own failures.
            if (baseImage != null) {
                Log.d("ImagePickerUtil", "handleImagePickResult: Base64图像长度为" + baseImage.length());
                listener.onFinishPick(baseImage);
            }
            return baseImage;
        }
    }

    /**
     * 将图像用Base64形式返回
     */
    private static String imageToBase64(Context context, String filePath, onFinishPickListener listener) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // 判断是否为图片类型
        String lowerPath = filePath.toLowerCase(Locale.ROOT);
        // The check uses the resolved file path, so a file whose name lacks these suffixes is
        // refused even if the picker's MIME filter accepted it. Lowercasing with Locale.ROOT lets
        // ".PNG" match and avoids locale-specific case rules.
        if (!(lowerPath.endsWith(SUFFIX_PNG) || lowerPath.endsWith(SUFFIX_JPEG) || lowerPath.endsWith(SUFFIX_JPG))) {
            // 后缀名不支持
            Toast.makeText(context, R.string.unsupported_image_type, Toast.LENGTH_LONG).show();
            Log.e(TAG, "用户选择了不支持的格式，文件名为：" + filePath);
            listener.onFailedPick(UNSUPPORTED_IMAGE_TYPE);
            return null;
        }

        String base64 = null;
        InputStream is = null;
        try {
            // On API 26 and later the NIO stream is used; older devices fall back to
            // FileInputStream because java.nio.file is unavailable there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 获取文件InputStream
                is = Files.newInputStream(Paths.get(filePath));
            } else {
                // 获取文件InputStream
                is = new FileInputStream(filePath);
            }

            base64 = FileUtil.toBase64(is);
        } catch (Exception e) {
            listener.onFailedPick(UNSUPPORTED_IMAGE_TYPE);
            Log.e(TAG, "文件打开异常" + e);
        } finally {
            // 关闭io流
            if (is != null) {
                // The stream is closed in finally so it is released on both the success and the
                // exception path.
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return base64;
    }

    private static int checkImageAvailability(String filePath, int maxHeight, int maxWidth, int maxSize,
                                              onFinishPickListener listener) {
        // Each call decodes the bounds again, so the header is read twice.
        int imageHeight = getWidthAndHeight(filePath).outHeight;
        int imageWidth = getWidthAndHeight(filePath).outWidth;
        int fileSize = getFileSize(filePath);

        // Dimensions are checked before the decode-failure test. A 4000 x 2000 image against 3000
        // px limits returns 1. An undecodable file reports -1, which is never larger than a
        // non-negative limit, so it falls through to the type check and returns 3.
        if (imageHeight > maxHeight || imageWidth > maxWidth) {
            return UNSUPPORTED_IMAGE_DIMENSION;
        } else if (imageHeight == -1 || imageWidth == -1 || fileSize == 0) {
            return UNSUPPORTED_IMAGE_TYPE;
        } else if (fileSize > maxSize) {
            return UNSUPPORTED_IMAGE_SIZE;
        } else {
            Log.d(TAG, "checkImageAvailability: 图片高：" + imageHeight + "图片宽：" + imageWidth + "图片大小：" + fileSize + "KB");
            return IMAGE_OK;
        }
    }

    /**
     * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates no
     * bitmap. BitmapFactory sets both to -1 when the file cannot be decoded.
     */
    private static BitmapFactory.Options getWidthAndHeight(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只读取图片相关数据，并不把图片读取到内存当中去
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options;
    }

    private static int getFileSize(String filePath) {
        int imageSize = 0;
        File file = new File(filePath);
        if (file.exists()) {
            // Integer division truncates to whole KB. For example, 3,145,728 bytes is 3072 KB,
            // which equals the default limit and passes. A non-empty file under 1024 bytes counts
            // as 1 KB; an empty or missing file gives 0 and is rejected as an unsupported type.
            imageSize = (int) Math.max(file.length() / 1024, Math.min(file.length(), 1));
        }
        // The value is whole KB as an int, after the long byte count has been divided and
        // narrowed.
        return imageSize;
    }

    public static void safedk_Activity_startActivityForResult(Activity activity,
                                                                                              Intent intent, int requestCode) {
        // The fixed string is written to the SafeDK logger on every call, including calls that
        // then return early.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent starts nothing, and no result will come back for this request.
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
