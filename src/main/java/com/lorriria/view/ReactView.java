/*
 * Hosts a React Native root view inside a FrameLayout. It fills a shared launch Bundle with error,
 * response, SDK URL, session and game-name values, then starts the JS component named in that
 * Bundle. A failed start (missing host or instance manager, or an exception while starting)
 * removes the inner view and schedules up to three retries with growing delays; before the second
 * retry it deletes stored bundle files and their SharedPreferences records. Activity lifecycle
 * calls (back, new intent, resume, pause, activity result) go to the nested ReactViewInner, which
 * passes them to the application's ReactInstanceManager while an instance exists. Helpers also
 * check a bundle file's head and tail for JavaScript markers and hit-test screen points against
 * child views.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.plugin.game.BundleHealthChecker;
import com.lorriria.nt.ability.plugin.game.EquipmentInfoBean;
import com.lorriria.nt.ability.plugin.game.RnBundlePush;
import com.lorriria.nt.ability.plugin.log.NtDebugLog;
import com.lorriria.util.PhoneUtil;
import com.lorriria.util.SPUtil;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * @Description react容器
 */
public class ReactView extends FrameLayout {

    /**
     * Host activity; every inner view is built with it, and ReactViewInner casts its context back
     * to Activity.
     */
    private Activity activity;
    /**
     * Launch props shared across calls: updateEquipment, resetErrAndRes and every start attempt
     * change this same object in place, and it is what startReactApplication receives. It may be
     * null; then every write is skipped and the default component name is used.
     */
    private Bundle bundle;
    /**
     * Current root view. It is null before the first start, after a failed attempt and after
     * removeReactView, and in those states the lifecycle forwarders below do nothing.
     */
    private ReactViewInner reactViewInner; // 使用内部类替代
    /**
     * Used when the Bundle is null or has no "componentName" entry.
     */
    private static final String DEFAULT_COMPONENT_NAME = "jaldetix";
    
    // 重试机制相关变量
    private int retryCount = 0;
    /**
     * retryCount counts the retries already scheduled. With a limit of 3, one start can be tried
     * four times in total before the fallback is reached.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Only stores the references; no React view exists until addReactView runs.
     */
    public ReactView(Activity activity, Bundle bundle) {
        super(activity);
        this.activity = activity;
        this.bundle = bundle;
    }

    /**
     * Writes device info under "equipment". The Bundle is the props object handed to
     * startReactApplication, so this has to run before addReactView for the value to be part of
     * that start call.
     */
    public void updateEquipment() {
        if (bundle != null) {
            bundle.putString("equipment", EquipmentInfoBean.getEuipmentInfo(getContext()));
        }
    }

    /**
     * Start attempts write "err" and "res" only when the new values are non-empty. Without this
     * call, a value from an earlier start stays in the Bundle and is passed again.
     */
    public void resetErrAndRes() {
        if (bundle != null) {
            if (bundle.containsKey("err")) bundle.remove("err");
            if (bundle.containsKey("res")) bundle.remove("res");
        }
    }

    /**
     * Passes null for the fastest-response URL, so on this fresh call any "sdkApiFastestRspUrl"
     * left in the Bundle is removed.
     */
    public void addReactView(String err, String res, String sdkApiBestRspUrl, String sdkSessionUrl) {
        // 初始调用，重试计数设为0
        addReactViewWithRetry(err, res, sdkApiBestRspUrl, null, false, sdkSessionUrl);
    }

    /**
     * A fresh start: the retry budget is reset and empty arguments leave earlier Bundle values in
     * place, except sdkApiFastestRspUrl, which is removed.
     */
    public void addReactView(String err, String res, String sdkApiBestRspUrl, String sdkApiFastestRspUrl, String sdkSessionUrl) {
        // 初始调用，重试计数设为0
        addReactViewWithRetry(err, res, sdkApiBestRspUrl, sdkApiFastestRspUrl, false, sdkSessionUrl);
    }

    /**
     * Each attempt builds a new inner view and writes into the shared Bundle. Retries pass null
     * for all four strings. So err, res, sdkApiBestRspUrl, sdkApiFastestRspUrl and session0 keep
     * the values from the first call.
     */
    private void addReactViewWithRetry(String err, String res, String sdkApiBestRspUrl, String sdkApiFastestRspUrl, boolean isRetry, String sdkSessionUrl) {
        try {
            // 如果不是重试调用，重置重试计数
            if (!isRetry) {
                // A fresh call restarts the retry budget, while retries keep the count that
                // handleReactViewError raised.
                retryCount = 0;
            }

            // A new root view is made for each attempt. The previous one was already detached and
            // cleared by handleReactViewError or removeReactView.
            reactViewInner = new ReactViewInner(activity);
            reactViewInner.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

            if (!TextUtils.isEmpty(err) && bundle != null) {
                bundle.putString("err", err);
            }

            if (!TextUtils.isEmpty(res) && bundle != null) {
                // In local debug mode the helper may return an altered response. The log line
                // below fires only when the returned reference is a different object from the
                // input.
                boolean debug = NtDebugLog.isLocalDebug(activity, bundle);
                String finalRes = NtDebugLog.entryResponseByEnsuringLocalNtDebugConfig(res, debug);
                if (debug && finalRes != res) {
                    Log.i("ReactView", "local debug: injected ntDebugConfig.debugLevel=3");
                }
                bundle.putString("res", finalRes);
            }

            // #SDK地址兜底方案：putString这些参数到bundle里面给rn使用
            if (bundle != null) {
                if (!TextUtils.isEmpty(sdkApiBestRspUrl)) {
                    bundle.putString("sdkApiBestRspUrl", sdkApiBestRspUrl);
                    Log.i("ReactView", "bundle put sdkApiBestRspUrl=" + sdkApiBestRspUrl);
                } else {
                    Log.w("ReactView", "bundle skip sdkApiBestRspUrl (empty)");
                }
                // sdkApiFastestRspUrl 将覆盖为 initConfig.cdnList[0]（若为空则移除以避免使用默认）
                if (!TextUtils.isEmpty(sdkApiFastestRspUrl)) {
                    bundle.putString("sdkApiFastestRspUrl", sdkApiFastestRspUrl);
                    Log.i("ReactView", "bundle put sdkApiFastestRspUrl(initConfig[0])=" + sdkApiFastestRspUrl);
                } else {
                    // On a fresh call the key is removed rather than left in place, so a value
                    // from an earlier call does not carry over.
                    if (!isRetry && bundle.containsKey("sdkApiFastestRspUrl")) {
                        bundle.remove("sdkApiFastestRspUrl");
                    }
                    Log.w("ReactView", "bundle skip sdkApiFastestRspUrl (initConfig.cdnList empty)");
                }
                if (!TextUtils.isEmpty(sdkSessionUrl)) {
                    bundle.putString("session0", sdkSessionUrl);
                    Log.i("ReactView", "bundle put session0=" + sdkSessionUrl);
                } else {
                    Log.w("ReactView", "bundle skip session0 (empty)");
                }
            } else {
                Log.e("ReactView", "bundle is null, skip putting sdkApiBestRspUrl/sdkApiFastestRspUrl/session0");
            }

            // Prefers the locale-specific name from PhoneUtil and falls back to the app_name
            // string resource when that name is empty.
            String currentLocaleGameName = PhoneUtil.getLangGameName(activity);
            String gameName;
            if (currentLocaleGameName.isEmpty()) {
                gameName = getResources().getString(R.string.app_name);
            } else {
                gameName = PhoneUtil.getLangGameName(activity);
            }
            Log.i("ReactView", "gameName---> " + gameName);
            if (bundle != null) {
                bundle.putString("gameName", gameName);
            }

            // 验证ReactNativeHost是否正确初始化
            if (reactViewInner.getReactNativeHost() == null) {
                Log.e("ReactView", "ReactNativeHost为null，无法启动React应用");
                handleReactViewError("ReactNativeHost为null");
                return;
            }

            if (reactViewInner.getReactInstanceManagerInner() == null) {
                Log.e("ReactView", "ReactInstanceManager为null，无法启动React应用");
                handleReactViewError("ReactInstanceManager为null");
                return;
            }

            Log.d("ReactView", "开始启动React应用，组件名: " + getComponentName(bundle) + "，重试次数: " + retryCount);
            
            // All Bundle writes above must come before this call, because the Bundle is passed
            // here as the component's launch props.
            reactViewInner.startReactApplication(
                    reactViewInner.getReactInstanceManagerInner(),
                    getComponentName(bundle),
                    bundle);

            // The view is attached only after startReactApplication returns; a throw before this
            // leaves it unattached, and handleReactViewError still removes it.
            addView(reactViewInner);
            
            // The field is read when the task runs, 200 ms later. If removeReactView cleared it in
            // the meantime, the resulting exception is caught and logged here. show() also needs
            // the host activity to implement DefaultHardwareBackBtnHandler.
            reactViewInner.postDelayed(() -> {
                try {
                    reactViewInner.show();
                    Log.d("ReactView", "React应用启动成功");
                } catch (Exception e) {
                    Log.e("ReactView", "显示React应用时发生异常", e);
                }
            }, 200);
            
            // Reaching this line counts as success, so the budget is reset even when this attempt
            // was a retry.
            retryCount = 0;

        } catch (Exception e) {
            // Any exception above, including one from startReactApplication, takes the same
            // cleanup and retry path as a null host.
            Log.e("ReactView", "启动React应用时发生异常，重试次数: " + retryCount, e);
            handleReactViewError("启动异常: " + e.getMessage());
        }
    }

    /**
     * 验证当前使用的bundle是否可用
     * @return true表示bundle可用，false表示bundle有问题
     */
    private boolean validateCurrentBundle() {
        // The path comes from RnBundlePush. An empty path means no downloaded bundle and is
        // treated as usable. A path that names an existing regular file goes on to
        // quickValidateBundleFile, and any exception yields false.
        try {
            Context context = getContext();
            if (context == null) {
                Log.e("ReactView", "Context为null，无法验证bundle");
                return false;
            }
            
            // 获取当前使用的bundle文件路径
            String bundlePath = RnBundlePush.getInstance().getJSBundleFile(context);
            
            if (TextUtils.isEmpty(bundlePath)) {
                Log.d("ReactView", "没有本地bundle文件，使用默认bundle");
                return true; // 没有本地bundle，使用默认的，认为是可用的
            }
            
            File bundleFile = new File(bundlePath);
            if (!bundleFile.exists() || !bundleFile.isFile()) {
                Log.e("ReactView", "Bundle文件不存在: " + bundlePath);
                return false;
            }
            
            // 快速验证bundle文件
            return quickValidateBundleFile(bundleFile);
            
        } catch (Exception e) {
            Log.e("ReactView", "验证bundle时发生异常", e);
            return false;
        }
    }
    
    /**
     * 快速验证bundle文件的基本完整性
     * @param bundleFile bundle文件
     * @return true表示文件基本完整，false表示可能有问题
     */
    private boolean quickValidateBundleFile(File bundleFile) {
        // Example: for a 5000-byte file it reads up to 2048 head bytes, then moves to offset 3976
        // and reads the last 1024 bytes. A file of 1024 bytes or fewer gets only the head check.
        // An empty file reads -1, skips both checks and returns true.
        try (FileInputStream fis = new FileInputStream(bundleFile)) {
            // 1. 检查文件开头是否包含JavaScript的特征
            byte[] buffer = new byte[2048];
            int bytesRead = fis.read(buffer);
            
            // The head must contain one of four substrings before the control-character and format
            // checks run on it.
            if (bytesRead > 0) {
                String fileHeader = new String(buffer, 0, bytesRead, "UTF-8");
                
                // React Native bundle应该包含这些特征之一
                boolean hasReactNativeFeatures = fileHeader.contains("__d(") || 
                                               fileHeader.contains("function") ||
                                               fileHeader.contains("require") ||
                                               fileHeader.contains("module");
                
                if (!hasReactNativeFeatures) {
                    Log.e("ReactView", "Bundle文件头部不包含JavaScript特征");
                    return false;
                }
                
                // 2. 简单检查是否有明显的语法错误
                if (hasObviousSyntaxErrors(fileHeader)) {
                    Log.e("ReactView", "Bundle文件头部检测到语法错误");
                    return false;
                }
            }
            
            // 3. 检查文件末尾（确保文件完整）
            long fileLength = bundleFile.length();
            if (fileLength > 1024) {
                // 跳到文件末尾前1KB
                long skipBytes = Math.max(0, fileLength - 1024);
                // Moving the channel also moves the stream's position, so the read below starts at
                // the tail.
                fis.getChannel().position(skipBytes);
                
                byte[] endBuffer = new byte[1024];
                int endBytesRead = fis.read(endBuffer);
                
                if (endBytesRead > 0) {
                    String endContent = new String(endBuffer, 0, endBytesRead, "UTF-8");
                    
                    // 检查文件是否有明显截断的迹象
                    if (hasObviousSyntaxErrors(endContent)) {
                        Log.e("ReactView", "Bundle文件末尾检测到语法错误");
                        return false;
                    }
                }
            }
            
            return true;
            
        } catch (Exception e) {
            Log.e("ReactView", "快速验证bundle文件时发生异常", e);
            return false;
        }
    }
    
    /**
     * 检查明显的语法错误
     * @param content 要检查的内容
     * @return true表示有明显语法错误
     */
    private boolean hasObviousSyntaxErrors(String content) {
        // First scans up to 500 characters for control characters other than newline, carriage
        // return and tab. Next it rejects trimmed text that starts with one of the listed markers.
        // Last it checks whether the final 50 characters end in one of the dangling fragments.
        try {
            // 检查明显的二进制内容
            int maxCheckLength = Math.min(content.length(), 500);
            int invalidCharCount = 0;
            
            for (int i = 0; i < maxCheckLength; i++) {
                char c = content.charAt(i);
                if (c < 32 && c != '\n' && c != '\r' && c != '\t') {
                    invalidCharCount++;
                }
            }
            
            // Example: with 500 characters checked the limit is 100.0, so 101 control characters
            // flag the content and 100 do not.
            if (invalidCharCount > maxCheckLength * 0.2) {
                Log.e("ReactView", "检测到过多特殊字符，可能是损坏的文件");
                return true;
            }
            
            // 检查明显的格式错误
            String trimmed = content.trim();
            if (trimmed.startsWith("PK") || trimmed.startsWith("\0") || trimmed.startsWith("<?xml") || trimmed.startsWith("<html")) {
                Log.e("ReactView", "文件格式不正确，不是JavaScript文件");
                return true;
            }
            
            // 检查是否有明显的文件截断迹象
            if (!trimmed.isEmpty()) {
                // Takes at most the last 50 characters, or the whole text when it is shorter.
                String lastChars = trimmed.substring(Math.max(0, trimmed.length() - 50));
                
                // 检查是否在关键字或表达式中间被截断
                String[] danglingPatterns = {"function(", "var ", "let ", "const ", "if(", "for(", "while(", "require(", "__d("};
                for (String pattern : danglingPatterns) {
                    if (lastChars.endsWith(pattern)) {
                        Log.e("ReactView", "检测到明显的截断模式: " + pattern);
                        return true;
                    }
                }
            }
            
            return false;
            
        } catch (Exception e) {
            Log.e("ReactView", "检查语法错误时发生异常", e);
            // An exception during the check counts as "no error found".
            return false;
        }
    }
    
    /**
     * 处理ReactView启动错误，实现自动重试机制
     */
    private void handleReactViewError(String errorMessage) {
        // The inner view is detached and dropped first, so the next attempt starts with an empty
        // container.
        if (reactViewInner != null) {
            try {
                removeView(reactViewInner);
            } catch (Exception e) {
                Log.e("ReactView", "清理ReactView时发生异常", e);
            }
            reactViewInner = null;
        }
        
        // Trace: the first failure raises the count to 1 and retries after 1000 ms. The second
        // raises it to 2 and retries after 2000 ms, clearing the cache first. The third raises it
        // to 3 and retries after 3000 ms. A fourth failure finds 3, which is not below
        // MAX_RETRY_COUNT, and goes to the fallback.
        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            Log.w("ReactView", "准备重试启动React应用，第" + retryCount + "次重试");
            
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 在重试前清理可能存在的问题
                    if (retryCount == 2) {
                        // 第2次重试时清理可能的bundle缓存问题
                        Log.w("ReactView", "第2次重试，尝试清理bundle缓存");
                        clearBundleCache();
                    }
                    // 传递isRetry=true，保持重试计数
                    addReactViewWithRetry(null, null, null, null, true, null);
                }
            }, retryCount * 1000); // 基于重试次数的递增延迟：1000ms, 2000ms, 3000ms
        } else {
            Log.e("ReactView", "React应用启动失败，已达到最大重试次数: " + MAX_RETRY_COUNT);
            showErrorFallback(errorMessage);
        }
    }
    
    /**
     * 清理bundle缓存，删除可能损坏的bundle文件
     */
    private void clearBundleCache() {
        // Order: RnBundlePush drops its last bundle, then files and directories are deleted
        // directly, then a health check is forced. An exception skips the remaining steps but is
        // only logged, so the retry still runs.
        try {
            Context context = getContext();
            if (context != null) {
                // 删除可能损坏的bundle文件
                RnBundlePush.getInstance().deleteLastBundle(context);
                
                // 额外清理一些可能残留的bundle文件
                forceClearCorruptedBundles(context);
                
                // 强制触发bundle健康检查，确保清理效果
                BundleHealthChecker.forceCheckBundleHealth(context);
                
                Log.d("ReactView", "Bundle缓存清理完成");
            }
        } catch (Exception e) {
            Log.e("ReactView", "清理bundle缓存时发生异常", e);
        }
    }
    
    /**
     * 强制清理可能损坏的bundle文件
     */
    private void forceClearCorruptedBundles(Context context) {
        // The stored paths are read before their keys are blanked, since the paths could not be
        // found afterwards. The whole bundle_file and bundle_zip directories under the app's files
        // directory are then removed as well.
        try {
            // 清理SharedPreferences中的bundle相关记录
            SPUtil spUtil = SPUtil.getInstance(context);
            
            // 获取当前及下一个bundle的路径
            String currentBundleFile = spUtil.getString("key_bundle_file");
            String nextBundleFile = spUtil.getString("key_next_bundle_file");
            String currentBundleZip = spUtil.getString("key_bundle_zip");
            String nextBundleZip = spUtil.getString("key_next_bundle_zip");
            
            // 删除可能损坏的bundle文件
            deleteFileIfExists(currentBundleFile);
            deleteFileIfExists(nextBundleFile);
            deleteFileIfExists(currentBundleZip);
            deleteFileIfExists(nextBundleZip);
            
            // 清理SharedPreferences中的记录
            spUtil.putString("key_bundle_file", "");
            spUtil.putString("key_next_bundle_file", "");
            spUtil.putString("key_bundle_zip", "");
            spUtil.putString("key_next_bundle_zip", "");
            
            // 清理bundle文件目录中的所有文件
            File bundleDir = new File(context.getFilesDir(), "bundle_file");
            if (bundleDir.exists() && bundleDir.isDirectory()) {
                deleteDirectoryRecursively(bundleDir);
            }
            
            File zipDir = new File(context.getFilesDir(), "bundle_zip");
            if (zipDir.exists() && zipDir.isDirectory()) {
                deleteDirectoryRecursively(zipDir);
            }
            
            Log.d("ReactView", "强制清理损坏bundle完成");
            
        } catch (Exception e) {
            Log.e("ReactView", "强制清理损坏bundle时发生异常", e);
        }
    }
    
    /**
     * 删除指定路径的文件
     */
    private void deleteFileIfExists(String filePath) {
        // A null or empty path is ignored, and a failed delete is only logged.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.exists()) {
                    if (file.delete()) {
                        Log.d("ReactView", "成功删除文件: " + filePath);
                    } else {
                        Log.w("ReactView", "删除文件失败: " + filePath);
                    }
                }
            } catch (Exception e) {
                Log.e("ReactView", "删除文件时发生异常: " + filePath, e);
            }
        }
    }
    
    /**
     * 递归删除目录
     */
    private void deleteDirectoryRecursively(File dir) {
        // Depth-first: children are removed before their directory, because File.delete does not
        // remove a non-empty directory. When listFiles returns null, only the directory delete is
        // attempted.
        try {
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            deleteDirectoryRecursively(file);
                        } else {
                            file.delete();
                        }
                    }
                }
                dir.delete();
                Log.d("ReactView", "成功删除目录: " + dir.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e("ReactView", "递归删除目录时发生异常", e);
        }
    }
    
    /**
     * 显示错误fallback页面
     */
    private void showErrorFallback(String errorMessage) {
        // Reached once retries are used up; it logs the last error message.
        Log.e("ReactView", "显示错误fallback页面: " + errorMessage);
    }

    /**
     * 删除所有rn
     */
    public void removeReactView() {
        // Order: unmount the JS application, tell the instance manager the host is destroyed, then
        // detach. Later lifecycle calls do nothing until the next addReactView.
        if (reactViewInner != null) {
            reactViewInner.unmountReactApplication();
            reactViewInner.destroy();
            removeView(reactViewInner);
            reactViewInner = null;
        }
    }

    /**
     * 返回键
     */
    public void onBackPressed() {
        // Forwards only while a root view exists; ReactViewInner also requires a live React
        // instance.
        if (reactViewInner != null) {
            reactViewInner.onBackPressed();
        }
    }

    /**
     * 新意图捕获
     */
    public void onNewIntent(Intent intent) {
        // Passes the intent on only while a root view exists.
        if (reactViewInner != null) {
            reactViewInner.onNewIntent(intent);
        }
    }

    /**
     * onResume
     */
    public void onResume() {
        // Resumes through show(), which defers the host resume through ensureStatusBarStable.
        if (reactViewInner != null) {
            reactViewInner.show();
        }
    }

    /**
     * onPause
     */
    public void onPause() {
        // Pauses through hide(), which, unlike show(), acts at once.
        if (reactViewInner != null) {
            reactViewInner.hide();
        }
    }

    /**
     * onActivityResult
     */
    public void onActivityResult(ActivityEvent.Data_onActivityResult result) {
        // Forwards only while a root view exists; ReactViewInner also drops results that carry no
        // activity.
        if (reactViewInner != null) {
            reactViewInner.onActivityResult(result);
        }
    }

    /**
     * 项目名称
     */
    private String getComponentName(Bundle bundle) {
        // Reads "componentName" from the Bundle, falling back to DEFAULT_COMPONENT_NAME when the
        // Bundle is null or the key is absent.
        return bundle != null ? bundle.getString("componentName", DEFAULT_COMPONENT_NAME) : DEFAULT_COMPONENT_NAME;
    }

    /**
     * Delegates unchanged to FrameLayout, so touches pass to the React children as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Walks the touchable views in order. A hit on a view's global visible rect returns that view
     * at once. A hit by screen location plus measured size is recorded but the loop goes on, so
     * the last such hit wins unless a later view matches by visible rect. Returns null when
     * nothing contains the point.
     */
    private View getTouchTarget(ViewGroup contentView, int x, int y) {
        View target = null;
        ArrayList<View> touchableViews = contentView.getTouchables();
        for (View child : touchableViews) {
            if (isTouchPointGlobalInView(child, x, y)) {
                target = child;
                break;
            }

            if (isTouchPointLocationInView(child, x, y)) {
                target = child;
            }
        }
        return target;
    }

    /**
     * Uses the visible rect in screen coordinates with inclusive edges, so x equal to rect.right
     * counts as inside.
     */
    private boolean isTouchPointGlobalInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int viewRight = rect.right;
        int viewBottom = rect.bottom;
        int viewLeft = rect.left;
        int viewTop = rect.top;
        return ((x >= viewLeft) && (x <= viewRight)) && ((y >= viewTop) && (y <= viewBottom));
    }

    /**
     * Uses the screen position plus measured size, ignoring any clipping by parents. Example: a
     * view at (100,200) measuring 50x40 covers x 100..150 and y 200..240, edges included.
     */
    private boolean isTouchPointLocationInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int left = 0;
        int top = 0;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        left = location[0];
        top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();

        return ((x >= left && x <= right) && (y >= top && y <= bottom));
    }

    /**
     * Depth-first search for a child whose nativeID tag starts with "touch_" and contains the
     * point. The first non-empty ViewGroup child that does not match ends the scan: its recursive
     * result, possibly null, is returned, and later siblings are not examined.
     */
    private View getChildView(ViewGroup contentView, int x, int y) {
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentView.getChildAt(i);
            String viewId = "";
            Object idObject = child.getTag(com.facebook.react.R.id.view_tag_native_id);
            if (idObject instanceof String) {
                viewId = (String) idObject;
            }
            // nativeID以"touch_"开头的视图视为可触摸目标
            if ((isTouchPointGlobalInView(child, x, y) && viewId.startsWith("touch_")) ||
                    isTouchPointLocationInView(child, x, y) && viewId.startsWith("touch_")) {
                return child;
            } else if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                return getChildView((ViewGroup) child, x, y);
            }
        }
        return null;
    }

    /**
     * @Description react容器
     */
    public static class ReactViewInner extends ReactRootView {

        public ReactViewInner(Context context) {
            super(context);
        }

        /**
         * Does nothing without a React instance. Otherwise the resume runs inside
         * ensureStatusBarStable, so it happens roughly 50 to 200 ms after this call rather than at
         * once.
         */
        public void show() {
            if (getContext() == null || !getReactNativeHost().hasInstance())
                return;

            ensureStatusBarStable(() -> {
                ReactInstanceManager reactInstanceManager = getReactInstanceManagerInner();
                // The cast requires the host activity to implement DefaultHardwareBackBtnHandler;
                // otherwise a ClassCastException is thrown inside the deferred task.
                reactInstanceManager.onHostResume((Activity) getContext(), (DefaultHardwareBackBtnHandler) getContext());
                reactInstanceManager.onWindowFocusChange(true);
            });
        }

        /**
         * When the window lacks focus or is finishing, the callback only runs after 200 ms and no
         * listener is set. Otherwise it runs once, from the 100 ms post or 50 ms after a
         * visibility change that arrives before the listener is cleared, whichever comes first.
         * Any existing listener on the decor view is replaced.
         */
        private void ensureStatusBarStable(Runnable callback) {
            if (getContext() == null) return;

            Activity activity = (Activity) getContext();
            View decorView = activity.getWindow().getDecorView();

            // 保存当前状态栏可见性
            final int currentFlags = decorView.getSystemUiVisibility();

            // 只在activity窗口稳定时执行
            if (!activity.hasWindowFocus() || activity.isFinishing()) {
                // 如果窗口不稳定，等待窗口稳定后再执行
                decorView.postDelayed(() -> {
                    if (callback != null) {
                        callback.run();
                    }
                }, 200);
                return;
            }

            // Whichever of the two paths below comes first runs the callback; the other skips it.
            final boolean[] executed = {false};
            // 设置监听器检测系统UI变化
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // 延迟一小段时间确保UI稳定
                    decorView.postDelayed(() -> {
                        // 恢复原来的系统UI标志
                        decorView.setSystemUiVisibility(currentFlags);

                        // 执行回调
                        if (callback != null && !executed[0]) {
                            executed[0] = true;
                            callback.run();
                        }

                        // 移除监听器
                        decorView.setOnSystemUiVisibilityChangeListener(null);
                    }, 50);
                }
            });

            // 主动触发系统UI变化检查
            decorView.postDelayed(() -> {
                if (callback != null && !executed[0]) {
                    executed[0] = true;
                    callback.run();
                }
                // 移除监听器避免内存泄漏
                decorView.setOnSystemUiVisibilityChangeListener(null);
            }, 100);
        }

        /**
         * Pauses synchronously, unlike show(); the focus loss is reported right after the pause.
         */
        public void hide() {
            if (getContext() == null || !getReactNativeHost().hasInstance())
                return;
            ReactInstanceManager reactInstanceManager = getReactInstanceManagerInner();
            reactInstanceManager.onHostPause((Activity) getContext());
            reactInstanceManager.onWindowFocusChange(false);
        }

        public void onBackPressed() {
            if (getContext() == null || !getReactNativeHost().hasInstance())
                return;
            getReactInstanceManagerInner().onBackPressed();
        }

        /**
         * Only tells the instance manager the host is gone. Unmounting and detaching are done by
         * ReactView.removeReactView.
         */
        public void destroy() {
            if (getContext() == null || !getReactNativeHost().hasInstance())
                return;
            getReactInstanceManagerInner().onHostDestroy((Activity) getContext());
        }

        public void onNewIntent(Intent intent) {
            if (getContext() == null || !getReactNativeHost().hasInstance())
                return;
            getReactInstanceManagerInner().onNewIntent(intent);
        }

        public void onActivityResult(ActivityEvent.Data_onActivityResult result) {
            // A result without an activity is dropped, since the manager call needs it.
            if (getContext() == null || !getReactNativeHost().hasInstance() || result.activity == null)
                return;
            getReactInstanceManagerInner().onActivityResult(result.activity, result.requestCode, result.resultCode, result.intent);
        }

        /**
         * Requires the context to be an Activity whose Application implements ReactApplication;
         * otherwise a ClassCastException is thrown. Every guard in this class calls it.
         */
        public ReactNativeHost getReactNativeHost() {
            return ((ReactApplication) ((Activity) getContext()).getApplication()).getReactNativeHost();
        }

        public ReactInstanceManager getReactInstanceManagerInner() {
            return getReactNativeHost().getReactInstanceManager();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Hands every event to DetectTouchUtils before the normal dispatch, and returns
            // super's result unchanged.
            DetectTouchUtils.viewOnTouch("com.facebook.react", this, ev);
            return super.dispatchTouchEvent(ev);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (false) {
                setMeasuredDimension(0, 0);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
