package com.lorriria.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorriria.modolibrary.R;
import com.safedk.android.utils.Logger;

/**
 * 更新提示弹窗组件
 * 支持状态切换、进度显示、下载功能，使用Google Play应用商店进行下载
 */
public class UpdateDialog extends Dialog {

    private static final String TAG = "UpdateDialog";
    private static final String PREF_NAME = "update_dialog_prefs";
    private static final String KEY_SKIP_VERSION = "skip_version";

    private final Context context;
    private TextView tvUpdateTitle;
    private TextView tvUpdateVersion;
    private TextView tvUpdateContent;
    private TextView btnUpdate;
    private TextView btnLater;
    private LinearLayout llButtonContainer;

    // 下载进度相关视图
    private LinearLayout llDownloadProgress;
    private ProgressBar progressBar;
    private TextView tvProgressPercent;

    private String versionName;
    private String versionNum;
    private String apkUrl;
    private boolean isForceUpdate;
    private OnUpdateListener onUpdateListener;
    private String packageName; // 用于Google Play的包名

    // 弹窗状态管理
    private DialogState currentState = DialogState.NORMAL;

    // 防重复调用标志
    private boolean isDownloadCompleteHandled = false;

    // 进度指示器动态定位防重复调用标志
    private boolean isPositionCalculating = false;
    
    // APK 文件路径
    private String apkFilePath;

    /**
     * 弹窗状态枚举
     */
    public enum DialogState {
        /** 普通状态：显示更新内容和按钮 */
        NORMAL,
        /** 下载中状态：显示进度条，隐藏更新内容和"取消"按钮 */
        DOWNLOADING,
        /** 下载完成状态：显示"去安装"按钮 */
        DOWNLOAD_COMPLETE
    }

    /**
     * 更新点击事件监听器
     */
    public interface OnUpdateListener {
        /** 点击更新按钮 */
        void onUpdateClick();

        /** 点击稍后更新按钮 */
        void onLaterClick();

        /** 开始下载 */
        void onDownloadStart();

        /** 下载进度更新 */
        void onDownloadProgress(int progress);

        /** 下载完成 */
        void onDownloadComplete();

        /** 点击安装按钮 */
        void onInstallClick();

        /** 下载失败 */
        void onDownloadError(String error);

        /** 打开Google Play应用 */
        void onPlayStoreOpened();

        /** Google Play应用打开失败 */
        void onPlayStoreError();
    }

    public UpdateDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        this.packageName = context.getPackageName(); // 默认使用当前应用包名
        this.context = context;
        initView();
        initListener();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update, null);
        setContentView(view);

        // 设置dialog窗口参数
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // 设置Dialog布局参数
        android.view.Window window = getWindow();
        if (window != null) {
            android.util.DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            int dialogWidth = (int) (screenWidth * 0.85); // 85%的屏幕宽度

            android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
            layoutParams.width = dialogWidth;
            layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setLayout(layoutParams.width, layoutParams.height);
        }

        // 初始化默认视图
        tvUpdateTitle = view.findViewById(R.id.tv_update_title);
        tvUpdateVersion = view.findViewById(R.id.tv_update_version);
        tvUpdateContent = view.findViewById(R.id.tv_update_content);
        btnUpdate = view.findViewById(R.id.btn_update);
        btnLater = view.findViewById(R.id.btn_later);
        llButtonContainer = view.findViewById(R.id.ll_button_container);

        // 初始化下载进度相关视图
        llDownloadProgress = view.findViewById(R.id.ll_download_progress);
        progressBar = view.findViewById(R.id.progress_bar);
        tvProgressPercent = view.findViewById(R.id.tv_progress_percent);
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // 更新按钮点击事件
        btnUpdate.setOnClickListener(v -> {
            if (currentState == DialogState.NORMAL) {
                // 普通状态：点击"立即更新"，直接跳转到Google Play应用商店
                Log.d(TAG, "跳转到Google Play应用商店进行更新");
                openGooglePlay(); // 跳转到Google Play应用商店
                if (onUpdateListener != null) {
                    onUpdateListener.onUpdateClick();
                }
            } else if (currentState == DialogState.DOWNLOAD_COMPLETE) {
                // 下载完成状态：点击"去安装"，跳转到Google Play应用商店
                Log.d(TAG, "检测到下载完成状态，跳转到Google Play");
                openGooglePlay(); // 跳转到Google Play应用商店
            }
            // 下载中状态：按钮已禁用，不需要处理
        });

        // 稍后更新按钮点击事件（只有非强制更新时才会显示）
        btnLater.setOnClickListener(v -> {
            // 稍后更新按钮的点击逻辑，不需要检查强制更新（因为强制更新时按钮不显示）
            if (onUpdateListener != null) {
                onUpdateListener.onLaterClick();
            }
            // 保存跳过的版本号（使用内部判断的versionNum）
            saveSkipVersion();
            dismiss();
        });
    }

    /**
     * 切换到下载状态
     */
    public void switchToDownloadState() {
        this.currentState = DialogState.DOWNLOADING;
        this.isDownloadCompleteHandled = false; // 重置防重复调用标志
        this.isPositionCalculating = false; // 重置位置计算标志
        this.apkFilePath = null; // 重置 APK 文件路径

        // 隐藏更新内容
        tvUpdateContent.setVisibility(View.GONE);

        // 显示下载进度
        llDownloadProgress.setVisibility(View.VISIBLE);

        // 隐藏"稍后更新"按钮
        btnLater.setVisibility(View.GONE);

        // 设置"立即更新"按钮为不可点击状态
        btnUpdate.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        btnUpdate.setText("下载中...");
        btnUpdate.setEnabled(false);
        btnUpdate.setAlpha(0.6f);

        // 初始化进度显示
        initializeProgress();
    }

    /**
     * 初始化进度显示
     */
    private void initializeProgress() {
        progressBar.setProgress(0);
        tvProgressPercent.setText("0%");

        // 延迟初始化指示器位置（等待布局完成）
        progressBar.post(() -> updateProgressTextPositionOptimized(0));
    }

    /**
     * 切换到普通状态
     */
    public void switchToNormalState() {
        this.currentState = DialogState.NORMAL;
        this.isDownloadCompleteHandled = false; // 重置防重复调用标志
        this.isPositionCalculating = false; // 重置位置计算标志
        this.apkFilePath = null; // 重置 APK 文件路径

        // 显示更新内容
        tvUpdateContent.setVisibility(View.VISIBLE);

        // 隐藏下载进度
        llDownloadProgress.setVisibility(View.GONE);

        // 显示稍后更新按钮（如果不是强制更新）
        if (!isForceUpdate) {
            btnLater.setVisibility(View.VISIBLE);
            // 恢复两个按钮的布局
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            btnUpdate.setLayoutParams(buttonParams);
        }

        // 恢复按钮状态
        btnUpdate.setText("立即更新");
        btnUpdate.setEnabled(true);
        btnUpdate.setAlpha(1.0f);
    }

    /**
     * 更新下载进度
     * 
     * @param progress 进度百分比 (0-100)
     */
    public void updateProgress(int progress) {
        // 确保进度在有效范围内
        progress = Math.max(0, Math.min(100, progress));

        progressBar.setProgress(progress);

        tvProgressPercent.setText(progress + "%");
        // 同时更新进度文本的位置
        updateProgressTextPositionOptimized(progress);

        // 如果处于下载状态，根据进度切换按钮文字
        if (currentState == DialogState.DOWNLOADING) {
            if (progress < 100) {
                btnUpdate.setText("下载中...");
            } else {
                // 防止重复调用下载完成状态
                if (!isDownloadCompleteHandled) {
                    // 下载完成，切换到下载完成状态
                    switchToDownloadCompleteState();
                }
            }
        }

        if (onUpdateListener != null) {
            onUpdateListener.onDownloadProgress(progress);
        }

        // 只有在进度达到100%且未处理过下载完成事件时才触发
        if (progress >= 100 && !isDownloadCompleteHandled) {
            isDownloadCompleteHandled = true;
            if (onUpdateListener != null) {
                onUpdateListener.onDownloadComplete();
            }
        }
    }

    /**
     * 切换到下载完成状态
     */
    public void switchToDownloadCompleteState() {
        switchToDownloadCompleteState(null);
    }

    /**
     * 切换到下载完成状态（带 APK 文件路径）
     *
     * @param filePath APK 文件路径
     */
    public void switchToDownloadCompleteState(String filePath) {
        this.currentState = DialogState.DOWNLOAD_COMPLETE;

        // 保存 APK 文件路径
        if (!TextUtils.isEmpty(filePath)) {
            this.apkFilePath = filePath;
        }

        // 更新"更新"按钮文字为"去安装"
        btnUpdate.setText("去安装");
        btnUpdate.setEnabled(true);
        btnUpdate.setAlpha(1.0f);

        // 进度显示为100%
        progressBar.setProgress(100);
        tvProgressPercent.setText("100%");

        Log.d(TAG, "切换到下载完成状态，准备安装。APK路径: " + apkFilePath);
    }

    /**
     * 优化后的进度文本位置更新方法
     * 使用ViewTreeObserver确保位置计算的准确性
     */
    private void updateProgressTextPositionOptimized(int progress) {
        if (isPositionCalculating) {
            return; // 避免重复计算
        }

        int progressBarWidth = progressBar.getWidth();
        int textWidth = tvProgressPercent.getWidth();

        // 如果布局还未完成，使用ViewTreeObserver监听
        if (progressBarWidth == 0 || textWidth == 0) {
            if (!isPositionCalculating) {
                isPositionCalculating = true;
                tvProgressPercent.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // 移除监听器，避免重复调用
                                tvProgressPercent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                isPositionCalculating = false;
                                updateProgressTextPositionOptimized(progress);
                            }
                        });
            }
            return;
        }

        // 计算进度在ProgressBar中的位置（像素）
        int progressPosition = (int) (progressBarWidth * (progress / 100.0f));

        // 计算文本应该的居中位置
        int textCenterPosition = progressPosition - textWidth / 2;

        // 确保文本不会超出ProgressBar的范围
        // 右边界：不超出ProgressBar右侧
        // 左边界：不超出ProgressBar左侧
        textCenterPosition = Math.min(textCenterPosition, progressBarWidth - textWidth);
        textCenterPosition = Math.max(0, textCenterPosition);

        // 使用setX方法设置绝对位置，更加精确
        // 将ProgressBar相对位置转换为绝对位置
        float progressBarLeft = progressBar.getX();
        tvProgressPercent.setX(progressBarLeft + textCenterPosition);
    }

    /**
     * 设置下载错误
     */
    public void setDownloadError(String error) {
        if (currentState == DialogState.DOWNLOADING) {
            // 恢复按钮状态
            btnUpdate.setText("下载失败，请点击重试");
            btnUpdate.setEnabled(true);
            btnUpdate.setAlpha(1.0f);

            if (onUpdateListener != null) {
                onUpdateListener.onDownloadError(error);
            }
        }
    }

    /**
     * 获取当前状态
     */
    public DialogState getCurrentState() {
        return currentState;
    }

    /**
     * 设置更新信息
     * 
     * @param versionName   版本名称
     * @param isForceUpdate 是否强制更新
     */
    public UpdateDialog setUpdateInfo(String versionName, boolean isForceUpdate) {
        this.versionName = versionName;
        this.isForceUpdate = isForceUpdate;

        // 设置基本信息
        tvUpdateTitle.setText(R.string.updateDialogTitle);

        // 设置默认的版本显示（不依赖versionNum）
        if (context != null) {
            // 根据area值决定显示版本号格式
            String area = context.getResources().getString(R.string.area);
            String displayVersion = versionName; // 默认显示版本名

            // 如果是国内地区(area=1)且有版本号数字，则显示版本号
            if ("1".equals(area) && !TextUtils.isEmpty(versionNum)) {
                displayVersion = versionNum;
            }

            tvUpdateVersion.setText(String.format(context.getString(R.string.updateDialogVersion), displayVersion));

            // 根据area值设置不同的提示信息
            String storeName = "1".equals(area) ? "应用商店" : "GooglePlay";
            tvUpdateContent.setText(String.format(context.getString(R.string.updateDialogContent), storeName));
        }

        btnUpdate.setText(R.string.updateDialogUpdateNow);
        btnLater.setText(R.string.updateDialogLate);

        // 如果是强制更新，隐藏"稍后更新"按钮，让"立即更新"按钮占满宽度
        if (isForceUpdate) {
            btnLater.setVisibility(View.GONE);
            // 设置"立即更新"按钮占满整个宽度
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            btnUpdate.setLayoutParams(buttonParams);
        } else {
            // 非强制更新时显示两个按钮
            btnLater.setVisibility(View.VISIBLE);
            // 恢复两个按钮的布局
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            btnUpdate.setLayoutParams(buttonParams);
        }

        return this;
    }

    /**
     * 设置版本号显示
     *
     * @param versionNum 版本号数字
     */
    public UpdateDialog setVersionNum(String versionNum) {
        this.versionNum = versionNum;
        // 如果已经设置了versionName，重新更新显示
        if (versionName != null) {
            refreshVersionDisplay();
        }
        return this;
    }

    /**
     * 刷新版本显示
     */
    private void refreshVersionDisplay() {
        if (context != null && versionName != null) {
            // 根据area值决定显示版本号格式
            String area = context.getResources().getString(R.string.area);
            String displayVersion = versionName; // 默认显示版本名

            // 如果是国内地区(area=1)且有版本号数字，则显示版本号
            if ("1".equals(area) && !TextUtils.isEmpty(versionNum)) {
                displayVersion = versionNum;
            }

            tvUpdateVersion.setText(String.format(context.getString(R.string.updateDialogVersion), displayVersion));

            // 添加调试日志
            Log.d(TAG, "刷新版本显示 - area: " + area + ", versionName: " + versionName +
                    ", versionNum: " + versionNum + ", displayVersion: " + displayVersion);
        }
    }

    /**
     * 设置APK下载地址
     */
    public UpdateDialog setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    /**
     * 获取APK下载地址
     */
    public String getApkUrl() {
        return apkUrl;
    }

    /**
     * 获取 APK 文件路径
     *
     * @return APK 文件路径
     */
    public String getApkFilePath() {
        return apkFilePath;
    }

    /**
     * 设置 APK 文件路径
     *
     * @param filePath APK 文件路径
     */
    public void setApkFilePath(String filePath) {
        this.apkFilePath = filePath;
    }

    /**
     * 设置应用包名
     */
    public UpdateDialog setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /**
     * 设置更新监听器
     */
    public UpdateDialog setOnUpdateListener(OnUpdateListener listener) {
        this.onUpdateListener = listener;
        return this;
    }

    /**
     * 打开Google Play应用
     */
    private void openGooglePlay() {
        try {
            // 尝试打开Google Play应用
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending"); // 指定Google Play应用
            safedk_Context_startActivity(context, intent);

            if (onUpdateListener != null) {
                onUpdateListener.onPlayStoreOpened();
            }
            Log.d(TAG, "成功打开Google Play应用");

            // 关闭弹窗（仅非强制更新时）
            if (!isForceUpdate) {
                dismiss();
            }
        } catch (Exception e) {
            // 如果Google Play应用不存在，尝试打开网页版本
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent
                        .setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                safedk_Context_startActivity(context, webIntent);

                if (onUpdateListener != null) {
                    onUpdateListener.onPlayStoreOpened();
                }
                Log.d(TAG, "成功打开Google Play网页版");

                // 关闭弹窗（仅非强制更新时）
                if (!isForceUpdate) {
                    dismiss();
                }
            } catch (Exception webException) {
                Log.e(TAG, "无法打开Google Play: " + webException.getMessage());
                if (onUpdateListener != null) {
                    onUpdateListener.onPlayStoreError();
                }
            }
        }
    }

    /**
     * 保存跳过的版本号
     */
    private void saveSkipVersion() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // 优先使用与弹窗显示一致的版本号，确保跳过的版本号与显示版本号对应
        String versionToSave;
        String area = context.getResources().getString(R.string.area);
        if ("1".equals(area) && !TextUtils.isEmpty(versionNum)) {
            versionToSave = versionNum; // 国内版本优先保存versionNum
            Log.d(TAG, "保存跳过版本号(国内): " + versionToSave);
        } else {
            versionToSave = versionName; // 国外版本保存versionName
            Log.d(TAG, "保存跳过版本号(国外): " + versionToSave);
        }

        prefs.edit().putString(KEY_SKIP_VERSION, versionToSave).apply();
    }

    /**
     * 检查是否应该跳过显示弹窗
     * 
     * @param context     上下文
     * @param versionName 版本名称
     * @return true表示应该跳过显示弹窗
     */
    public static boolean shouldSkipVersion(Context context, String versionName) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String skippedVersion = prefs.getString(KEY_SKIP_VERSION, "");
        return versionName.equals(skippedVersion);
    }

    /**
     * 检查是否应该跳过显示弹窗（重载方法，支持versionNum判断）
     * 
     * @param context     上下文
     * @param versionName 版本名称
     * @param versionNum  版本号数字
     * @return true表示应该跳过显示弹窗
     */
    public static boolean shouldSkipVersion(Context context, String versionName, String versionNum) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String skippedVersion = prefs.getString(KEY_SKIP_VERSION, "");

        if (TextUtils.isEmpty(skippedVersion)) {
            return false;
        }

        // 根据area值决定比较哪个版本号
        String area = context.getResources().getString(R.string.area);
        String compareVersion = versionName; // 默认比较版本名

        // 如果是国内地区(area=1)且有版本号数字，则比较版本号
        if ("1".equals(area) && !TextUtils.isEmpty(versionNum)) {
            compareVersion = versionNum;
        }

        boolean shouldSkip = skippedVersion.equals(compareVersion);
        Log.d(TAG, "检查跳过版本 - area: " + area + ", skipVersion: " + skippedVersion +
                ", compareVersion: " + compareVersion + ", shouldSkip: " + shouldSkip);

        return shouldSkip;
    }

    /**
     * 清除跳过的版本记录
     * 
     * @param context 上下文
     */
    public static void clearSkipVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(KEY_SKIP_VERSION).apply();
    }

    /**
     * 静态创建和显示弹窗的便捷方法
     * 
     * @param context       上下文
     * @param versionName   版本名称
     * @param versionNum    版本号数字（未使用）
     * @param isForceUpdate 是否强制更新
     * @param listener      更新监听器
     */
    public static void showUpdateDialog(Context context,
            String versionName,
            String versionNum,
            boolean isForceUpdate,
            OnUpdateListener listener) {
        // 检查是否应该跳过此版本（非强制更新时）
        if (!isForceUpdate && shouldSkipVersion(context, versionName)) {
            return;
        }

        UpdateDialog dialog = new UpdateDialog(context)
                .setUpdateInfo(versionName, isForceUpdate)
                .setOnUpdateListener(listener);
        dialog.show();
    }

    /**
     * 静态创建和显示弹窗的便捷方法，支持自定义包名
     * 
     * @param context       上下文
     * @param versionName   版本名称
     * @param isForceUpdate 是否强制更新
     * @param packageName   应用包名
     * @param listener      更新监听器
     */
    public static void showUpdateDialog(Context context,
            String versionName,
            boolean isForceUpdate,
            String packageName,
            OnUpdateListener listener) {
        // 检查是否应该跳过此版本（非强制更新时）
        if (!isForceUpdate && shouldSkipVersion(context, versionName)) {
            return;
        }

        UpdateDialog dialog = new UpdateDialog(context)
                .setUpdateInfo(versionName, isForceUpdate)
                .setPackageName(packageName)
                .setOnUpdateListener(listener);
        dialog.show();
    }

    /**
     * 静态创建和显示弹窗的便捷方法，支持所有参数（包括versionNum）
     * 
     * @param context       上下文
     * @param versionName   版本名称
     * @param versionNum    版本号数字（可为null）
     * @param apkUrl        APK下载地址（可为null）
     * @param isForceUpdate 是否强制更新
     * @param packageName   应用包名
     * @param listener      更新监听器
     */
    public static void showUpdateDialog(Context context,
            String versionName,
            String versionNum,
            String apkUrl,
            boolean isForceUpdate,
            String packageName,
            OnUpdateListener listener) {
        // 检查是否应该跳过此版本（非强制更新时）
        if (!isForceUpdate && shouldSkipVersion(context, versionName, versionNum)) {
            return;
        }

        UpdateDialog dialog = new UpdateDialog(context)
                .setUpdateInfo(versionName, isForceUpdate)
                .setVersionNum(versionNum)
                .setApkUrl(apkUrl)
                .setPackageName(packageName)
                .setOnUpdateListener(listener);
        dialog.show();
    }

    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
