/*
 * Asks a server whether a React Native bundle update exists, downloads it through
 * PluginAdapter_entry_rn and saves the path of the resulting bundle in SPUtil under "bundle",
 * where getBundleFile reads it back. checkUpdate posts device details to the configured CDN list;
 * a successful "success" reply, or the built-in test config when isTest is set, passes a
 * ZipConfigBean to fetch. fetch runs the adapter's download, and during it the beforeUpdate hook
 * clears the previous bundle's resources while progress is forwarded. After a successful download
 * the adapter's reBoot runs, and only then is the new path stored. Each outcome handled here ends
 * in finishUpdate, which reaches the caller through the UpdateCallback kept in a field.
 */
package com.lorriria.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.config.InitConfig;
import com.lorriria.nt.ability.plugin.entry.PluginAdapter_entry_rn;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.other.Entry;
import com.lorriria.other.HttpUrlPost;
import com.lorriria.other.ProgressInfo;

import java.io.File;

import org.json.JSONObject;

public class RnUpdateUtil {
    private static final String KEY_BUNDLE = "bundle";

    private UpdateCallback mUpdateCallback;

    /**
     * The caller's listener: onUpdating receives download progress, and onFinish runs once the
     * update succeeds, fails or is skipped.
     */
    public interface UpdateCallback {
        void onUpdating(ProgressInfo info);

        void onFinish();
    }

    /**
     * 加载远程文件配置
     * @param activity activity
     * @param initConfig init.config
     * @param callback callback
     */
    public void checkUpdate(final Activity activity, final boolean isTest, InitConfig initConfig, final UpdateCallback callback) {
        // Kept in a field because progress and finish reports arrive later from asynchronous
        // callbacks; a second checkUpdate replaces the listener of the first.
        mUpdateCallback = callback;

        JSONObject object = new JSONObject();
        try {
            object.put("packageName", activity.getPackageName());
            object.put("version", DeviceUtil.getVersionNum(activity));
            object.put("platform", "android");
            // The device id is taken from the result of the callback held in PluginMgr's
            // onDeviceCallback.
            object.put("deviceId", PluginMgr.getInstance().onDeviceCallback.result());
            object.put("sysLanguage", DeviceUtil.getSysLanguage(activity));

            // The JSON body is posted to initConfig.path on the hosts in initConfig.cdnList, using
            // initConfig.tryCount.
            HttpUrlPost.postByCdnList(initConfig.cdnList, initConfig.path, initConfig.tryCount, object.toString(), new HttpUrlPost.HttpCallback() {
                @Override
                public void success(String data) {
                    RnInitBean bundleInitBean = new Gson().fromJson(data, RnInitBean.class);
                    // In test mode a reply without data is accepted, because the test config is
                    // used instead; otherwise a missing status, a non-"success" status or null
                    // data ends the update without downloading.
                    if(bundleInitBean != null && "success".equals(bundleInitBean.status) && (isTest || bundleInitBean.data != null)) {
                        // zipConfig may still be null here; fetch handles that case.
                        fetch(activity, (isTest) ? RnInitBean.DataBean.getTestData() :bundleInitBean.data.zipConfig);
                    } else {
                        finishUpdate();
                    }
                }

                @Override
                public void fail(String errorMsg) {
                    finishUpdate();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request still reaches onFinish, so the caller is not
            // left waiting.
            finishUpdate();
        }
    }

    private void fetch(final Activity activity, RnInitBean.DataBean.ZipConfigBean zipConfig) {
        if (zipConfig == null
                || zipConfig.cdnList == null || zipConfig.cdnList.length == 0
                || TextUtils.isEmpty(zipConfig.path)) {
            // Storing an empty path makes getBundleFile return null afterwards, so a config
            // without hosts or path also drops the previously saved bundle.
            setBundleFile(activity, "");
            finishUpdate();
            return;
        }

        final PluginAdapter_entry_rn entryRn = new PluginAdapter_entry_rn();
        entryRn.init(activity);

        //下载
        Plugin_entry.Opt_fetch opt_fetch = new Plugin_entry.Opt_fetch();
        opt_fetch.cdnList = zipConfig.cdnList;
        opt_fetch.zipPath = zipConfig.zipPath;
        opt_fetch.path = zipConfig.path;
        opt_fetch.dir = zipConfig.dir;
        opt_fetch.tryCount = zipConfig.tryCount;
        opt_fetch.resumeMode = zipConfig.resumeMode;
        // beforeUpdate lets the old bundle's files be cleared before the new zip is unpacked;
        // onUpdating only forwards progress to the caller.
        entryRn.setUpdateCallback(new Entry.ProgressCallback() {
            @Override
            public void beforeUpdate() {
                RnUpdateUtil.this.beforeUpdate(activity);
            }

            @Override
            public void onUpdating(ProgressInfo info) {
                RnUpdateUtil.this.onUpdating(info);
            }
        });
        entryRn.fetch(activity, opt_fetch, new Callback<Plugin_entry.Result_fetch>() {
            @Override
            protected void onHandler(Msg msg, final Plugin_entry.Result_fetch result) {
                // result.data is later cast to String, so the download result is expected to carry
                // the bundle path.
                if (result != null && result.data != null) {
                    //下载完成后重启
                    final Plugin_entry.Opt_reBoot opt_boot = new Plugin_entry.Opt_reBoot();
                    entryRn.reBoot(activity, opt_boot, new Callback<Plugin_entry.Result_reBoot>() {
                        @Override
                        protected void onHandler(Msg msg, Plugin_entry.Result_reBoot result1) {
                            // The path is saved inside the reBoot callback whatever result1 holds,
                            // so a stored path always follows a completed reBoot call.
                            setBundleFile(activity, FileUtil.resolvePath(activity, (String) result.data));
                            finishUpdate();
                        }
                    });
                } else {
                    finishUpdate();
                }
            }
        });
    }

    private void setBundleFile(Context context, String value) {
        SPUtil.getInstance(context).putString(KEY_BUNDLE, value);
    }

    public static String getBundleFile(Context context) {
        String value = SPUtil.getInstance(context).getString(KEY_BUNDLE);
        // Returns null both when nothing was stored (SPUtil gives "") and when the stored file has
        // since been deleted.
        if (!TextUtils.isEmpty(value) && new File(value).exists()) {
            return value;
        } else {
            return null;
        }
    }

    /**
     * 热更新前的清理
     * @param activity activity
     */
    private void beforeUpdate(Activity activity) {
        // 如果文件存在，解压之前需要先将文件全部删除
        String bundleFile = getBundleFile(activity);
        if (!TextUtils.isEmpty(bundleFile)) {
            final String parentPath = new File(bundleFile).getParent();
            if (!TextUtils.isEmpty(parentPath)) {
                // Clears the bundle's parent directory first, then the bundle file itself.
                deleteDirectoryIfExists(parentPath);
                deleteFile(bundleFile);
            }
        }
    }

    public void deleteDirectoryIfExists(String directoryPath) {
        File directory = new File(directoryPath);
        if (directory.exists()) {
            deleteDirectory(directoryPath, true);
        }
    }

    /**
     * At the root only entries whose names pass isRnFile are removed and the root directory stays;
     * below the root every file and subdirectory is removed, and each directory is deleted after
     * its contents.
     */
    private void deleteDirectory(String filePath,boolean isRoot){
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        String realPath = filePath;
        if(!filePath.endsWith(File.separator)){
            realPath = filePath + File.separator;
        }
        File dirFile = new File(realPath);
        if(!dirFile.exists() || !dirFile.isDirectory()){
            return;
        }
        //删除文件夹下的所有文件(包括子目录)，根目录只删除RN资源
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Equivalent to !isRoot || isRnFile(name): below the root every entry is removed.
            if (!isRoot || isRoot && isRnFile(files[i].getName())) {
                //删除子文件
                if (files[i].isFile()) {
                    deleteFile(files[i].getAbsolutePath());
                }
                //删除子目录
                else {
                    deleteDirectory(files[i].getAbsolutePath(), false);
                }
            }
        }

        if (!isRoot) {
            // Runs after the loop because File.delete removes a directory only when it is empty.
            dirFile.delete();
        }
    }

    private boolean deleteFile(String filePath){
        File file = new File(filePath);
        // Returns false for directories and missing paths, leaving them untouched.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    private boolean isRnFile(String name) {
        LogUtil.log("RnUpdateUtil", "name=" + name);
        // Matches the name as a substring of the semicolon list, e.g. "raw" and "drawable-xhdpi"
        // match while "index.android.bundle" does not.
        return ("drawable-hdpi;drawable-mdpi;drawable-xhdpi;drawable-xxhdpi;drawable-xxxhdpi;raw").contains(name);
    }

    private void onUpdating(ProgressInfo info) {
        if (mUpdateCallback != null) {
            mUpdateCallback.onUpdating(info);
        }
    }

    private void finishUpdate() {
        if (mUpdateCallback != null) {
            mUpdateCallback.onFinish();
        }
    }

    public static class RnInitBean {
        public String status;
        public DataBean data;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class DataBean {
            public ZipConfigBean zipConfig;

            /**
             * Fixed config used when checkUpdate is called with isTest: one try, resume mode on,
             * unpacked into "test".
             */
            public static ZipConfigBean getTestData(){
                ZipConfigBean data = new ZipConfigBean();
                data.cdnList = new String[]{"http://192.168.3.191:8080"};
                data.zipPath = "/android.zip";
                data.path = "index.android.bundle";
                data.dir = "test";
                data.tryCount = 1;
                data.resumeMode = true;
                return data;
            }

            /**
             * Each field is copied one-to-one into Plugin_entry.Opt_fetch by fetch.
             */
            public static class ZipConfigBean {
                public String[] cdnList;
                public String zipPath;
                public String path;
                public String dir;
                public int tryCount;
                public boolean resumeMode;
            }
        }
    }
}
