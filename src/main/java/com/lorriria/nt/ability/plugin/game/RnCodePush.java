/*
 * Picks, installs and swaps the React Native JS bundle used for hot updates, keeping the paths of
 * the active bundle and of a staged one in shared preferences under "key_bundle_*" and
 * "key_next_bundle_*". updateBundle checks the server file name against the active zip, downloads
 * the zip into filesDir/bundle_zip/ and unzips it into filesDir/bundle_file/. It then either makes
 * the extracted .bundle or .jsbundle file active at once ("immediate" mode) or stages it for the
 * next start. getJSBundleFile, called at start, promotes a staged bundle and otherwise falls back
 * through the active bundle, a copy in the files or cache directory, and a fresh copy from assets.
 * One lazily created instance holds compileBundleFile, the active zip's name, and the isInterrupt
 * flag that a timeout sets to drop late download results.
 */
package com.lorriria.nt.ability.plugin.game;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.nt.ability.plugin.bi_report.RNRequest;
import com.lorriria.nt.ability.plugin.bi_report.RNRequestBean;
import com.lorriria.other.ExecutorMgr;
import com.lorriria.other.ProgressInfo;
import com.lorriria.util.FileUtil;
import com.lorriria.util.LogControl;
import com.lorriria.util.SPUtil;
import com.lorriria.view.RootView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Holds its state per process through getInstance; shared preferences carry the chosen bundle
 * across restarts.
 */
public class RnCodePush {
    /**
     * volatile so that a thread outside the lock in getInstance sees a fully built instance once
     * the field is non-null.
     */
    private static volatile RnCodePush mRnCodePush;
    /**
     * When non-null, getJSBundleFile returns it with no disk or preference checks; forceUpdate
     * sets it back to null so the next lookup runs the full chain.
     */
    private String localBundleFile;
    /**
     * File name only, not a path, of the zip behind the active bundle, such as "v12.zip".
     * checkServerVersionSame compares server names against it, so a stale value can skip a needed
     * download.
     */
    private String compileBundleFile;


    /**
     * Double-checked creation: the second null check inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    public static RnCodePush getInstance(){
        if (mRnCodePush == null){
            // The lock object is the ExecutorMgr class, so any other code that synchronizes on
            // that class waits on the same monitor.
            synchronized (ExecutorMgr.class){
                if (mRnCodePush == null)
                    mRnCodePush = new RnCodePush();
            }
        }
        return mRnCodePush;
    }

    public String getCompileBundleFile(){
        return this.compileBundleFile;
    }

    /**
     * Changing this value alters checkServerVersionSame, and with it whether updateBundle
     * downloads at all.
     */
    public void setCompileBundleFile(String compileBundleFile){
        this.compileBundleFile = compileBundleFile;
    }

    /**
     * Returns a bundle path in this order: the cached localBundleFile, the assets copy when hot
     * update is off, a staged next bundle (promoted to current), the current bundle,
     * filesDir/index.android.bundle, cacheDir/index.android.bundle, a new copy from assets, and
     * finally null. Each step that rejects a preference entry clears it so later starts do not
     * check it again.
     */
    public String getJSBundleFile(Context context) {
        Log.d("RnCodePush", "【bundle更新】开始检查bundle文件");

        // Only forceUpdate writes this field, so after an immediate update the next call always
        // runs the full lookup.
        if (localBundleFile!=null){
            Log.d("RnCodePush", "【bundle更新】localBundleFile已设置: " + localBundleFile);
            return localBundleFile;
        }
        
        try {
            // 检查是否禁用热更模式
            boolean isNotHotUpdate = SPUtil.getInstance(context).getBoolean("notHotUpdateRN", true);
            // The flag is read with true as the second argument. When it is true, hot update is
            // treated as off and every downloaded bundle is discarded.
            if (isNotHotUpdate) {
                Log.d("RnCodePush", "【bundle更新】未开启RN热更，强制使用assets bundle，并忽略本地热更缓存");
                // Deletes the files named by the current keys, then the staged files, then blanks
                // all four keys. A later switch back to hot update then starts from nothing
                // instead of reviving an old download.
                deleteLastBundle(context);
                String nextZip = SPUtil.getInstance(context).getString("key_next_bundle_zip");
                String nextFile = SPUtil.getInstance(context).getString("key_next_bundle_file");
                if (!TextUtils.isEmpty(nextZip)){
                    deleteFile(nextZip);
                }
                if (!TextUtils.isEmpty(nextFile)){
                    deleteFile(nextFile);
                }
                SPUtil.getInstance(context).putString("key_bundle_zip", "");
                SPUtil.getInstance(context).putString("key_bundle_file", "");
                SPUtil.getInstance(context).putString("key_next_bundle_zip", "");
                SPUtil.getInstance(context).putString("key_next_bundle_file", "");
                // Overwrites filesDir/index.android.bundle on each call. On failure it returns
                // null, and the method falls through to the normal chain; with the keys now blank,
                // that chain reaches the default files.
                String assetsStr = getBundleFromAssets(context);
                if (!TextUtils.isEmpty(assetsStr)) {
                    Log.d("RnCodePush", "【bundle更新】禁用热更模式下，使用assets bundle: " + assetsStr);
                    return assetsStr;
                }
                // 若assets失败，继续后续默认逻辑
            }
        } catch (Exception e) {
            // Any exception here is only logged, so a broken preference read still lets the lookup
            // go on rather than leaving the app with no bundle.
            Log.e("RnCodePush", "【bundle更新】版本/热更拦截处理异常", e);
            // 容错：继续后续默认逻辑
        }


        if (FlowGame.queryPackageConfigResult != null && FlowGame.queryPackageConfigResult.getData()!=null){
            FlowGame.queryPackageConfigResult.getData().getBundleConfig();
        }

        // 检查是否有next bundle需要应用
        String nextBundlePath = SPUtil.getInstance(context).getString("key_next_bundle_file");
        // A staged bundle comes from updateBundle in non-immediate mode and is taken up here, at
        // the next start.
        String nextBundleZip = SPUtil.getInstance(context).getString("key_next_bundle_zip");
        Log.d("RnCodePush", "【bundle更新】检查next bundle: " + nextBundlePath);
        Log.d("RnCodePush", "【bundle更新】检查next zip: " + nextBundleZip);
        
        if (!TextUtils.isEmpty(nextBundlePath)) {
            // Only the extracted file's path is tested for emptiness. The zip path is used as
            // stored.
            File nextBundleFile = new File(nextBundlePath);
            File nextZipFile = new File(nextBundleZip);
            // Both the extracted file and its zip must still be on disk. If either was removed,
            // the staged entry is dropped in the else branch below.
            if (nextBundleFile.isFile() && nextBundleFile.exists() && nextZipFile.exists()) {
                Log.d("RnCodePush", "【bundle更新】发现有效的next bundle，准备应用");
                // 应用next bundle
                String lastZip = SPUtil.getInstance(context).getString("key_bundle_zip");
                String lastBundle = SPUtil.getInstance(context).getString("key_bundle_file");
                
                // Removes the previous active zip unless it is the same path being promoted.
                // Re-staging the same version lands on the same path, and deleting it would remove
                // the new bundle.
                if (!nextBundleZip.equals(lastZip) && !TextUtils.isEmpty(lastZip)){
                    deleteFile(lastZip);
                }
                if (!nextBundlePath.equals(lastBundle) && !TextUtils.isEmpty(lastBundle)){
                    deleteFile(lastBundle);
                }
                
                // Current keys are written before the next keys are cleared. If the process stops
                // between the two, the next call finds the same pair staged, deletes nothing
                // because the paths match, and writes the same values again.
                SPUtil.getInstance(context).putString("key_bundle_zip", nextBundleZip);
                SPUtil.getInstance(context).putString("key_bundle_file", nextBundlePath);

                // 清除next bundle信息
                SPUtil.getInstance(context).putString("key_next_bundle_zip", "");
                SPUtil.getInstance(context).putString("key_next_bundle_file", "");
                
                // 设置compileBundleFile变量
                try {
                    File zipFile = new File(nextBundleZip);
                    // Keeps only the name, for example ".../bundle_zip/v12.zip" gives "v12.zip",
                    // which is the form updateBundle takes from the server URL.
                    compileBundleFile = zipFile.getName();
                    Log.d("RnCodePush", "【bundle更新】设置当前compileBundleFile: " + compileBundleFile);
                } catch (Exception e) {
                    Log.e("RnCodePush", "【bundle更新】设置compileBundleFile失败", e);
                }
                
                Log.d("RnCodePush", "【bundle更新】成功应用next bundle: " + nextBundlePath);
                return nextBundlePath;
            } else {
                Log.d("RnCodePush", "【bundle更新】next bundle文件不存在或无效");
                // 清除无效的next bundle信息
                SPUtil.getInstance(context).putString("key_next_bundle_zip", "");
                SPUtil.getInstance(context).putString("key_next_bundle_file", "");
            }
        } else {
            Log.d("RnCodePush", "【bundle更新】没有next bundle记录");
        }

        // 检查当前正在使用的bundle
        String currentBundlePath = SPUtil.getInstance(context).getString("key_bundle_file");
        // Unlike the staged check, an empty zip key is allowed here: the bundle file alone is
        // enough.
        String currentBundleZip = SPUtil.getInstance(context).getString("key_bundle_zip");
        Log.d("RnCodePush", "【bundle更新】检查当前bundle: " + currentBundlePath);
        Log.d("RnCodePush", "【bundle更新】检查当前zip: " + currentBundleZip);
        
        if (TextUtils.isEmpty(currentBundlePath)){
            Log.d("RnCodePush", "【bundle更新】没有当前bundle记录");
        }else {
            File startFile = new File(currentBundlePath);
            File zipTemp = null;
            // zipTemp stays null when no zip is recorded. In that case compileBundleFile keeps
            // whatever value it had.
            if (!TextUtils.isEmpty(currentBundleZip)){
                zipTemp = new File(currentBundleZip);
            }

            // Example: bundle file present and zip key empty gives a valid bundle; bundle file
            // present and recorded zip deleted gives invalid, and both keys are cleared.
            if (startFile.isFile() && startFile.exists() && (zipTemp == null || zipTemp.exists())) {
                // 设置compileBundleFile变量
                if (zipTemp != null) {
                    try {
                        compileBundleFile = zipTemp.getName();
                        Log.d("RnCodePush", "【bundle更新】设置当前compileBundleFile: " + compileBundleFile);
                    } catch (Exception e) {
                        Log.e("RnCodePush", "【bundle更新】设置compileBundleFile失败", e);
                    }
                }
                Log.d("RnCodePush", "【bundle更新】使用当前有效bundle: " + currentBundlePath);
                return currentBundlePath;
            } else {
                Log.d("RnCodePush", "【bundle更新】当前bundle文件不存在或无效");
                // 清除无效的当前bundle信息
                SPUtil.getInstance(context).putString("key_bundle_zip", "");
                SPUtil.getInstance(context).putString("key_bundle_file", "");
            }
        }
        
        Log.d("RnCodePush", "【bundle更新】next bundle和当前bundle都不可用，尝试使用应用内置的默认bundle");

        // 如果以上都失败，尝试使用默认bundle
        try {
            // 首先尝试从应用私有files目录中查找bundle
            String defaultFilesDir = context.getFilesDir().getAbsolutePath();
            // getBundleFromAssets writes to this same path. A copy made while hot update was off
            // is therefore found here on later starts without copying again.
            String defaultFilesBundle = defaultFilesDir + "/index.android.bundle";
            File defaultFilesBundleFile = new File(defaultFilesBundle);
            
            // exists() and isFile() both have to pass, so a directory with this name is skipped.
            if (defaultFilesBundleFile.exists() && defaultFilesBundleFile.isFile()) {
                Log.d("RnCodePush", "【bundle更新】在文件系统中找到bundle文件: " + defaultFilesBundle);
                Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 使用文件系统中的bundle文件 ⚠️⚠️⚠️");
                return defaultFilesBundle;
            }
            
            // 如果文件系统中没有，尝试从缓存目录查找
            String cacheDir = context.getCacheDir().getAbsolutePath();
            // Only read here; the assets copy below goes to the files directory, not the cache.
            String cacheBundle = cacheDir + "/index.android.bundle";
            File cacheBundleFile = new File(cacheBundle);
            
            if (cacheBundleFile.exists() && cacheBundleFile.isFile()) {
                Log.d("RnCodePush", "【bundle更新】在缓存目录中找到bundle文件: " + cacheBundle);
                Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 使用缓存目录中的bundle文件 ⚠️⚠️⚠️");
                return cacheBundle;
            }
            
            // 如果都没有，尝试从assets复制
            try {
                Log.d("RnCodePush", "【bundle更新】尝试从assets目录复制bundle文件到文件系统");
                // Same copy as getBundleFromAssets, inlined so that a failure is logged and the
                // method returns null instead of a path.
                File outputFile = new File(defaultFilesDir, "index.android.bundle");
                // try-with-resources closes both streams whether or not the copy succeeds.
                try (InputStream inputStream = context.getAssets().open("index.android.bundle");
                     FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                    // Copies in 1 KB chunks. read returns -1 at end of stream, which ends the
                    // loop, and write uses length so a short last chunk is not padded.
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, length);
                    }
                    fileOutputStream.flush();
                }
                
                Log.d("RnCodePush", "【bundle更新】成功将bundle文件从assets复制到: " + outputFile.getAbsolutePath());
                Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 使用从assets复制的bundle文件 ⚠️⚠️⚠️");
                return outputFile.getAbsolutePath();
            } catch (Exception assetsEx) {
                Log.e("RnCodePush", "【bundle更新】从assets复制bundle文件失败", assetsEx);
            }
            
            // 如果以上都失败，返回null，让React Native使用默认的bundle加载机制
            Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 所有获取bundle的方法都失败，返回null，使用React Native默认机制 ⚠️⚠️⚠️");
            // A null return leaves the bundle choice to React Native itself.
            return null;
        } catch (Exception e) {
            Log.e("RnCodePush", "【bundle更新】获取默认bundle路径异常", e);
        }

        return null;
    }

    /**
     * 获取默认bundle路径但不在缺失时创建文件
     */
    private String getDefaultBundlePath(Context context) {
        try {
            Log.d("RnCodePush", "【bundle更新】开始获取应用内置的默认bundle路径");

            // 如果已经有编译版本的bundle，可以使用其作为默认路径
            if (!TextUtils.isEmpty(compileBundleFile)){
                Log.d("RnCodePush", "【bundle更新】compileBundleFile已设置，可作为默认路径: " + compileBundleFile);
                return compileBundleFile;
            }

            Log.d("RnCodePush", "【bundle更新】使用默认bundle路径: assets://index.android.bundle");

            // 检查应用内置的默认bundle是否存在
            try {
                // list("") lists only the root of assets; bundles in sub-folders are not seen.
                String[] assetsList = context.getAssets().list("");
                boolean hasDefaultBundle = false;
                for (String assetItem : assetsList) {
                    if ("index.android.bundle".equals(assetItem)) {
                        hasDefaultBundle = true;
                        break;
                    }
                }
                
                if (hasDefaultBundle) {
                    Log.d("RnCodePush", "【bundle更新】在assets目录中找到默认bundle文件");
                    Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 使用应用内置的默认bundle文件 ⚠️⚠️⚠️");
                } else {
                    Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 在assets目录中未找到默认bundle文件 ⚠️⚠️⚠️");
                    
                    // 尝试查找其他可能的bundle文件
                    String[] possibleBundleNames = {"main.jsbundle", "index.bundle"};
                    // The outer loop runs over names, so "main.jsbundle" wins over "index.bundle"
                    // when both exist.
                    for (String bundleName : possibleBundleNames) {
                        for (String assetItem : assetsList) {
                            if (bundleName.equals(assetItem)) {
                                Log.d("RnCodePush", "【bundle更新】在assets目录中找到替代bundle文件: " + bundleName);
                                Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 使用替代bundle文件: " + bundleName + " ⚠️⚠️⚠️");
                                return "assets://" + bundleName;
                            }
                        }
                    }
                    
                    // 如果仍然找不到，记录应用的包路径（可能有助于调试）
                    try {
                        // Only logs the APK source path for diagnosis; the return value below is
                        // unchanged.
                        Log.d("RnCodePush", "【bundle更新】应用包路径: " + context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir);
                        Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 无法找到任何bundle文件，将使用默认路径 ⚠️⚠️⚠️");
                    } catch (Exception infoEx) {
                        Log.e("RnCodePush", "【bundle更新】获取应用包信息异常", infoEx);
                    }
                }
            } catch (Exception assetsEx) {
                Log.e("RnCodePush", "【bundle更新】检查assets目录异常", assetsEx);
            }

            return "assets://index.android.bundle";
        } catch (Exception e) {
            Log.e("RnCodePush", "【bundle更新】获取默认bundle路径异常", e);
            return null;
        }
    }

    /**
     * 从assets复制bundle文件
     */
    private String getBundleFromAssets(Context context) {
        // Returns the absolute path of the copy, or null if opening the asset or writing the file
        // throws, for example when no index.android.bundle is packaged.
        try {
            String bundleFilePath = context.getFilesDir().getAbsolutePath();
            File outputFile = new File(bundleFilePath, "index.android.bundle");
            try (InputStream inputStream = context.getAssets().open("index.android.bundle");
                 FileOutputStream fileOutputStream = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, length);
                }
                fileOutputStream.flush();
            }
            return outputFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e("RnCodePush", "【bundle更新】从assets复制bundle失败", e);
            return null;
        }
    }

    /**
     * bundle[0] is the zip path and bundle[1] the extracted bundle path. The pair becomes active
     * only when both exist. Old active files are deleted unless their stored paths equal the new
     * absolute paths.
     */
    private void setJSBundleFile(Context context, String[] bundle){
        Log.d("RnCodePush", "【bundle更新】开始设置当前bundle");
        
        if(bundle!=null){
            File zipF = new File(bundle[0]);
            File startFile = new File(bundle[1]);
            Log.d("RnCodePush", "【bundle更新】当前zip路径: " + zipF.getAbsolutePath());
            Log.d("RnCodePush", "【bundle更新】当前bundle路径: " + startFile.getAbsolutePath());
            
            if (startFile.isFile() && startFile.exists() && zipF.exists()) {
                String lastZip = SPUtil.getInstance(context).getString("key_bundle_zip");
                String lastBundle = SPUtil.getInstance(context).getString("key_bundle_file");
                
                if (!zipF.getAbsolutePath().equals(lastZip) && !TextUtils.isEmpty(lastZip)){
                    deleteFile(lastZip);
                }
                if (!startFile.getAbsolutePath().equals(lastBundle) && !TextUtils.isEmpty(lastBundle)){
                    deleteFile(lastBundle);
                }
                
                SPUtil.getInstance(context).putString("key_bundle_zip", zipF.getAbsolutePath());
                SPUtil.getInstance(context).putString("key_bundle_file", startFile.getAbsolutePath());
                
                // 设置compileBundleFile变量
                try {
                    File zipFile = new File(bundle[0]);
                    compileBundleFile = zipFile.getName();
                    Log.d("RnCodePush", "【bundle更新】设置当前compileBundleFile: " + compileBundleFile);
                } catch (Exception e) {
                    Log.e("RnCodePush", "【bundle更新】设置compileBundleFile失败", e);
                }
                
                Log.d("RnCodePush", "【bundle更新】成功设置当前bundle");
            } else {
                Log.d("RnCodePush", "【bundle更新】bundle文件不存在或无效，无法设置");
            }
        } else {
            Log.d("RnCodePush", "【bundle更新】bundle参数为null，无法设置当前bundle");
        }
    }

    /**
     * 设置下次启动的bundle
     */
    private void setNextJSBundleFile(Context context, String[] bundle){
        // Mirrors setJSBundleFile but writes only the staged keys. It leaves the active bundle and
        // compileBundleFile alone, so the running app keeps its bundle until getJSBundleFile
        // promotes this one at the next start.
        Log.d("RnCodePush", "【bundle更新】开始设置next bundle");
        
        if(bundle!=null){
            File zipF = new File(bundle[0]);
            File startFile = new File(bundle[1]);
            Log.d("RnCodePush", "【bundle更新】next zip路径: " + zipF.getAbsolutePath());
            Log.d("RnCodePush", "【bundle更新】next bundle路径: " + startFile.getAbsolutePath());
            
            if (startFile.isFile() && startFile.exists() && zipF.exists()) {
                // 保存到next bundle位置
                String lastNextZip = SPUtil.getInstance(context).getString("key_next_bundle_zip");
                // The previously staged pair is deleted, unless its paths match the new one, so at
                // most one staged pair stays on disk.
                String lastNextBundle = SPUtil.getInstance(context).getString("key_next_bundle_file");
                
                // 删除之前的next bundle文件
                if (!zipF.getAbsolutePath().equals(lastNextZip) && !TextUtils.isEmpty(lastNextZip)){
                    // Skipped when the path is unchanged: a repeated download of the same file
                    // name writes to the same path, and deleting it would remove the new zip.
                    deleteFile(lastNextZip);
                }
                if (!startFile.getAbsolutePath().equals(lastNextBundle) && !TextUtils.isEmpty(lastNextBundle)){
                    deleteFile(lastNextBundle);
                }
                
                SPUtil.getInstance(context).putString("key_next_bundle_zip", zipF.getAbsolutePath());
                SPUtil.getInstance(context).putString("key_next_bundle_file", startFile.getAbsolutePath());
                Log.d("RnCodePush", "【bundle更新】成功保存next bundle信息");
            } else {
                Log.d("RnCodePush", "【bundle更新】next bundle文件不存在或无效，无法保存");
            }
        } else {
            Log.d("RnCodePush", "【bundle更新】bundle参数为null，无法设置next bundle");
        }
    }

    /**
     * Deletes the active zip and bundle files but leaves their preference keys in place. Callers
     * must blank the keys, as getJSBundleFile does; otherwise the next lookup finds the files
     * missing and clears the keys itself.
     */
    public void deleteLastBundle(Context context){
        String lastZip = SPUtil.getInstance(context).getString("key_bundle_zip");
        String lastFile = SPUtil.getInstance(context).getString("key_bundle_file");
        
        Log.d("RnCodePush", "【bundle更新】删除旧bundle - zip: " + lastZip);
        Log.d("RnCodePush", "【bundle更新】删除旧bundle - file: " + lastFile);

        if (!TextUtils.isEmpty(lastZip)){
            deleteFile(lastZip);
        }

        if (!TextUtils.isEmpty(lastFile)){
            deleteFile(lastFile);
        }
    }

    /**
     * Does nothing for an empty path or a missing file. Failures are logged, never thrown, so
     * cleanup steps cannot abort an update.
     */
    private void deleteFile(String path){
        if (!TextUtils.isEmpty(path)){
            try {
                File file = new File(path);
                if (file.exists()) {
                    boolean deleted = file.delete();
                    Log.d("RnCodePush", "【bundle更新】删除文件: " + path + ", 结果: " + deleted);
                } else {
                    Log.d("RnCodePush", "【bundle更新】文件不存在，无需删除: " + path);
                }
            } catch (Exception e) {
                Log.e("RnCodePush", "【bundle更新】删除文件失败: " + path, e);
            }
        }
    }

    /**
     * Makes the next getJSBundleFile call rebuild its answer from preferences and disk instead of
     * returning a cached path.
     */
    public void forceUpdate(){
        localBundleFile = null;
    }

    /**
     * True only when compileBundleFile is non-empty and equal to the server file name. An empty
     * value always means "different", so a fresh install downloads. The exception path also
     * returns true, which skips the download.
     */
    private boolean checkServerVersionSame(String serverFileName){
        try {
            if (!TextUtils.isEmpty(compileBundleFile) && compileBundleFile.equals(serverFileName)) {
                return true;
            }
        } catch (Exception ignored) {
            return true;
        }
        return false;
    }

    /**
     * Stays false until openTimeOutFunc is called; until then updateBundle arms no timeout at all.
     */
    private boolean openTimeOut;
    /**
     * Milliseconds; 120 * 1000 = 120000, that is two minutes.
     */
    private int timeOutMS=120*1000;
    
    /**
     * 开启更新超时控制，默认120秒
     * @param timeOutMS 超时时间，单位毫秒
     */
    public void openTimeOutFunc(int timeOutMS){
        // Arms the timeout for every later updateBundle call. A positive opt.updateTimeOut, given
        // in seconds, still overrides the value passed here.
        openTimeOut = true;
        this.timeOutMS = timeOutMS;
    }

    /**
     * Takes the text after the last slash: "a/b/v12.zip" gives "v12.zip". A string with no slash
     * gives lastIndexOf -1, so substring(0) returns the whole string.
     */
    public static String getNameFromUrl(String url){
        return url.substring(url.lastIndexOf("/")+1);
    }

    /**
     * volatile because the main-thread timeout sets it while the download callback reads it,
     * possibly on another thread.
     */
    private volatile boolean isInterrupt;

    /**
     * Reports through callback: success with 1 when a new bundle was made active or staged, and
     * success with 0 when nothing changed or when a failure is tolerated. fail is used on timeout
     * and, in "immediate" mode only, on download, unzip or install errors. listener receives raw
     * download and unzip progress.
     */
    public void updateBundle(
            final Activity activity,
            final Plugin_game.Opt_updateBundle opt,
            final Callback<Plugin_game.Result_updateBundle> callback,
            final OnProgressListener listener
    ){
        // One flag serves the whole instance. A new call clears it, so a timeout from an earlier,
        // still running call is no longer seen by that call's callbacks.
        isInterrupt = false;
        // The trace id only tags RN_BOOT_TRACE log lines; an empty id becomes a fixed marker so
        // those lines stay searchable.
        String diagnosticTraceId = TextUtils.isEmpty(opt.diagnosticTraceId)
                ? "rnboot-missing"
                : opt.diagnosticTraceId;
        // True for a null or empty mode and for "immediate". Only then is the startup progress
        // view driven, through the 15, 20, 21, 25 and 30 percent steps.
        boolean startupProgressMode = TextUtils.isEmpty(opt.updateMode)
                || "immediate".equals(opt.updateMode);
        Log.i("RN_BOOT_TRACE", "[" + diagnosticTraceId + "] NATIVE_UPDATE_ENTER mode="
                + opt.updateMode + " activityFinishing=" + activity.isFinishing()
                + " callbackPresent=" + (callback != null) + " listenerPresent=" + (listener != null)
                + " thread=" + Thread.currentThread().getName());

        // 记录更新模式
        String updateMode = opt.updateMode == null ? "默认(immediate)" : opt.updateMode;
        // Used only for logging. An empty mode is not null, so it is logged as empty even though
        // it behaves like immediate for progress.
        Log.d("RnCodePush", "【bundle更新】开始更新bundle，更新模式: " + updateMode);
        Log.d("RnCodePush", "【bundle更新】bundle下载地址: " + opt.path);
        Log.d("RnCodePush", "【bundle更新】CDN列表: " + (opt.cdnList != null ? Arrays.toString(opt.cdnList) : "null"));
        
        // The server file name is both the version key for the skip checks and the name of the
        // saved zip.
        String fileName = getNameFromUrl(opt.path);
        Log.d("RnCodePush", "【bundle更新】线上版本 "+fileName);

        // When the active zip name equals the server name, the callback receives success with 0
        // right away and no download or timeout is started.
        if (checkServerVersionSame(fileName)){
            Log.d("RnCodePush", "【bundle更新】服务器版本与本地版本相同，无需更新");
            Log.d("RnCodePush", "【bundle更新】当前compileBundleFile: " + compileBundleFile);
            Log.d("RnCodePush", "【bundle更新】服务器fileName: " + fileName);
            if (callback!=null) callback.success(new Plugin_game.Result_updateBundle(0));
            return;
        }else {
            // A second skip check for when compileBundleFile is unset but a current zip is
            // recorded. Example: stored ".../bundle_zip/v12.zip" that still exists and server file
            // "v12.zip" give a match, so the method returns success with 0.
            String path = SPUtil.getInstance(activity).getString("key_bundle_zip");
            // A missing or blank record falls through to the download below.
            if (TextUtils.isEmpty(path) || !new File(path).exists()){

            }else {
                // Only the current zip is compared here. A staged zip with the same name does not
                // stop a new download.
                if (new File(path).getName().equals(fileName)){
                    Log.d("RnCodePush", "【bundle更新】本地已存在相同的bundle zip文件，无需更新: " + path);
                    if (callback!=null) callback.success(new Plugin_game.Result_updateBundle(0));
                    return;
                }
            }
        }

        // Fires only if no download result has cancelled it in time. It sets isInterrupt so a late
        // error or success result returns without a second callback, then fails with "time_out".
        Runnable timeOutFunc = new Runnable() {
            @Override
            public void run() {
                isInterrupt = true;
                Log.e("RN_BOOT_TRACE", "[" + diagnosticTraceId + "] TIMEOUT_CALLBACK thread="
                        + Thread.currentThread().getName());
                Log.d("RnCodePush", "【bundle更新】更新超时");
                Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 更新超时，超时时间: " + (opt.updateTimeOut>0?opt.updateTimeOut:(timeOutMS/1000)) + "秒 ⚠️⚠️⚠️");
                if (callback!=null) callback.fail(new Msg_game("update_bundle_error","time_out"));
            }
        };

        // Bound to the activity's main looper, so the timeout and its callback.fail run on the
        // main thread.
        Handler handler = new Handler(activity.getMainLooper());
        if (openTimeOut){
            // Seconds are turned into milliseconds: opt.updateTimeOut 30 gives 30000. Zero or less
            // falls back to timeOutMS, 120000 unless openTimeOutFunc set another value.
            int to = opt.updateTimeOut > 0 ? opt.updateTimeOut*1000 : timeOutMS;
            Log.d("RnCodePush", "【bundle更新】设置超时时间: " + (to/1000) + "秒");
            handler.postDelayed(timeOutFunc, to);
        }

        FileUtil.DownloadOpt downloadOpt = new FileUtil.DownloadOpt();
        downloadOpt.connectTimeout = opt.connectTimeout;
        // checkExists is set to true for this download.
        downloadOpt.checkExists = true;
        // Download progress goes straight to the caller's listener, not to the startup progress
        // view.
        downloadOpt.onProgress = new Listener<ProgressInfo>() {
            @Override
            protected void onHandler(ProgressInfo msg) {
                if (listener!=null){
                    listener.onHandler(msg);
                }
            }
        };

        // The saved zip is named after the server file, so one version always maps to one path:
        // filesDir/bundle_zip/v12.zip.
        String savePath = activity.getFilesDir().getAbsolutePath()+"/bundle_zip/";
        savePath+=fileName;
        Log.d("RnCodePush", "【bundle更新】目标zip路径: " + savePath);

        // opt.cdnList, opt.path and opt.tryCount are handed to FileUtil.download along with the
        // TYPE_RN tag.
        FileUtil.download(activity, opt.cdnList, opt.path, savePath, opt.tryCount, downloadOpt, FileUtil.DownloadType.TYPE_RN.toString(), new Callback<FileUtil.DownloadResult>() {
            @Override
            protected void onHandler(Msg error, FileUtil.DownloadResult result) {
                Log.i("RN_BOOT_TRACE", "[" + diagnosticTraceId + "] DOWNLOAD_CALLBACK err="
                        + (error == null ? "null" : error.toString())
                        + " resultPath=" + (result != null ? result.realPath : "null")
                        + " interrupted=" + isInterrupt
                        + " thread=" + Thread.currentThread().getName());
                // Any result cancels the pending timeout. If the timeout already ran, isInterrupt
                // is set and the checks below stop before a second callback.
                if (openTimeOut) handler.removeCallbacks(timeOutFunc);

                if (error!=null){
                    // The timeout has already failed the callback, so a late error is only logged.
                    if (isInterrupt){
                        Log.d("RnCodePush", "【bundle更新】操作被中断");
                        return;
                    }
                    // On failure the startup view still moves to 15% so boot can go on.
                    if (startupProgressMode){
                        RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity,15,"",""));
                    }
                    LogControl.e(LogControl.TAG_PROCESS, startupProgressMode
                        ? "RN Bundle下载完成 但状态是失败的！[进度15%]"
                        : "RN Bundle后台下载失败，不影响本次启动进度");

                    Log.e("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 下载失败，错误信息: " + error + " ⚠️⚠️⚠️");
                    // Only an explicit "immediate" mode reports the failure. Every other mode,
                    // including null, reports success with 0 so the app keeps its current bundle.
                    if ("immediate".equals(opt.updateMode)){
                        Log.d("RnCodePush", "【bundle更新】立即更新模式下，下载失败，回调失败");
                        if (callback!=null) callback.fail(error);
                    }else {
                        Log.d("RnCodePush", "【bundle更新】bundle更新模式下，忽略下载错误，回调成功");
                        if (callback!=null) callback.success(new Plugin_game.Result_updateBundle(0));
                    }
                }else{
                    if (startupProgressMode){
                        RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity,20,"",""));
                    }
                    LogControl.i(LogControl.TAG_PROCESS, startupProgressMode
                        ? "RN Bundle下载完成 【成功】！[进度20%]"
                        : "RN Bundle后台下载完成，不更新本次启动进度");

                    Log.d("RnCodePush", "【bundle更新】下载成功，开始解压");
                    // 解压
                    try {
                        // A download that finishes after the timeout is neither unzipped nor
                        // reported; the timeout callback already answered.
                        if (isInterrupt){
                            Log.d("RnCodePush", "【bundle更新】操作被中断");
                            return;
                        }

                        // Every version is extracted into the same folder, so files from earlier
                        // versions can stay beside the new ones.
                        String unZipPath = activity.getFilesDir().getAbsolutePath()+"/bundle_file/";

                        // A final array lets the unzip listener fill in index 1, the bundle file,
                        // while the reference stays final for the anonymous class and lambda.
                        final String[] bundleFile = new String[]{result.realPath,""};
                        Log.d("RnCodePush", "【bundle更新】解压目录: " + unZipPath);
                        
                        // result.realPath is used rather than savePath, since the saved path can
                        // differ from the one requested.
                        File inputFile = new File(result.realPath);
                        if (inputFile.exists()){
                            Log.d("RnCodePush", "【bundle更新】开始解压zip文件: " + inputFile.getAbsolutePath() + ", 大小: " + inputFile.length() + " bytes");
                            
                            // The listener runs for each progress step. It records bundle
                            // candidates as files appear and finishes the install when
                            // msg.complete is true.
                            FileUtil.unzip(inputFile, unZipPath, false, new Listener<ProgressInfo>() {
                                @Override
                                protected void onHandler(ProgressInfo msg) {
                                    if (listener!=null){
                                        listener.onHandler(msg);
                                    }
                                    Log.d("RnCodePush", "【bundle更新】解压进度更新: " + msg.toString());
                                    if (startupProgressMode){
                                        RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity,21,"",""));
                                    }
                                    LogControl.i(LogControl.TAG_PROCESS, startupProgressMode
                                        ? "RN Bundle 开始解压！[进度21%]--》  "+msg.cur
                                        : "RN Bundle后台解压中，不更新本次启动进度--》  "+msg.cur);

                                    // Each reported file is checked after extraction. A later
                                    // match overwrites bundleFile[1], so with several bundle files
                                    // the last one extracted wins.
                                    if (!TextUtils.isEmpty(msg.curFile)){
                                        File file = new File(unZipPath,msg.curFile);
                                        if (file.isFile() && file.exists()){
                                            // Accepts names ending in ".bundle" or ".jsbundle",
                                            // for example "index.android.bundle" or
                                            // "main.jsbundle".
                                            if (file.getName().endsWith(".bundle") || file.getName().endsWith(".jsbundle")){
                                                // Names starting with "._" are skipped even when
                                                // their extension matches.
                                                if (!file.getName().startsWith("._")) {
                                                    bundleFile[1] = file.getAbsolutePath();
                                                    Log.d("RnCodePush", "【bundle更新】找到bundle文件: " + bundleFile[1]);
                                                }
                                            }
                                        }
                                    }

                                    // Completion work runs once, when msg.complete is true.
                                    if (msg.complete){
                                        // If the activity is finishing, this returns without
                                        // calling callback, so the caller gets no result for this
                                        // update.
                                        if (activity.isFinishing()){
                                            return;
                                        }
                                        Log.i("RN_BOOT_TRACE", "[" + diagnosticTraceId + "] UNZIP_COMPLETE bundleFile="
                                                + bundleFile[1] + " activityFinishing=" + activity.isFinishing()
                                                + " thread=" + Thread.currentThread().getName());
                                        if (startupProgressMode){
                                            RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity,30,"",""));
                                        }
                                        LogControl.i(LogControl.TAG_PROCESS, startupProgressMode
                                            ? "RN Bundle 解压完成！[进度30%]"
                                            : "RN Bundle后台解压完成，不更新本次启动进度");

                                        Log.d("RnCodePush", "【bundle更新】解压完成");
                                        // The zip unpacked but held no usable bundle. Only
                                        // "immediate" mode fails, with "main_bundle_not_exist";
                                        // other modes succeed with 0.
                                        if (TextUtils.isEmpty(bundleFile[1])){
                                            Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 解压完成但未找到有效的bundle文件 ⚠️⚠️⚠️");
                                            if ("immediate".equals(opt.updateMode)){
                                                if (callback!=null) callback.fail(new Msg_game("main_bundle_not_exist"));
                                            }else {
                                                if (callback!=null) callback.success(new Plugin_game.Result_updateBundle(0));
                                            }
                                        }else {
                                            // Preference writes, file deletion, the update event
                                            // and the callback run on the UI thread.
                                            activity.runOnUiThread(()->{
                                                Log.i("RN_BOOT_TRACE", "[" + diagnosticTraceId + "] PROCESS_BUNDLE_ON_UI thread="
                                                        + Thread.currentThread().getName());
                                                File uiZip = new File(bundleFile[0]);
                                                File uiFile = new File(bundleFile[1]);
                                                Log.d("RnCodePush", "【bundle更新】检查bundle文件是否存在");
                                                Log.d("RnCodePush", "【bundle更新】zip文件: " + uiZip.getAbsolutePath() + ", 存在: " + uiZip.exists() + ", 大小: " + (uiZip.exists() ? uiZip.length() : 0) + " bytes");
                                                Log.d("RnCodePush", "【bundle更新】js文件: " + uiFile.getAbsolutePath() + ", 存在: " + uiFile.exists() + ", 大小: " + (uiFile.exists() ? uiFile.length() : 0) + " bytes");

                                                // Both files are checked again because the download
                                                // and unzip happened on other threads.
                                                if (uiZip.exists() && uiFile.exists()){
                                                    try {
                                                        // 立即更新模式下，使用新的bundle
                                                        if ("immediate".equals(opt.updateMode)) {
                                                            // Makes the new pair active at once and clears any
                                                            // staged pair, so the next start does not replace it
                                                            // with an older staged bundle.
                                                            Log.d("RnCodePush", "【bundle更新】使用立即更新模式");
                                                            String lastZip = SPUtil.getInstance(activity).getString("key_bundle_zip");
                                                            String lastFile = SPUtil.getInstance(activity).getString("key_bundle_file");
                                                            
                                                            Log.d("RnCodePush", "【bundle更新】旧zip文件: " + lastZip);
                                                            Log.d("RnCodePush", "【bundle更新】旧bundle文件: " + lastFile);

                                                            // Keys are written before the old files are deleted,
                                                            // so a stored path never points at a file this block
                                                            // removed.
                                                            SPUtil.getInstance(activity).putString("key_bundle_zip", bundleFile[0]);
                                                            SPUtil.getInstance(activity).putString("key_bundle_file", bundleFile[1]);
                                                            SPUtil.getInstance(activity).putString("key_next_bundle_zip", "");
                                                            SPUtil.getInstance(activity).putString("key_next_bundle_file", "");
                                                            Log.d("RnCodePush", "【bundle更新】已保存新bundle信息");
                                                            
                                                            // 设置compileBundleFile变量
                                                            try {
                                                                File zipFile = new File(bundleFile[0]);
                                                                compileBundleFile = zipFile.getName();
                                                                Log.d("RnCodePush", "【bundle更新】设置当前compileBundleFile: " + compileBundleFile);
                                                            } catch (Exception e) {
                                                                Log.e("RnCodePush", "【bundle更新】设置compileBundleFile失败", e);
                                                            }
                                                            
                                                            // Deletes the previous pair unless it is the same
                                                            // path. An empty old path reaches deleteFile, which
                                                            // ignores it.
                                                            if (!bundleFile[0].equals(lastZip)) deleteFile(lastZip);
                                                            if (!bundleFile[1].equals(lastFile)) deleteFile(lastFile);
                                                            Log.d("RnCodePush", "【bundle更新】已删除旧bundle文件");

                                                            // Clears the cached path before emitting
                                                            // ON_UPDATE_BUNDLE, so a listener that asks for the
                                                            // bundle path gets the new active file.
                                                            forceUpdate();
                                                            Core.emitter.emit(Core.ON_UPDATE_BUNDLE);

                                                            Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 立即更新成功，新bundle已生效 ⚠️⚠️⚠️");
                                                        } else {
                                                            // bundle更新模式下，设置为下次启动时使用的bundle
                                                            Log.d("RnCodePush", "【bundle更新】使用bundle更新模式");
                                                            // Non-immediate modes stage the pair. Because both
                                                            // files were just checked, setNextJSBundleFile
                                                            // accepts it.
                                                            setNextJSBundleFile(activity, bundleFile);
                                                            Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ bundle更新成功，新bundle将在下次启动时生效 ⚠️⚠️⚠️");
                                                        }

                                                        // Status 1 is sent in both modes, whether the bundle
                                                        // became active now or was only staged.
                                                        if (callback!=null) {
                                                            Log.d("RnCodePush", "【bundle更新】更新流程完成，回调成功结果");
                                                            callback.success(new Plugin_game.Result_updateBundle(1));
                                                            Log.i("RN_BOOT_TRACE", "[" + diagnosticTraceId
                                                                    + "] CALLBACK_SUCCESS_RETURNED status=1 mode=" + opt.updateMode
                                                                    + " thread=" + Thread.currentThread().getName());
                                                        }
                                                    }catch (Exception e){
                                                        // Records an "rnDownloadUnZipFail" step through
                                                        // RNRequest before reporting the error.
                                                        RNRequestBean requestBean = new RNRequestBean();
                                                        requestBean._step = "rnDownloadUnZipFail";
                                                        RNRequest.getInstance(activity).insert(requestBean);

                                                        Log.e("RnCodePush", "【bundle更新】处理bundle文件异常", e);
                                                        Log.e("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 处理bundle文件异常: " + e + " ⚠️⚠️⚠️");
                                                        // As elsewhere, only "immediate" mode fails; other
                                                        // modes hide the error as success with 0.
                                                        if ("immediate".equals(opt.updateMode)){
                                                            if (callback!=null) callback.fail(new Msg_game("update_bundle_error",e.toString()));
                                                        }else {
                                                            if (callback!=null) callback.success(new Plugin_game.Result_updateBundle(0));
                                                        }
                                                    }
                                                }else {
                                                    Log.d("RnCodePush", "【bundle更新】⚠️⚠️⚠️ bundle文件不存在，更新失败 ⚠️⚠️⚠️");

                                                    // The same failure record is written when a file
                                                    // vanished between unzip and this check.
                                                    RNRequestBean requestBean = new RNRequestBean();
                                                    requestBean._step = "rnDownloadUnZipFail";
                                                    RNRequest.getInstance(activity).insert(requestBean);

                                                    if ("immediate".equals(opt.updateMode)){
                                                        if (callback!=null) callback.fail(new Msg_game("bundle_file_not_exist"));
                                                    }else {
                                                        if (callback!=null) callback.success(new Plugin_game.Result_updateBundle(0));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                        }else {
                            // The downloaded zip was missing when checked. Only "immediate" mode
                            // fails, with "zip_file_not_exist".
                            Log.e("RnCodePush", "【bundle更新】zip文件不存在: " + result.realPath);
                            Log.e("RnCodePush", "【bundle更新】⚠️⚠️⚠️ zip文件不存在，无法解压 ⚠️⚠️⚠️");
                            if ("immediate".equals(opt.updateMode)){
                                if (callback!=null) callback.fail(new Msg_game("zip_file_not_exist"));
                            }else {
                                if (callback!=null) callback.success(new Plugin_game.Result_updateBundle(0));
                            }
                        }

                    } catch (MsgException e) {
                        // A MsgException in this block moves the startup view to 25%, then fails
                        // or succeeds with 0 depending on the mode.
                        if (startupProgressMode){
                            RootView.emitter.emit(RootView.Data_updateProgressView.EVENT, new RootView.Data_updateProgressView(activity,25,"",""));
                        }
                        LogControl.i(LogControl.TAG_PROCESS, startupProgressMode
                            ? "RN Bundle 开始失败！[进度25%]"
                            : "RN Bundle后台解压失败，不影响本次启动进度");

                        Log.e("RnCodePush", "【bundle更新】解压异常: " + e);
                        Log.e("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 解压异常: " + e + " ⚠️⚠️⚠️");
                        if ("immediate".equals(opt.updateMode)){
                            if (callback!=null) callback.fail(e);
                        }else {
                            if (callback!=null) callback.success(new Plugin_game.Result_updateBundle(0));
                        }
                    } catch (Exception | Error e) {
                        // Catches Error as well as Exception, so even a fault such as running out
                        // of memory during unzip ends in a callback rather than a silent stop.
                        Log.e("RnCodePush", "【bundle更新】更新异常: " + e);
                        Log.e("RnCodePush", "【bundle更新】⚠️⚠️⚠️ 更新异常: " + e + " ⚠️⚠️⚠️");
                        if ("immediate".equals(opt.updateMode)){
                            if (callback!=null) callback.fail(new Msg_game("update_bundle_error",e.toString()));
                        }else {
                            if (callback!=null) callback.success(new Plugin_game.Result_updateBundle(0));
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives the same ProgressInfo objects during download and unzip.
     */
    public interface OnProgressListener{
        void onHandler(ProgressInfo p);
    }

}
