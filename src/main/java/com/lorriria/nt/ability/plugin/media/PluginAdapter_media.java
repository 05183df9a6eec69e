/*
 * Exposes a media plugin API that pages through the device's images and videos and lets the user
 * pick or capture media, optionally cropping a single image. open, getData and close share one
 * MediaStore cursor held in a field; they run on a cached thread pool, and cursorLock guards the
 * cursor. getData reads from wherever the previous call stopped, so open must run first. choose
 * and openCamera check storage and camera permissions, asking the permission plugin when needed,
 * then start the picture selector or camera. The latest caller's callback, result type and mode
 * are kept in fields, and later results from onActivityResult or the crop engine go to that
 * caller.
 */
package com.lorriria.nt.ability.plugin.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnSelectFilterListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.MediaUtils;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.core.Msg;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.permission.Plugin_permission;
import com.lorriria.rn.module.mediapicker.PicassoEngine;
import com.lorriria.rn.module.mediapicker.ReaderUtils;
import com.lorriria.util.PermissionUtil;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.view.OverlayView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 媒体组件
 */
public class PluginAdapter_media extends PluginAdapter<Plugin_media> {
    private static final String TAG = "PluginAdapter_media";
    /**
     * Values for currentMode. onGetFailure, onGetResult and the crop branch of onActivityResult
     * send to callbackChoose only under MODE_CHOOSE; under any other mode they send to
     * callbackOpenCamera.
     */
    private static final int MODE_CHOOSE = 1;
    private static final int MODE_CAMERA = 2;
    /**
     * Raw column names are used both in PROJECTION and in the literal SQL built by
     * getSelectionArgsForAllMediaCondition.
     */
    private static final String COLUMN_BUCKET_ID = "bucket_id";
    private static final String COLUMN_BUCKET_DISPLAY_NAME = "bucket_display_name";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_ORIENTATION = "orientation";
    /**
     * Static, so every instance shares one pool. Cursor queries, page reads and result building
     * run here off the caller's thread, and callbacks from those paths fire on pool threads.
     */
    private static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * The order matters: parseLocalMedia reads each field by index into this array, 0 for the id
     * through 11 for the orientation. Reordering entries silently changes which column feeds which
     * field.
     */
    private static final String[] PROJECTION = { MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            COLUMN_DURATION, MediaStore.MediaColumns.SIZE, COLUMN_BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DISPLAY_NAME, COLUMN_BUCKET_ID, MediaStore.MediaColumns.DATE_ADDED,
            COLUMN_ORIENTATION };
    /**
     * Opened by open, read by getData, and closed by close or by the next open. All access happens
     * inside cursorLock. Its position persists between getData calls, which is what makes
     * successive calls return successive pages.
     */
    private Cursor dataCursor;
    /**
     * Set by choose or openCamera before any permission or UI step. A later call overwrites it, so
     * asynchronous results go to whichever of the two was called last.
     */
    private int currentMode;
    /**
     * When it equals "base64", image results carry a data URI in base64 instead of a tempFilePath.
     * It is shared by the choose, camera and crop result paths.
     */
    private String optResType;
    private Callback<Plugin_media.Result_choose> callbackChoose;
    private Callback<Plugin_media.Result_openCamera> callbackOpenCamera;
    /**
     * Busy flag for getData. It is set under gettingLock, cleared in getData's finally block, and
     * also reset by open and close.
     */
    private volatile boolean isGetting;
    private final Object gettingLock = new Object();
    private final Object cursorLock = new Object();
    /**
     * Filled only in the crop-engine path when no crop is started. With opt.selectLast it is
     * handed back to the selector as the preselected items.
     */
    private final List<LocalMedia> mLastSelectedInfo = new ArrayList<>();

    /**
     * The names added to apiList match the public methods open, getData, choose, close and
     * openCamera in this class.
     */
    public PluginAdapter_media() {
        classPath2CheckEnabled = "com.luck.picture.lib.utils.MediaUtils";

        name = "default";
        version = "1.0.0";
        apiList.add("open");
        apiList.add("getData");
        apiList.add("choose");
        apiList.add("close");
        apiList.add("openCamera");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter self) {
                PluginAdapter_media.this.onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
            }
        });
    }

    public void open(Activity activity, Plugin_media.Opt_open opt, Callback<Plugin_media.Result_open> callback) {
        // The query runs on the pool so the caller is not blocked, and the success callback fires
        // on that pool thread.
        cachedThreadPool.execute(() -> {
            synchronized (cursorLock) {
                // Closing the previous cursor makes a repeated open restart paging from the newest
                // item rather than leaving the old cursor open.
                if (dataCursor != null && !dataCursor.isClosed()) {
                    dataCursor.close();
                }
                // Queries the external files table. The two bound arguments restrict rows to image
                // and video media types, sorted newest-modified first. The query can return null,
                // which the checks below and in getData tolerate.
                dataCursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION, getSelectionArgsForAllMediaCondition(), new String[] { String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) }, "date_modified DESC");
                // Moving to the first row lets getData read row 0 before advancing. On an empty
                // result the cursor is left alone, and getData's count check skips it.
                if (dataCursor != null && !dataCursor.isClosed() && dataCursor.getCount() > 0) {
                    dataCursor.moveToFirst();
                }
            }
            // Clears the busy flag so reads against the fresh cursor are not rejected by a flag
            // left over from earlier.
            isGetting = false;
            if (callback != null) {
                // Success with 1 is reported whether the query found rows, none, or returned null.
                callback.success(new Plugin_media.Result_open(1));
            }
        });
    }

    public void getData(Activity activity, Plugin_media.Opt_getData opt, Callback<Plugin_media.Result_getData> callback) {
        cachedThreadPool.execute(() -> {
            // The check and set happen under one lock, so two concurrent getData calls cannot both
            // proceed. The loser fails at once with error_is_getting_data instead of waiting.
            synchronized (gettingLock) {
                if (isGetting) {
                    if (callback != null) {
                        callback.fail(new Msg_media("error_is_getting_data", ""));
                    }
                    return;
                }
                isGetting = true;
            }
            try {
                List<LocalMediaFile> lstData = new ArrayList<>();
                synchronized (cursorLock) {
                    if (dataCursor != null && !dataCursor.isClosed() && dataCursor.getCount() > 0) {
                        // Reads at most opt.number rows, parsing the current row before advancing.
                        // With 45 rows and number 20, calls return rows 0–19, then 20–39, then
                        // 40–44. After that the cursor sits past the end, parsing fails to null,
                        // and later calls return an empty list. A number of 0 or less returns an
                        // empty list without moving the cursor.
                        int count = opt.number;
                        for (int i = 0; i < count; i++) {
                            LocalMediaFile localMediaFile = parseLocalMedia(activity, dataCursor);
                            // Rows that fail to parse are dropped but still consume a step, so a
                            // page can hold fewer than number items.
                            if (localMediaFile != null) {
                                lstData.add(localMediaFile);
                            }
                            if (!dataCursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.success(new Plugin_media.Result_getData(lstData));
                }
            } finally {
                // Runs even if parsing or the callback throws, so a failure cannot leave getData
                // permanently rejecting calls.
                isGetting = false;
            }

        });
    }

    /**
     * The callback, result type and mode are stored before the permission check. That way a denial
     * reported through onGetFailure, and the selector's later result, reach this caller.
     */
    public void choose(Activity activity, Plugin_media.Opt_choose opt, Callback<Plugin_media.Result_choose> callback) {
        callbackChoose = callback;
        optResType = opt.resType;
        currentMode = MODE_CHOOSE;
        // The library picks the read-permission set for all media according to the running SDK
        // level. PermissionUtil.check needs every entry granted to take the direct path.
        String[] permissions = PermissionConfig.getReadPermissionArray(activity, SelectMimeType.ofAll());
        Log.d("RequestPermission", "choose: permissions = " + Arrays.toString(permissions));
        if (PermissionUtil.check(activity, permissions)) {
            Log.d("RequestPermission", "choose: permissions is granted");
            // 直接打开相册
            chooseInternal(activity, opt, callback);
        } else {
            Log.d("RequestPermission", "choose: request permission");
            // 请求权限
            SdCardBean sdCardBean = new SdCardBean();
            sdCardBean.permissions = permissions;
            sdCardBean.useNewActivity = opt.useNewActivityForPermission;
            Type type = new TypeToken<JsonObject>() {
            }.getType();
            // Round-trips the bean through Gson into a JsonObject, because PluginMgr.run takes its
            // parameters as JSON. The permission plugin then reads permissions and useNewActivity
            // from it.
            JsonObject jsonObject = new Gson().fromJson(new Gson().toJson(sdCardBean), type);
            PluginMgr.getInstance().run(activity, "permission", "default", "request", jsonObject, new Callback<Plugin_permission.Result_request>() {
                @Override
                protected void onHandler(Msg _errMsg, Plugin_permission.Result_request _data) {
                    // An error and data are handled independently. If both are present, the caller
                    // gets a fail and the grant check still runs.
                    if (_errMsg != null && callback != null) {
                        callback.fail(_errMsg);
                    }

                    if (_data != null) {
                        // Expects the permission plugin to return the activity's permission-result
                        // event as its data. Any other type makes this cast throw.
                        ActivityEvent.Data_onRequestPermissionsResult resultData = (ActivityEvent.Data_onRequestPermissionsResult) _data.data;
                        int[] grantResults = resultData.grantResults;
                        // 判断权限是否全部被允许
                        if (isAllGranted(grantResults)) {
                            chooseInternal(activity, opt, callback);
                            Log.d("RequestPermission", "choose: request permission success");
                        } else {
                            Log.d("RequestPermission", "choose: request permission failed");
                            // Denial is reported through onGetFailure, so it goes by currentMode
                            // rather than by the local callback.
                            onGetFailure("media_on_permission_deny");
                        }
                    }
                }
            });
        }
    }

    private void chooseInternal(Activity activity, Plugin_media.Opt_choose opt, Callback<Plugin_media.Result_choose> callback) {
        // A count of zero or below becomes 1, so the selector always allows at least one item.
        int maxSelectNum = opt.count > 0 ? opt.count : 1;
        boolean isDisplayCamera = false;
        // Any "camera" entry in sourceType shows the capture tile inside the gallery.
        if (opt.sourceType != null) {
            for (String sourceType : opt.sourceType) {
                if ("camera".equals(sourceType)) {
                    isDisplayCamera = true;
                    break;
                }
            }
        }

        // GIFs are shown unless excludeFormat contains "gif".
        boolean isGif = true;
        if (opt.excludeFormat != null) {
            for (String s : opt.excludeFormat) {
                if ("gif".equals(s)) {
                    isGif = false;
                    break;
                }
            }
        }
        // 查询类型，默认全部查询
        int chooseMode = SelectMimeType.ofAll();
        // Maps requested types to a selector mode. ["image"] gives images only and ["video"] gives
        // videos only. Both, neither, or only unknown strings leave the default of all media.
        if (opt.mediaType != null) {
            boolean hasImage = false;
            boolean hasVideo = false;
            for (String mediaType : opt.mediaType) {
                if ("image".equals(mediaType)) {
                    hasImage = true;
                }
                if ("video".equals(mediaType)) {
                    hasVideo = true;
                }
            }
            if (hasImage && hasVideo) {
                chooseMode = SelectMimeType.ofAll();
            }
            if (hasImage && !hasVideo) {
                chooseMode = SelectMimeType.ofImage();
            }
            if (!hasImage && hasVideo) {
                chooseMode = SelectMimeType.ofVideo();
            }
        }
        Log.d(TAG, "chooseInternal: chooseMode = " + chooseMode);

        // 视频是否高清
        int videoQuality = 0;
        if ("hd".equals(opt.videoQuality)) {
            // 高清
            videoQuality = 1;
        }

        String confirmBtnStr = opt.confirmBtnStr;
        // 拍摄视频最长时间
        int videoSeconds = opt.maxDuration;
        // 是否使用前置摄像头
        boolean isCameraAroundState = false;
        // Only "front" selects the front camera; any other non-empty value selects the back
        // camera.
        if (!TextUtils.isEmpty(opt.camera)) {
            isCameraAroundState = "front".equals(opt.camera);
        }
        // 是否多选
        int selectionMode = opt.single ? SelectModeConfig.SINGLE : SelectModeConfig.MULTIPLE;

        // A non-positive minimum becomes 1. A non-positive maximum becomes Long.MAX_VALUE, which
        // removes the upper bound.
        long filterMinSize = opt.filterMinSize > 0 ? opt.filterMinSize : 1;
        long filterMaxSize = opt.filterMaxSize > 0 ? opt.filterMaxSize : Long.MAX_VALUE;

        // Zero selects a default: 1024 * 20 = 20480 for images, 1024 * 500 = 512000 for videos,
        // and 10 * 60 = 600 seconds for video length. Non-zero values, including negatives, pass
        // through unchanged.
        long maxSelectImageDataSize = opt.maxSelectImageDataSize == 0 ? 1024 * 20 : opt.maxSelectImageDataSize;
        long maxSelectVideoDataSize = opt.maxSelectVideoDataSize == 0 ? 1024 * 500 : opt.maxSelectVideoDataSize;
        int maxSelectVideoDuration = opt.maxSelectVideoDuration == 0 ? 10 * 60 : opt.maxSelectVideoDuration;


        //自定义主题色
        int themeColor;
        // An empty value uses the bundled translucent black resource. Otherwise Color.parseColor
        // is used, which throws IllegalArgumentException on a string it cannot parse, such as
        // "#12".
        if (TextUtils.isEmpty(opt.themeColor)) {
            themeColor = activity.getResources().getColor(R.color.plugin_black_tran_bc);
        } else {
            themeColor = Color.parseColor(opt.themeColor);
        }

        // 图片加载引擎
        ImageEngine imageEngine;
        // A host can supply its own image engine through PluginMgr. The Picasso engine is the
        // fallback when none is set or the object is of another type.
        if (PluginMgr.getInstance().pickerImageEngine != null && PluginMgr.getInstance().pickerImageEngine instanceof ImageEngine) {
            imageEngine = (ImageEngine) PluginMgr.getInstance().pickerImageEngine;
        } else {
            imageEngine = PicassoEngine.createPicassoEngine();
        }

        PictureSelectionModel pictureSelectionModel = PictureSelector.create(activity)
                //全部.PictureMimeType.ofAll()、图片.PictureMimeType.ofImage()、视频.PictureMimeType.ofVideo()、音频.PictureMimeType.ofAudio()
                .openGallery(chooseMode)
                //自定义圖片加载引擎
                .setImageEngine(imageEngine)
                .setCropEngine((fragment, srcUri, destinationUri, dataSource, requestCode)
                        -> {
                    if (fragment.getActivity() != null) {
                        // 结果码 -2：选择页关闭后不按取消回调
                        fragment.getActivity().setResult(-2);
                        fragment.getActivity().finish();
                        // Only a single confirmed item whose MIME type starts with "image/" and
                        // whose cropType is "fixedRatio" or "free" is cropped. Everything else
                        // falls through to the direct result.
                        if (dataSource.size() == 1 && ("fixedRatio".equals(opt.cropType) || "free".equals(opt.cropType))) {
                            if (dataSource.get(0).getMimeType() != null && dataSource.get(0).getMimeType().startsWith("image/")) {
                                // UCrop receives a one-item list whose real path is the item's
                                // available path.
                                ArrayList<LocalMedia> lstSrcMedia = new ArrayList<>();
                                LocalMedia tempImg = new LocalMedia();
                                tempImg.setRealPath(dataSource.get(0).getAvailablePath());
                                lstSrcMedia.add(tempImg);

                                Uri destUri = destinationUri;
                                // PNG sources get their destination path rewritten from ".jpg" to
                                // ".png", so the file extension matches the PNG compression format
                                // set below.
                                if ("image/png".equals(dataSource.get(0).getMimeType())) {
                                    String desPath = destinationUri.getPath().replaceAll(".jpg", ".png");
                                    destUri = Uri.fromFile(new File(desPath));
                                }


                                // This is a static field on OverlayView, so it must be set right
                                // before each crop starts. Its value stays in place for later
                                // crops.
                                OverlayView.cropType = opt.cropType;

                                UCrop uCrop = UCrop.of(srcUri, destUri,
                                        lstSrcMedia);
                                UCrop.Options options = new UCrop.Options();
                                // 是否隐藏底部容器，默认显示底部缩放、旋转控件
                                options.setHideBottomControls(true);

                                // Free-style resizing is always on. A "free" cropType therefore
                                // sets no ratio, while "fixedRatio" sets one below.
                                options.setFreeStyleCropEnabled(true);
                                //拖动时是否中心对齐 默认不中心对齐（有空格），配合setFreeStyleCropEnabled使用
                                options.isCropDragSmoothToCenter(false);
                                if ("fixedRatio".equals(opt.cropType)) {
                                    //自由框 调整裁剪框宽高比
                                    if (opt.width <= 0 && opt.height <= 0) {
                                        options.withAspectRatio(343, 606);
                                    } else {
                                        options.withAspectRatio(opt.width, opt.height);
                                    }
                                }

                                // compressRatio is a fraction: 0.8 becomes quality 80, and null
                                // becomes 100.
                                options.setCompressionQuality(opt.compressRatio == null ? 100 : (int) (opt.compressRatio * 100));
                                options.setStatusBarColor(activity.getResources().getColor(R.color.plugin_black_tran_bc));

                                options.setMaxScaleMultiplier(100);
                                //文件格式png
                                if ("image/png".equals(dataSource.get(0).getMimeType())) {
                                    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                                }

                                // 处理disableSample参数
                                boolean finalDisableSample = opt.disableSample;
                                Log.d(TAG, "chooseInternal: disableSample = " + opt.disableSample + ", maxDisableSampleSize = " + opt.maxDisableSampleSize);

                                // Sampling stays disabled only while the image fits the limit.
                                // With maxDisableSampleSize 2048, a 3,500,000-byte image is 3417
                                // KB, which exceeds 2048, so sampling is turned back on. A limit
                                // of 0 or less keeps disableSample as given.
                                if (opt.disableSample && opt.maxDisableSampleSize > 0) {
                                    // 如果设置了最大禁用采样尺寸，需要判断原始图片大小
                                    LocalMedia originalMedia = dataSource.get(0);
                                    Log.d(TAG, "chooseInternal: width = " + originalMedia.getWidth() + ", height = " + originalMedia.getHeight() + ", size = " + originalMedia.getSize());
                                    long imageSizeKB = (long) (originalMedia.getSize() / 1024.0);
                                    Log.d(TAG, "chooseInternal: imageSizeKB = " + imageSizeKB);
                                    if (imageSizeKB > opt.maxDisableSampleSize) {
                                        // 如果图片大小超过最大禁用采样尺寸，则启用采样
                                        finalDisableSample = false;
                                        Log.d(TAG, "Image size " + imageSizeKB + "KB exceeds maxDisableSampleSize " + opt.maxDisableSampleSize + "KB, enabling sampling");
                                    }
                                }

                                options.setDisableSample(finalDisableSample);
                                uCrop.withOptions(options);
                                // The crop's outcome arrives in onActivityResult under
                                // UCrop.REQUEST_CROP. Returning here means the caller gets only
                                // the cropped result, not the original selection.
                                uCrop.start(activity);
                                return;
                            }
                        }

                        // Remembers this selection so a later choose with selectLast can preselect
                        // it.
                        mLastSelectedInfo.clear();
                        mLastSelectedInfo.addAll(dataSource);

                        // Delivered directly rather than through onActivityResult, since the
                        // selector was finished with -2.
                        onGetResult(activity, dataSource);
                    }
                })
                //最大选择数量
                .setMaxSelectNum(maxSelectNum)
                //最小选择数量
                .setMinSelectNum(0)
                //视频最大张数
                .setMaxVideoSelectNum(opt.isWithSelectVideoImage ? maxSelectNum : 1)
                //视频最小张数
                .setMinVideoSelectNum(0)
                //列表每行显示个数
                .setImageSpanCount(4)
                //单选or多选
                .setSelectionMode(selectionMode)
                //是否预览图片
                .isPreviewImage(true)
                //是否预览视频
                .isPreviewVideo(true)
                //是否预览音频
                .isPreviewAudio(true)
                //是否显示拍照按钮（只在图库显示拍照按钮）
                .isDisplayCamera(isDisplayCamera)
                //拍照的图片格式.jpeg/.png
                .setCameraImageFormat(SdkVersionUtils.isQ() ? PictureMimeType.MIME_TYPE_PNG : PictureMimeType.PNG)
                //是否播放选择动画
                .isSelectZoomAnim(true)
                .setFilterMinFileSize(filterMinSize)
                .setFilterMaxFileSize(filterMaxSize)
                //单选时直接返回
                .isDirectReturnSingle(true)
                .setVideoQuality(videoQuality)
                //是否显示gif图片
                .isGif(isGif)
                .isOpenClickSound(false)
                //开启分页，每页20个
                .isPageStrategy(true, 20)
                //视频最长
                .setSelectMaxDurationSecond(maxSelectVideoDuration)
                //图片的最大大小
                .setSelectMaxFileSize(maxSelectImageDataSize)
                //视频的最大大小
                .setSelectMaxVideoSize(maxSelectVideoDataSize)
                //拍摄视频最长时间
                .setRecordVideoMaxSecond(videoSeconds);

        // Lets images and videos be selected together in one pick.
        if (opt.isWithSelectVideoImage) {
            pictureSelectionModel.isWithSelectVideoImage(true);
        }

        //动态自定义相册主题
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setSelectNumberStyle(true);
        selectMainStyle.setPreviewDisplaySelectGallery(true);
        selectMainStyle.setSelectNormalTextColor(activity.getResources().getColor(R.color.plugin_modo_white));
        // Besides empty text, the literal string "null" is ignored, so a null passed through as
        // text keeps the default button label.
        if (!TextUtils.isEmpty(confirmBtnStr) && !"null".equals(confirmBtnStr)) {
            selectMainStyle.setSelectText(confirmBtnStr);
            selectMainStyle.setSelectNormalText(confirmBtnStr);
        }
        selectMainStyle.setAdapterPreviewGalleryBackgroundResource(R.color.plugin_ps_color_70000000);
        //适配顶部间隙
        selectMainStyle.setNavigationBarColor(activity.getResources().getColor(R.color.plugin_modo_white));
        // Styles and flags are written to the library's global selector config. They stay in
        // effect for later selector and camera launches until overwritten.
        SelectorProviders.getInstance().getSelectorConfig().selectorStyle.setSelectMainStyle(selectMainStyle);


        // 达到最大选择数时不显示禁选蒙层
        SelectorProviders.getInstance().getSelectorConfig().isMaxSelectEnabledMask = false;
        // 是否使用前置摄像头
        SelectorProviders.getInstance().getSelectorConfig().isCameraAroundState = isCameraAroundState;
        // 针对特殊手机持久化拍照失败处理
        SelectorProviders.getInstance().getSelectorConfig().isCameraForegroundService = true;

        //设置标题栏背景颜色
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setTitleBackgroundColor(themeColor);
        titleBarStyle.setPreviewTitleBackgroundColor(activity.getResources().getColor(R.color.plugin_black_tran_bc));
        SelectorProviders.getInstance().getSelectorConfig().selectorStyle.setTitleBarStyle(titleBarStyle);

        // 底部导航栏预览的颜色
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewSelectTextColor(themeColor);

        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(activity.getResources().getColor(R.color.plugin_black_tran_bc));
        //适配底部间隙
        bottomNavBarStyle.setBottomNarBarBackgroundColor(activity.getResources().getColor(R.color.plugin_modo_white));
        SelectorProviders.getInstance().getSelectorConfig().selectorStyle.setBottomBarStyle(bottomNavBarStyle);

        // 是否打开权限说明弹窗
        SelectorProviders.getInstance().getSelectorConfig().isOpenPermisDialog = opt.isOpenCameraPermisDialog;

        // Preselects the items remembered from the last direct (uncropped) result.
        if (opt.selectLast) {
            pictureSelectionModel.setSelectedData(mLastSelectedInfo);
        }

        // The request code CHOOSE_REQUEST is what onActivityResult matches to handle the
        // selector's result.
        pictureSelectionModel.forResult(PictureConfig.CHOOSE_REQUEST);

        // With needFilterSmallPic set, any image under 300 pixels on either side is refused and
        // marked with toast type 1. For example, 1200x250 is blocked and 300x300 passes. Videos
        // and items without a MIME type are never filtered.
        pictureSelectionModel.setSelectFilterListener(new OnSelectFilterListener() {
            @Override
            public boolean onSelectFilter(LocalMedia media) {
                // 是否过滤小图
                if (opt.needFilterSmallPic) {
                    if (media.getMimeType() != null && media.getMimeType().startsWith("image/")) {
                        int w = media.getWidth();
                        int h = media.getHeight();
                        if (w < 300 || h < 300) {
                            media.setToastType(1);
                            return true;
                        }
                    }
                }
                return false;
            }
        });


    }

    /**
     * Requires both the read permissions and the camera permission before opening the camera. The
     * combined list is used for the check and for any request.
     */
    public void openCamera(Activity activity, Plugin_media.Opt_openCamera opt, Callback<Plugin_media.Result_openCamera> callback) {
        Log.d("RequestPermission", "openCamera: ");
        callbackOpenCamera = callback;
        optResType = opt.resType;
        currentMode = MODE_CAMERA;
        // 读取和相机权限
        SdCardBean sdCardBean = new SdCardBean();
        String[] permissions = PermissionConfig.getReadPermissionArray(activity, SelectMimeType.ofAll());
        String[] cameraPermissions = PermissionConfig.CAMERA;
        sdCardBean.permissions = concat(permissions, cameraPermissions);
        sdCardBean.useNewActivity = opt.useNewActivityForPermission;
        Log.d("RequestPermission", "openCamera: permissions = " + Arrays.toString(sdCardBean.permissions));
        if (PermissionUtil.check(activity, sdCardBean.permissions)) {
            Log.d("RequestPermission", "openCamera: readPermissions is granted");
            // 直接打开相机
            openCameraInternal(activity, opt, callback);
        } else {
            Log.d("RequestPermission", "openCamera: request permission");
            // 请求权限
            Type type = new TypeToken<JsonObject>() {
            }.getType();
            JsonObject jsonObject = new Gson().fromJson(new Gson().toJson(sdCardBean), type);
            PluginMgr.getInstance().run(activity, "permission", "default", "request", jsonObject, new Callback<Plugin_permission.Result_request>() {
                @Override
                protected void onHandler(Msg _errMsg, Plugin_permission.Result_request _data) {
                    // As in choose, an error and data are handled separately, and a denial goes
                    // through onGetFailure by currentMode.
                    if (_errMsg != null && callback != null) {
                        callback.fail(_errMsg);
                    }
                    if (_data != null) {
                        ActivityEvent.Data_onRequestPermissionsResult resultData = (ActivityEvent.Data_onRequestPermissionsResult) _data.data;
                        int[] grantResults = resultData.grantResults;
                        // 判断权限是否全部被允许
                        if (isAllGranted(grantResults)) {
                            openCameraInternal(activity, opt, callback);
                            Log.d("RequestPermission", "openCamera: request permission success");
                        } else {
                            Log.d("RequestPermission", "openCamera: request permission failed");
                            onGetFailure("media_on_permission_deny");
                        }
                    }
                }
            });
        }
    }

    /**
     * A null array counts as granted, and so does an empty one. Any single entry other than
     * PERMISSION_GRANTED makes the result false.
     */
    private boolean isAllGranted(int[] grantResults) {
        if (grantResults == null) {
            return true;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a new array holding first's entries followed by second's; for example, [a, b] and
     * [c] give [a, b, c]. Either argument being null throws.
     */
    public static <T> String[] concat(String[] first, String[] second) {
        String[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    private void openCameraInternal(Activity activity, Plugin_media.Opt_openCamera opt, Callback<Plugin_media.Result_openCamera> callback) {
        // 视频是否高清
        int videoQuality = 0;
        if ("hd".equals(opt.videoQuality)) {
            // 高清
            videoQuality = 1;
        }

        boolean isCameraAroundState = false;
        if (!TextUtils.isEmpty(opt.camera)) {
            isCameraAroundState = "front".equals(opt.camera);
        }

        // Only the exact string "image" opens photo capture; any other mediaType, including null,
        // opens video recording.
        PictureSelectionCameraModel pictureSelectionCameraModel = new PictureSelectionCameraModel(PictureSelector.create(activity), "image".equals(opt.mediaType) ? SelectMimeType.ofImage() : SelectMimeType.ofVideo());
        pictureSelectionCameraModel.setCameraImageFormat(SdkVersionUtils.isQ() ? PictureMimeType.MIME_TYPE_PNG : PictureMimeType.PNG);
        pictureSelectionCameraModel.setVideoQuality(videoQuality);
        pictureSelectionCameraModel.setRecordVideoMaxSecond(opt.maxDuration);


        // 是否使用前置摄像头
        SelectorProviders.getInstance().getSelectorConfig().isCameraAroundState = isCameraAroundState;
        // 针对特殊手机持久化拍照失败处理
        SelectorProviders.getInstance().getSelectorConfig().isCameraForegroundService = true;
        // Request code 909 is matched in onActivityResult to build the capture result.
        pictureSelectionCameraModel.forResultActivity(909);

    }

    public void close(Activity activity, Plugin_media.Opt_close opt, Callback<Plugin_media.Result_close> callback) {
        // After closing, getData sees a closed cursor and returns an empty list until open runs
        // again. The busy flag is cleared as well.
        cachedThreadPool.execute(() -> {
            synchronized (cursorLock) {
                if (dataCursor != null && !dataCursor.isClosed()) {
                    dataCursor.close();
                }
            }
            isGetting = false;
            if (callback != null) {
                callback.success(new Plugin_media.Result_close(1));
            }
        });
    }


    /**
     * 解析媒体信息
     */
    private LocalMediaFile parseLocalMedia(Activity activity, Cursor cursor) {
        try {
            int idColumn = cursor.getColumnIndexOrThrow(PROJECTION[0]);
            int pathColumn = cursor.getColumnIndexOrThrow(PROJECTION[1]);
            int mimeTypeColumn = cursor.getColumnIndexOrThrow(PROJECTION[2]);
            int widthColumn = cursor.getColumnIndexOrThrow(PROJECTION[3]);
            int heightColumn = cursor.getColumnIndexOrThrow(PROJECTION[4]);
            int durationColumn = cursor.getColumnIndexOrThrow(PROJECTION[5]);
            int sizeColumn = cursor.getColumnIndexOrThrow(PROJECTION[6]);
            int bucketDisplayNameColumn = cursor.getColumnIndexOrThrow(PROJECTION[7]);
            int displayNameColumn = cursor.getColumnIndexOrThrow(PROJECTION[8]);
            int bucketIdColumn = cursor.getColumnIndexOrThrow(PROJECTION[9]);
            int dateAddedColumn = cursor.getColumnIndexOrThrow(PROJECTION[10]);
            int orientationColumn = cursor.getColumnIndexOrThrow(PROJECTION[11]);

            // 获取到的数据
            long id = cursor.getLong(idColumn);
            long bucketId = cursor.getLong(bucketIdColumn);
            long dateAdd = cursor.getLong(dateAddedColumn);
            String realPath = cursor.getString(pathColumn);
            String mime = cursor.getString(mimeTypeColumn);
            if (SdkVersionUtils.isQ()) {
                realPath = MediaUtils.getRealPathUri(id, mime);
            }
            // An empty MIME type defaults to JPEG, so the mime.startsWith check below never sees
            // null.
            mime = TextUtils.isEmpty(mime) ? PictureMimeType.ofJPEG() : mime;
            int width = cursor.getInt(widthColumn);
            int height = cursor.getInt(heightColumn);
            int orientation = cursor.getInt(orientationColumn);
            // Rows rotated by 90 or 270 degrees report swapped sides. A 4000x3000 image stored
            // with orientation 90 is reported as 3000x4000.
            if (orientation == 90 || orientation == 270) {
                width = cursor.getInt(heightColumn);
                height = cursor.getInt(widthColumn);
            }
            long duration = cursor.getLong(durationColumn);
            long size = cursor.getLong(sizeColumn);
            String folderName = cursor.getString(bucketDisplayNameColumn);
            String fileName = cursor.getString(displayNameColumn);
            // Falls back to the last segment of the stored path when the display name is empty.
            if (TextUtils.isEmpty(fileName)) {
                fileName = PictureMimeType.getUrlToFileName(cursor.getString(pathColumn));
            }

            LocalMediaFile mediaFile = new LocalMediaFile();
            mediaFile.setId(id);
            mediaFile.setBucketId(bucketId);
            mediaFile.setPath(realPath);
            mediaFile.setRealPath("file://" + cursor.getString(pathColumn));
            mediaFile.setFileName(fileName);
            mediaFile.setParentFolderName(folderName);
            // Duration is converted from milliseconds to whole seconds and size from bytes to
            // whole KB, both truncated. 12500 ms gives 12, and 2,560,000 bytes gives 2500.
            mediaFile.setDuration((long) (duration / 1000f));
            mediaFile.setMimeType(mime);
            mediaFile.setWidth(width);
            mediaFile.setHeight(height);
            mediaFile.setSize((long) (size / 1024f));
            mediaFile.setDateAddedTime(dateAdd);
            if (mime.startsWith("video/")) {
                // 获取视频缩略图
                String videoCover = getVideoCover(activity, cursor.getString(pathColumn));
                if (!TextUtils.isEmpty(videoCover)) {
                    mediaFile.setThumbTempFilePath("file://" + videoCover);
                }
            }
            return mediaFile;
        } catch (Exception | Error e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds the selection with two ? placeholders that open binds to the image and video media
     * types. The duration and size bounds are formatted in as literals: "%d <%s" with "=" produces
     * "1 <= duration", and the size bound starts at 1024. SQL gives AND higher precedence than OR,
     * so the duration bound groups with the second type only, while the size bound applies to
     * every row.
     */
    private static String getSelectionArgsForAllMediaCondition() {
        String result = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        result += " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        result += " AND " + String.format(Locale.CHINA, "%d <%s duration and duration <= %d", 1, "=", Long.MAX_VALUE) + ")";
        result += " AND " + String.format(Locale.CHINA, "%d <%s _size and _size <= %d", 1024, "=", Long.MAX_VALUE);
        return result;
    }


    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Selector results are converted on the pool, since reading files and writing video covers
        // can be slow.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                cachedThreadPool.execute(() -> {
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    onGetResult(activity, selectList);
                });

            } else if (resultCode == -2) {
                // 已转入裁剪流程，结果由裁剪回调返回
            } else {
                // 取消
                onGetFailure("media_on_cancel");
            }
        }

        // Camera results from request code 909 follow the same path, except that any non-OK code
        // counts as a cancel.
        if (requestCode == 909) {
            if (resultCode == Activity.RESULT_OK) {
                cachedThreadPool.execute(() -> {
                    // 图片、视频、音频选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                    onGetResult(activity, selectList);
                });
            } else {
                // 取消
                onGetFailure("media_on_cancel");
            }
        }

        // A successful crop yields exactly one entry. Width and height come from UCrop's extras
        // when present and otherwise stay at their defaults.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            List<ChooseMediaFile> lstResult = new ArrayList<>();
            ChooseMediaFile chooseMediaFile = new ChooseMediaFile();
            if (data.getExtras().get(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH) != null) {
                chooseMediaFile.width = (Integer) data.getExtras().get(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH);
            }

            if (data.getExtras().get(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT) != null) {
                chooseMediaFile.height = (Integer) data.getExtras().get(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT);
            }

            if (data.getExtras().get(UCrop.EXTRA_OUTPUT_URI) != null) {
                chooseMediaFile.mediaType = "image";

                String path = data.getExtras().get(UCrop.EXTRA_OUTPUT_URI).toString().replaceAll("file://", "");
                File imageFile = new File(path);
                chooseMediaFile.size = (long) (imageFile.length() / 1024f);

                if ("base64".equals(optResType)) {
                    chooseMediaFile.base64 = getBase64StringFromFile(activity, path);
                } else {
                    chooseMediaFile.tempFilePath = data.getExtras().get(UCrop.EXTRA_OUTPUT_URI).toString();
                }
            }

            lstResult.add(chooseMediaFile);

            // Routed by currentMode, so a crop started from choose answers callbackChoose and any
            // other mode answers callbackOpenCamera.
            if (currentMode == MODE_CHOOSE) {
                if (callbackChoose != null) {
                    callbackChoose.success(new Plugin_media.Result_choose(1, lstResult));
                }
            } else {
                if (callbackOpenCamera != null) {
                    callbackOpenCamera.success(new Plugin_media.Result_openCamera(1, lstResult));
                }
            }

        } else if (requestCode == UCrop.REQUEST_CROP) {
            // 取消
            onGetFailure("media_on_cancel");
        }
    }

    /**
     * Only the callback matching currentMode is told; if it is null, the failure is dropped.
     */
    private void onGetFailure(String error_i18n) {
        if (currentMode == MODE_CHOOSE) {
            if (callbackChoose != null) {
                callbackChoose.fail(new Msg_media(error_i18n));
            }
        } else {
            if (callbackOpenCamera != null) {
                callbackOpenCamera.fail(new Msg_media(error_i18n));
            }
        }
    }

    /**
     * 获取视频结果
     */
    private void onGetVideoResult(Activity activity, Intent data) {
        // 图片、视频、音频选择结果回调
        List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
        List<ChooseMediaFile> lstResult = new ArrayList<>();
        if (selectList != null) {
            for (LocalMedia media : selectList) {
                if (TextUtils.isEmpty(media.getPath())) {
                    continue;
                }
                lstResult.add(getVideoResult(activity, media));
            }
        }
        if (currentMode == MODE_CHOOSE) {
            if (callbackChoose != null) {
                callbackChoose.success(new Plugin_media.Result_choose(1, lstResult));
            }
        } else {
            if (callbackOpenCamera != null) {
                callbackOpenCamera.success(new Plugin_media.Result_openCamera(1, lstResult));
            }
        }
    }

    /**
     * Items whose MIME type starts with "image/" become image entries and all others become video
     * entries. A null list yields success with an empty list.
     */
    private void onGetResult(Activity activity, List<LocalMedia> selectList) {
        List<ChooseMediaFile> lstResult = new ArrayList<>();
        boolean isBase64 = "base64".equals(optResType);
        if (selectList != null) {
            for (LocalMedia media : selectList) {
                if (media.getMimeType().startsWith("image/")) {
                    lstResult.add(getImageResult(activity, media, isBase64));
                } else {
                    lstResult.add(getVideoResult(activity, media));
                }
            }
        }

        if (currentMode == MODE_CHOOSE) {
            if (callbackChoose != null) {
                callbackChoose.success(new Plugin_media.Result_choose(1, lstResult));
            }
        } else {
            if (callbackOpenCamera != null) {
                callbackOpenCamera.success(new Plugin_media.Result_openCamera(1, lstResult));
            }
        }
    }


    private ChooseMediaFile getVideoResult(Activity activity, LocalMedia media) {
        ChooseMediaFile chooseMediaFile = new ChooseMediaFile();
        // On Android 10 and above the library's real path is used; earlier versions use the plain
        // path. The chosen path feeds the file URI, the size and the metadata reads.
        String realPath = SdkVersionUtils.isQ() ? media.getRealPath() : media.getPath();
        chooseMediaFile.tempFilePath = "file://" + realPath;
        File videoFile = new File(realPath);
        chooseMediaFile.size = (long) (videoFile.length() / 1024f);
        // 优先使用媒体自带的宽高，缺失时从视频文件读取
        if (media.getWidth() != 0 && media.getHeight() != 0) {
            chooseMediaFile.width = media.getWidth();
            chooseMediaFile.height = media.getHeight();
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // 获取视频宽高信息
                retriever.setDataSource(realPath);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (!TextUtils.isEmpty(width)) {
                    chooseMediaFile.width = Integer.parseInt(width);
                }
                if (!TextUtils.isEmpty(height)) {
                    chooseMediaFile.height = Integer.parseInt(height);
                }
            } catch (Exception | Error e) {
                chooseMediaFile.width = 0;
                chooseMediaFile.height = 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String videoCover = getVideoCover(activity, realPath);
        if (!TextUtils.isEmpty(videoCover)) {
            chooseMediaFile.thumbTempFilePath = "file://" + videoCover;
        }

        // Duration is converted from milliseconds to whole seconds, truncated; 61900 becomes 61.
        chooseMediaFile.duration = (long) (media.getDuration() / 1000f);
        chooseMediaFile.mediaType = "video";
        return chooseMediaFile;
    }

    private ChooseMediaFile getImageResult(Activity activity, LocalMedia media, Boolean base64) {

        String realPath = SdkVersionUtils.isQ() ? media.getRealPath() : media.getPath();

        ChooseMediaFile chooseMediaFile = new ChooseMediaFile();
        // inJustDecodeBounds reads only the header for the dimensions. A file that cannot be
        // decoded leaves outWidth and outHeight at -1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);
        chooseMediaFile.width = options.outWidth;
        chooseMediaFile.height = options.outHeight;
        chooseMediaFile.mediaType = "image";

        File imageFile = new File(realPath);
        chooseMediaFile.size = (long) (imageFile.length() / 1024f);
        if (base64) {
            chooseMediaFile.base64 = getBase64StringFromFile(activity, realPath);
        } else {
            chooseMediaFile.tempFilePath = "file://" + realPath;
        }
        return chooseMediaFile;
    }

    // 根据URL中的文件路径转换为Base64字符串
    private String getBase64StringFromFile(Activity activity, String filePath) {
        InputStream imageStream = null;
        try {
            imageStream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            try {
                imageStream = new FileInputStream(new File(ReaderUtils.getRealPathFromUri(activity, Uri.parse(filePath))));
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

        }
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int bytesRead;

            while ((bytesRead = imageStream.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] imageBytes = baos.toByteArray();
        // The MIME label comes only from the name: anything ending in "png" in any case is
        // labelled PNG, and every other name, such as ".webp", is labelled JPEG.
        if (filePath.toLowerCase().endsWith("png")) {
            return "data:image/png;base64," + Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        }
        return "data:image/jpeg;base64," + Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    /**
     * Grabs the frame at time 0 and writes it as a JPEG at quality 30 to a cover folder in the
     * external cache dir, returning the file path. Each call uses a fresh UUID name, so covers are
     * never reused. Any failure, including no external cache dir or no frame, returns null, and
     * the retriever is always released.
     */
    private String getVideoCover(Activity activity, String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            Bitmap bitmap = media.getFrameAtTime(0);
            String filePathName = "thumb-" + UUID.randomUUID().toString();
            String filePath = activity.getExternalCacheDir().getAbsolutePath() + "/cover/" + filePathName + ".jpg";
            File saveFile = new File(filePath);
            // mkdir creates only the last folder, which is enough because the external cache dir
            // is its parent.
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdir();
            }
            try (FileOutputStream outStream = new FileOutputStream(saveFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outStream);
            }
            return filePath;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 目录不存在时创建
     *
     * @param filePath 目录路径
     * @return {@code true}: 目录已存在或创建成功<br>{@code false}: 创建失败
     */
    public boolean createOrExistsDir(String filePath) {
        File file = new File(filePath);
        return file.exists() || file.mkdirs();
    }
}
