/*
 * Keeps track of a React Native JS bundle on disk: it downloads a zipped bundle, unzips it, checks
 * the extracted file, and stores its paths in SPUtil preferences under a current pair of keys and
 * a next pair of keys. updateBundle either writes the current keys at once and emits
 * Core.ON_UPDATE_BUNDLE, or writes only the next keys. getJSBundleFile later promotes a valid next
 * bundle to current, deletes the files it replaces, and otherwise falls back to the current bundle
 * or null. isValidBundleFile is the shared gate on both the write side and the read side. The
 * singleton also holds compileBundleFile; when it equals the server file name, updateBundle drops
 * the downloaded bundle instead of fetching it.
 */
package com.lorriria.nt.ability.plugin.game;

import android.content.Context;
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
import com.lorriria.util.SPUtil;

import java.io.File;
import java.io.FileInputStream;

/**
 * Process-wide singleton. The bundle paths live in preferences rather than fields, so the only
 * in-memory state is compileBundleFile.
 */
public class RnBundlePush
{
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile RnBundlePush mInstance;
    /**
     * File name compared against the last path segment of the update URL in
     * checkServerVersionSame. It stays null until setCompileBundleFile is called, and while null
     * every update goes ahead.
     */
    private String compileBundleFile;

    public static RnBundlePush getInstance()
    {
        if (mInstance == null)
        {
            // Locks on the ExecutorMgr class object, so this block shares that monitor with any
            // other code that synchronizes on it.
            synchronized (ExecutorMgr.class)
            {
                // The second null check stops two threads that both passed the outer check from
                // each creating an instance.
                if (mInstance == null)
                    mInstance = new RnBundlePush();
            }
        }

        return mInstance;
    }


    public String getCompileBundleFile()
    {
        return compileBundleFile;
    }

    public void setCompileBundleFile(String compileBundleFile)
    {
        this.compileBundleFile = compileBundleFile;
    }

    /**
     * Returns the absolute path of the bundle to load, or null. A pending next bundle is preferred
     * over the current one, and any bundle that fails isValidBundleFile is deleted and its keys
     * cleared. Example: next="/b/v2/main.bundle" is valid and current="/b/v1/main.bundle". The
     * method deletes v1's zip and directory, stores v2 as current, clears next, and returns the v2
     * path.
     */
    public String getJSBundleFile(Context context)
    {
        // Runs before any key is read, so the keys read below reflect whatever this health check
        // leaves behind.
        BundleHealthChecker.checkBundleHealth(context);
        String nextBundleFile = SPUtil.getInstance(context).getString("key_next_bundle_file");
        String bundleFile = SPUtil.getInstance(context).getString("key_bundle_file");
        
        if (!TextUtils.isEmpty(nextBundleFile))
        {
            File nextFile = new File(nextBundleFile);
            if (nextFile.isFile() && nextFile.exists() && isValidBundleFile(nextFile))
            {
                // Promotion runs only when the paths differ. Equal paths would make
                // deleteLastBundle remove the directory of the very file being returned.
                if (!nextBundleFile.equals(bundleFile))
                {
                    // Must run before the current keys are overwritten, because deleteLastBundle
                    // finds the old zip and directory through those keys.
                    deleteLastBundle(context);
                    String nextBundleZipFile = SPUtil.getInstance(context).getString("key_next_bundle_zip");
                    SPUtil.getInstance(context).putString("key_bundle_zip", nextBundleZipFile);
                    SPUtil.getInstance(context).putString("key_bundle_file", nextBundleFile);
                }
                // The next keys are cleared whether or not a promotion happened, so a bundle is
                // promoted at most once.
                SPUtil.getInstance(context).putString("key_next_bundle_zip", "");
                SPUtil.getInstance(context).putString("key_next_bundle_file", "");
                // Checks again after the deletion above. If the next file was removed with the old
                // directory, the method falls through to the current-bundle check, which uses the
                // value read at the start.
                if (nextFile.isFile() && nextFile.exists()) {
                    Log.e("ReactNativeJS-Rn", "localBundleFile=" + nextBundleFile);
                    return nextBundleFile;
                }
            }
            else
            {
                Log.e("ReactNativeJS-Rn", "nextBundle文件无效，删除并清理: " + nextBundleFile);
                // An invalid next bundle is deleted and forgotten, and the method then still tries
                // the current bundle.
                deleteInvalidBundle(context, nextBundleFile);
                SPUtil.getInstance(context).putString("key_next_bundle_zip", "");
                SPUtil.getInstance(context).putString("key_next_bundle_file", "");
            }
        }
        
        if (!TextUtils.isEmpty(bundleFile))
        {
            File bundleFileObj = new File(bundleFile);
            if (bundleFileObj.isFile() && bundleFileObj.exists() && isValidBundleFile(bundleFileObj))
            {
                Log.e("ReactNativeJS-Rn", "localBundleFile=" + bundleFile);
                return bundleFile;
            }
            else
            {
                Log.e("ReactNativeJS-Rn", "当前bundle文件无效，删除并清理: " + bundleFile);
                // An invalid current bundle is deleted and its keys emptied, so the next call
                // skips straight to returning null.
                deleteInvalidBundle(context, bundleFile);
                SPUtil.getInstance(context).putString("key_bundle_zip", "");
                SPUtil.getInstance(context).putString("key_bundle_file", "");
            }
        }
        
        Log.e("ReactNativeJS-Rn", "localBundleFile=null");

        return null;
    }


    /**
     * Checks, in order: the path is an existing regular file, it is at least 1024 bytes, and it is
     * readable. Next, the first read of up to 2048 bytes must contain one of four JS markers and
     * pass hasObviousSyntaxErrors. Files over 2048 bytes must also pass the tail check.
     */
    private boolean isValidBundleFile(File bundleFile)
    {
        if (bundleFile == null || !bundleFile.exists() || !bundleFile.isFile())
            return false;

        long fileSize = bundleFile.length();
        if (fileSize < 1024) {
            Log.e("ReactNativeJS-Rn", "Bundle文件过小: " + fileSize + " bytes");
            return false;
        }

        if (!bundleFile.canRead()) {
            Log.e("ReactNativeJS-Rn", "Bundle文件不可读");
            return false;
        }

        // A single read may return fewer than 2048 bytes, and the header checks only look at what
        // it returned. If it returns nothing, the header checks are skipped.
        try (FileInputStream fis = new FileInputStream(bundleFile)) {
            byte[] buffer = new byte[2048];
            int bytesRead = fis.read(buffer);

            if (bytesRead > 0) {
                // Decoded as UTF-8. A multi-byte character split at the end of the buffer turns
                // into a replacement character, which does not affect the substring checks.
                String fileHeader = new String(buffer, 0, bytesRead, "UTF-8");

                if (!fileHeader.contains("__d(") && !fileHeader.contains("function") && !fileHeader.contains("require") && !fileHeader.contains("module")) {
                    Log.e("ReactNativeJS-Rn", "Bundle文件头部不包含JavaScript特征");
                    return false;
                }

                if (hasObviousSyntaxErrors(fileHeader)) {
                    Log.e("ReactNativeJS-Rn", "Bundle文件头部检测到明显语法错误");
                    return false;
                }
            }

            // check the last 1 KB of larger files for a cut-off ending
            if (fileSize > 2048) {
                // fileSize is already above 2048 here, so the result is always fileSize minus
                // 1024. Example: a 5000-byte file gives position 3976, and bytes 3976 through 4999
                // are read.
                long skipBytes = Math.max(0, fileSize - 1024);
                // Moving the channel's position moves the stream's position too, so the next
                // fis.read starts at the tail.
                fis.getChannel().position(skipBytes);

                buffer = new byte[1024];
                bytesRead = fis.read(buffer);

                if (bytesRead > 0) {
                    String fileFooter = new String(buffer, 0, bytesRead, "UTF-8");
                    if (hasObviousTruncationOnly(fileFooter)) {
                        Log.e("ReactNativeJS-Rn", "Bundle文件可能被严重截断");
                        return false;
                    }
                }
            }

            return true;

        } catch (Exception e) {
            Log.e("ReactNativeJS-Rn", "验证bundle文件时发生异常", e);
            Log.w("ReactNativeJS-Rn", "验证异常，但文件基本信息正常，尝试使用该bundle");
            return true;
        }
    }


    /**
     * Flags content as broken when more than 20% of its first 500 characters are control
     * characters other than newline, carriage return and tab, or when the trimmed text starts with
     * a zip, NUL, XML or HTML signature. Example: 500 checked characters with 101 control
     * characters gives 101 > 100, so it returns true.
     */
    private boolean hasObviousSyntaxErrors(String content) {

        try {
            // For content shorter than 500 characters, the threshold scales with the actual
            // length.
            int checkLength = Math.min(content.length(), 500);
            int specialCharCount = 0;

            for (int i = 0; i < checkLength; i++) {
                char c = content.charAt(i);
                if (c < 32 && c != '\n' && c != '\r' && c != '\t') {
                    specialCharCount++;
                }
            }

            if (specialCharCount > checkLength * 0.2) {
                Log.e("ReactNativeJS-Rn", "检测到过多特殊字符，可能是损坏的文件");
                return true;
            }

            // trim() also strips leading control characters such as NUL. The startsWith("\0") test
            // therefore cannot match after trimming, and NUL-heavy data is caught by the ratio
            // check above instead.
            String trimmedContent = content.trim();
            if (trimmedContent.startsWith("PK") ||
                trimmedContent.startsWith("\0") ||
                trimmedContent.startsWith("<?xml") ||
                trimmedContent.startsWith("<html")) {
                Log.e("ReactNativeJS-Rn", "文件格式不正确，不是JavaScript文件");
                return true;
            }

            // Any exception inside this method counts as "no error", so the header is then
            // accepted.
            return false;
        } catch (Exception e) {
            Log.e("ReactNativeJS-Rn", "检查语法错误时发生异常", e);
            return false;
        }
    }

    private boolean hasUnterminatedStrings(String content) {
        return false;
    }


    /**
     * Treats the tail as truncated when it is blank, or when it ends in an opening construct such
     * as "function(" or "const ". A blank tail counts as truncated because trim() leaves nothing.
     */
    private boolean hasObviousTruncationOnly(String content) {
        try {
            String trimmed = content.trim();
            if (trimmed.isEmpty()) {
                return true;
            }

            // Holds the last 100 characters of the trimmed tail. Its endsWith gives the same
            // answer as testing the whole trimmed string.
            String lastPart = trimmed.substring(Math.max(0, trimmed.length() - 100));

            String[] obviousSuspiciousPatterns = {
                "function(", "if(", "for(", "while(", "require(",
                "__d(", "var ", "let ", "const "
            };

            for (String pattern : obviousSuspiciousPatterns) {
                // The second test uses the untrimmed text. Patterns ending in a space, such as
                // "const ", can only match there. Example: a tail ending in "x=1;\nconst " trims
                // to "...const" and fails the first test, but matches the second.
                if (lastPart.endsWith(pattern) || content.endsWith(pattern)) {
                    Log.e("ReactNativeJS-Rn", "检测到明显的截断模式: " + pattern);
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            Log.e("ReactNativeJS-Rn", "检查文件截断时发生异常", e);
            return false;
        }
    }


    private boolean hasObviousTruncation(String content) {
        return hasObviousTruncationOnly(content);
    }


    /**
     * Deletes the given file. If its directory is then empty, deletes that directory as well; the
     * directory is removed non-recursively and only when the file existed. Preferences are left
     * alone, so callers clear the keys themselves. Exceptions are logged and swallowed.
     */
    private void deleteInvalidBundle(Context context, String invalidBundleFile)
    {
        if (TextUtils.isEmpty(invalidBundleFile))
            return;

        try
        {
            File invalidFile = new File(invalidBundleFile);
            if (invalidFile.exists())
            {
                if (invalidFile.delete())
                    Log.e("ReactNativeJS-Rn", "成功删除无效bundle文件: " + invalidBundleFile);
                else
                    Log.e("ReactNativeJS-Rn", "删除无效bundle文件失败: " + invalidBundleFile);


                File bundleDir = invalidFile.getParentFile();
                if (bundleDir != null && bundleDir.exists() && bundleDir.isDirectory())
                {
                    String[] files = bundleDir.list();
                    // list() returns null when the directory cannot be listed. That case is
                    // treated like an empty directory, and delete() then decides the outcome.
                    if (files == null || files.length == 0)
                    {
                        if (bundleDir.delete())
                        {
                            Log.e("ReactNativeJS-Rn", "成功删除空的bundle目录: " + bundleDir.getAbsolutePath());
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("ReactNativeJS-Rn", "删除无效bundle文件时发生异常", e);
        }
    }

    /**
     * Stores an unzipped bundle as current without running isValidBundleFile. Only the bundle file
     * (index 1) must exist; the zip path is stored as given.
     */
    private void setJSBundleFile(Context context, String[] bundleFiles)
    {
        if (bundleFiles == null) return;

        File zipFile = new File(bundleFiles[0]);
        File bundleFile = new File(bundleFiles[1]);
        if (bundleFile.isFile() && bundleFile.exists())
        {
            // Deletes the previous bundle while the keys still point to it, and only then
            // overwrites them.
            deleteLastBundle(context);
            SPUtil.getInstance(context).putString("key_bundle_zip", zipFile.getAbsolutePath());
            SPUtil.getInstance(context).putString("key_bundle_file", bundleFile.getAbsolutePath()); }
    }

    /**
     * Records a pending bundle without touching the current one. getJSBundleFile performs the
     * promotion on a later call.
     */
    private void setNextJSBundleFile(Context context, String[] bundleFiles)
    {
        if (bundleFiles == null) return;

        File zipFile = new File(bundleFiles[0]);
        File bundleFile = new File(bundleFiles[1]);
        if (bundleFile.isFile() && bundleFile.exists())
        {
            SPUtil.getInstance(context).putString("key_next_bundle_zip", zipFile.getAbsolutePath());
            SPUtil.getInstance(context).putString("key_next_bundle_file", bundleFile.getAbsolutePath());
        }
    }

    /**
     * Deletes the current zip (via deleteFile) and the whole directory that directly contains the
     * current bundle file. It then empties both current keys, even when the files were already
     * missing.
     */
    public void deleteLastBundle(Context context)
    {
        deleteFile(SPUtil.getInstance(context).getString("key_bundle_zip"));
        String currentBundleFile = SPUtil.getInstance(context).getString("key_bundle_file");
        if (!TextUtils.isEmpty(currentBundleFile))
        {
            File bundleFile = new File(currentBundleFile);
            if (bundleFile.isFile() && bundleFile.exists())
            {
                File bundleFileDir = bundleFile.getParentFile();
                if (bundleFileDir != null && bundleFileDir.exists() && bundleFileDir.isDirectory())
                {
                    FileUtil.remove(bundleFileDir.getPath());
                }
            }
        }
        SPUtil.getInstance(context).putString("key_bundle_zip", "");
        SPUtil.getInstance(context).putString("key_bundle_file", "");
    }

    /**
     * Returns true only when compileBundleFile is non-empty and equals compileCode. A null or
     * empty field therefore means the versions are treated as different.
     */
    private boolean checkServerVersionSame(String compileCode)
    {
        try
        {
            return !TextUtils.isEmpty(compileBundleFile) && compileBundleFile.equals(compileCode);
        } catch (Exception e)
        {
        }

        return true;
    }


    /**
     * Returns the text after the last '/', or the whole string when there is none, since
     * lastIndexOf gives -1 and substring(0) follows. Example: "a/b/app_12.zip" gives "app_12.zip".
     * A null url throws NullPointerException.
     */
    public static String getNameFromUrl(String url)
    {
        return url.substring(url.lastIndexOf("/") + 1);
    }


    /**
     * Three outcomes. The server name matches compileBundleFile, so the installed download is
     * deleted and the result is 0. The same zip name is already stored and present, so the result
     * is 0 with no download. Otherwise the method downloads, unzips, validates and installs, and
     * the result is 1. Progress from both the download and the unzip goes to progressListener. The
     * result is delivered through the callback, and each path calls it at most once.
     */
    public void updateBundle(Context context, Plugin_game.Opt_updateBundle opt, Callback<Plugin_game.Result_updateBundle> callback,
                             OnProgressListener progressListener)
    {
        // Uses the application context so the asynchronous callbacks below do not hold on to the
        // caller's context.
        Context appContext = context.getApplicationContext();
        String fileName = getNameFromUrl(opt.path);


        if (checkServerVersionSame(fileName))
        {

            // Removes any previously downloaded bundle, so getJSBundleFile stops returning it.
            deleteLastBundle(appContext);
            if (callback != null)
            {
                callback.success(new Plugin_game.Result_updateBundle(0));
            }
        }
        else
        {
            String localZip = SPUtil.getInstance(appContext).getString("key_bundle_zip");

            // Downloads again when no zip is recorded, when the recorded file is gone, or when its
            // name differs from the requested one. Only the name is compared, not the content.
            if (TextUtils.isEmpty(localZip) || !new File(localZip).exists() || !(new File(localZip).getName().equals(fileName)))
            {

                FileUtil.DownloadOpt downloadOpt = new FileUtil.DownloadOpt();
                downloadOpt.connectTimeout = opt.connectTimeout;
                downloadOpt.checkExists = true;
                downloadOpt.onProgress = new Listener<ProgressInfo>()
                {
                    @Override
                    protected void onHandler(ProgressInfo info)
                    {
                        if (progressListener != null)
                        {
                            progressListener.onHandler(info);
                        }
                    }
                };
                // The zip goes to filesDir/bundle_zip/<name>. The name comes straight from the
                // URL, so the same name always maps to the same path.
                String filePath = appContext.getFilesDir().getAbsolutePath() + "/bundle_zip/" + fileName;
                FileUtil.download(appContext, opt.cdnList, opt.path, filePath, opt.tryCount,
                        downloadOpt, FileUtil.DownloadType.TYPE_RN.toString().toString(), new Callback<FileUtil.DownloadResult>()
                                {
                                    @Override
                                    protected void onHandler(Msg error, FileUtil.DownloadResult result)
                                    {
                                        if (error == null)
                                        {
                                            try
                                            {
                                                // Strips only a trailing ".zip" from the name.
                                                // Example: "app_12.zip" extracts into
                                                // filesDir/bundle_file/app_12/.
                                                String unzipFile = appContext.getFilesDir().getAbsolutePath() + "/bundle_file/" + fileName.replaceAll("\\.zip$", "") + "/";
                                                // A two-slot array, so the anonymous listener can
                                                // fill in the bundle path. Slot 0 is the downloaded
                                                // zip and slot 1 is the bundle; this is the layout
                                                // the set*WithValidation methods expect.
                                                String[] bundleFile = {result.realPath, ""};
                                                FileUtil.unzip(new File(result.realPath), unzipFile, false, new Listener<ProgressInfo>()
                                                {
                                                    @Override
                                                    protected void onHandler(ProgressInfo info)
                                                    {
                                                        if (progressListener != null)
                                                        {
                                                            progressListener.onHandler(info);
                                                        }

                                                        if (!TextUtils.isEmpty(info.curFile))
                                                        {
                                                            File file = new File(unzipFile, info.curFile);
                                                            // Accepts ".bundle" and ".jsbundle" files and
                                                            // ignores names starting with "._". When the archive
                                                            // holds several matches, the last one reported wins.
                                                            if (file.isFile() && file.exists() && (file.getName().endsWith(".bundle") || file.getName().endsWith(".jsbundle")) && !file.getName().startsWith("._"))
                                                            {
                                                                bundleFile[1] = file.getAbsolutePath();
                                                            }
                                                        }

                                                        // The install runs only on the final progress event,
                                                        // once every file has been extracted and slot 1
                                                        // holds its last value.
                                                        if (info.complete)
                                                        {
                                                            if (TextUtils.isEmpty(bundleFile[1]))
                                                            {
                                                                Log.e("ReactNativeJS-Rn", "解压完成但未找到bundle文件");
                                                                // Reports the failure as an RNRequestBean row with
                                                                // step "rnDownloadUnZipFail", both here and when
                                                                // validation fails below.
                                                                RNRequestBean bean = new RNRequestBean();
                                                                bean._step = "rnDownloadUnZipFail";
                                                                RNRequest.getInstance(appContext).insert(bean);
                                                                if (callback != null)
                                                                    callback.fail(new Msg_game("main_bundle_not_exist"));
                                                            }
                                                            else
                                                            {

                                                                File bundleFileObj = new File(bundleFile[1]);
                                                                if (!isValidBundleFile(bundleFileObj))
                                                                {
                                                                    RNRequestBean bean = new RNRequestBean();
                                                                    bean._step = "rnDownloadUnZipFail";
                                                                    RNRequest.getInstance(appContext).insert(bean);
                                                                    Log.e("ReactNativeJS-Rn", "解压出的bundle文件无效: " + bundleFile[1]);
                                                                    // Removes the rejected bundle, and its directory if
                                                                    // that is now empty. The downloaded zip stays on
                                                                    // disk.
                                                                    deleteInvalidBundle(appContext, bundleFile[1]);
                                                                    if (callback != null)
                                                                        callback.fail(new Msg_game("invalid_bundle_file", "解压出的bundle文件无效或损坏"));
                                                                    return;
                                                                }

                                                                Log.e("ReactNativeJS-Rn", "Bundle文件验证通过，准备设置: " + bundleFile[1]);


                                                                boolean setSuccess;
                                                                
                                                                // A null or empty updateMode counts as "immediate".
                                                                // Any other value stages the bundle as next, to be
                                                                // picked up by getJSBundleFile later.
                                                                if ("immediate".equals(opt.updateMode) || TextUtils.isEmpty(opt.updateMode))
                                                                {

                                                                    setSuccess = setJSBundleFileWithValidation(appContext, bundleFile);
                                                                    if (setSuccess) {
                                                                        // Emitted only after the current keys point at the
                                                                        // new bundle, so listeners that call getJSBundleFile
                                                                        // see it.
                                                                        Core.emitter.emit(Core.ON_UPDATE_BUNDLE);
                                                                        Log.e("ReactNativeJS-Rn", "立即更新模式：Bundle设置成功");
                                                                    } else {
                                                                        Log.e("ReactNativeJS-Rn", "立即更新模式：Bundle设置失败");
                                                                        if (callback != null)
                                                                            callback.fail(new Msg_game("set_bundle_failed", "设置bundle文件失败"));
                                                                        return;
                                                                    }
                                                                }
                                                                else
                                                                {

                                                                    setSuccess = setNextJSBundleFileWithValidation(appContext, bundleFile);
                                                                    if (setSuccess) {
                                                                        Log.e("ReactNativeJS-Rn", "延迟更新模式：Next Bundle设置成功");
                                                                    } else {
                                                                        Log.e("ReactNativeJS-Rn", "延迟更新模式：Next Bundle设置失败");
                                                                        if (callback != null)
                                                                            callback.fail(new Msg_game("set_next_bundle_failed", "设置next bundle文件失败"));
                                                                        return;
                                                                    }
                                                                }

                                                                // Result code 1 means a new bundle was recorded, as
                                                                // current or as next.
                                                                if (callback != null)
                                                                    callback.success(new Plugin_game.Result_updateBundle(1));
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                            catch (MsgException e1)
                                            {
                                                if (callback != null)
                                                    callback.fail(e1);
                                            }
                                            catch (Exception | Error e2)
                                            {
                                                if (callback != null)
                                                    callback.fail(new Msg_game("update_bundle_error", e2.getMessage()));
                                            }
                                        }
                                        else
                                        {
                                            if (callback != null)
                                                callback.fail(error);
                                        }

                                    }
                                }
                );
            }
            else
            {
                if (callback != null)
                    callback.success(new Plugin_game.Result_updateBundle(0));
            }

        }
    }

    /**
     * Deletes only regular files. Afterwards it calls FileUtil.deleteFileDownloadSize for the same
     * file. An empty path does nothing.
     */
    private void deleteFile(String filePath)
    {
        if (!TextUtils.isEmpty(filePath))
        {
            File targetFile = new File(filePath);
            if (targetFile.isFile() && targetFile.exists())
            {
                targetFile.delete();
                FileUtil.deleteFileDownloadSize(targetFile);
            }
        }
    }

    /**
     * Receives ProgressInfo from both the download and the unzip, one after the other on the same
     * listener.
     */
    public interface OnProgressListener
    {
        void onHandler(ProgressInfo progressInfo);
    }

    /**
     * Installs the bundle as current when the zip in slot 0 exists and the file in slot 1 passes
     * isValidBundleFile. Returns false on any missing piece or exception, and leaves the
     * preferences unchanged in that case.
     */
    private boolean setJSBundleFileWithValidation(Context context, String[] bundleFiles)
    {
        if (bundleFiles == null || bundleFiles.length < 2)
        {
            return false;
        }

        try
        {
            File zipFile = new File(bundleFiles[0]);
            File bundleFile = new File(bundleFiles[1]);


            if (zipFile.exists() && zipFile.isFile())
            {
                if (isValidBundleFile(bundleFile))
                {
                    // Must run before the new paths are written, because deleteLastBundle deletes
                    // whatever the current keys name.
                    deleteLastBundle(context);
                    SPUtil.getInstance(context).putString("key_bundle_zip", zipFile.getAbsolutePath());
                    SPUtil.getInstance(context).putString("key_bundle_file", bundleFile.getAbsolutePath());
                    // Clears any pending next bundle. Otherwise getJSBundleFile would prefer it
                    // over the bundle just installed.
                    SPUtil.getInstance(context).putString("key_next_bundle_zip", "");
                    SPUtil.getInstance(context).putString("key_next_bundle_file", "");
                    Log.e("ReactNativeJS-Rn", "成功设置bundle文件: " + bundleFile.getAbsolutePath());
                    return true;
                }
                else
                {
                    Log.e("ReactNativeJS-Rn", "Bundle文件验证失败: " + bundleFiles[1]);
                    return false;
                }
            }
            else
            {
                Log.e("ReactNativeJS-Rn", "Bundle zip文件不存在或无效: " + bundleFiles[0]);
                return false;
            }
        }
        catch (Exception e)
        {
            Log.e("ReactNativeJS-Rn", "设置bundle文件时发生异常", e);
            return false;
        }
    }


    /**
     * Stages the bundle under the next keys after the same zip and validation checks. The current
     * bundle and its files stay untouched until getJSBundleFile promotes this one.
     */
    private boolean setNextJSBundleFileWithValidation(Context context, String[] bundleFiles)
    {
        if (bundleFiles == null || bundleFiles.length < 2)
        {
            return false;
        }

        try
        {
            File zipFile = new File(bundleFiles[0]);
            File bundleFile = new File(bundleFiles[1]);


            if (zipFile.exists() && zipFile.isFile())
            {
                if (isValidBundleFile(bundleFile))
                {
                    SPUtil.getInstance(context).putString("key_next_bundle_zip", zipFile.getAbsolutePath());
                    SPUtil.getInstance(context).putString("key_next_bundle_file", bundleFile.getAbsolutePath());
                    Log.e("ReactNativeJS-Rn", "成功设置next bundle文件: " + bundleFile.getAbsolutePath());
                    return true;
                }
                else
                {
                    Log.e("ReactNativeJS-Rn", "Next bundle文件验证失败: " + bundleFiles[1]);
                    return false;
                }
            }
            else
            {
                Log.e("ReactNativeJS-Rn", "Next bundle zip文件不存在或无效: " + bundleFiles[0]);
                return false;
            }
        }
        catch (Exception e)
        {
            Log.e("ReactNativeJS-Rn", "设置next bundle文件时发生异常", e);
            return false;
        }
    }
}
