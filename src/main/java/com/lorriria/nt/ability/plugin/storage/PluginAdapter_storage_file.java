/*
 * Stores items through SaveFileUtil and reads saved login accounts. setItem, getItem, removeItem
 * and clear hand their work to the shared static pool and return at once, so their callbacks fire
 * later on a pool thread, and a null callback is allowed. accountData runs on the calling thread:
 * getUserData reads an account file, splits it into "&&"-separated records of three "|"-separated
 * fields, builds SaveLoginBean objects, and accountData serializes them to JSON with Gson.
 */
package com.lorriria.nt.ability.plugin.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.storage.bean.SaveLoginBean;
import com.lorriria.util.SaveFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginAdapter_storage_file extends PluginAdapter<Plugin_storage> {

    /**
     * All instances share this one pool. A cached pool may run tasks on different threads at once,
     * so a setItem followed at once by getItem on the same key has no guaranteed order.
     */
    public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool(); // 创建一个可缓存线程池
    private static String TAG = "PluginAdapter_storage";
    /**
     * getUserData empties and refills this list on every call, and callers receive the list
     * itself, so a later call changes what an earlier caller holds.
     */
    public static ArrayList<SaveLoginBean> arraySaveLogin = new ArrayList<SaveLoginBean>();

    public PluginAdapter_storage_file() {
        this.name = "file";
        this.version = "1.0.0";

        this.apiList.add("setItem");
        this.apiList.add("getItem");
        this.apiList.add("removeItem");
        this.apiList.add("clear");
        this.apiList.add("accountData");
    }

    @Override
    protected void onInit(Context context) {
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);

        mDefaultMsg.put(1, "set_item_error");
        mDefaultMsg.put(2, "get_item_error");
        mDefaultMsg.put(3, "remove_item_error");
        mDefaultMsg.put(4, "clear_item_error");
        // Code 5 has no matching item method; accountData uses it when no account record is found.
        mDefaultMsg.put(5, "not_account_data");
    }

    public void setItem(final Activity activity, Plugin_storage.Opt_setItem opt, final Callback<Plugin_storage.Result_setItem> callback) {
        cachedThreadPool.execute(() -> {
            try {
                SaveFileUtil.saveItemData(activity, opt.key, opt.value);
                if (callback != null) {
                    callback.success(new Plugin_storage.Result_setItem(1));
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(1), e.getMessage()));
                }
            }
        });
    }

    public void getItem(final Activity activity, Plugin_storage.Opt_getItem opt, final Callback<Plugin_storage.Result_getItem> callback) {
        cachedThreadPool.execute(() -> {
            try {
                // Starts from a FileBean built from the requested key and an empty string, so a
                // key with no saved data still reports success.
                FileBean itemBean = new FileBean(opt.key, "");
                ArrayList<FileBean> arrayList = SaveFileUtil.getItemData(activity, opt.key);
                // When SaveFileUtil returns several entries, only the first one is reported.
                if (arrayList.size() > 0) {
                    itemBean = arrayList.get(0);
                }
                if (callback != null) {
                    callback.success(new Plugin_storage.Result_getItem(itemBean));
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(2), e.getMessage()));
                }
            }
        });
    }

    public void removeItem(final Activity activity, Plugin_storage.Opt_removeItem opt, final Callback<Plugin_storage.Result_removeItem> callback) {
        cachedThreadPool.execute(() -> {
            try {
                SaveFileUtil.removeItemData(activity, opt.key);
                if (callback != null) {
                    callback.success(new Plugin_storage.Result_removeItem(1));
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(3), e.getMessage()));
                }
            }
        });
    }

    public void clear(final Activity activity, Plugin_storage.Opt_clear opt, final Callback<Plugin_storage.Result_clear> callback) {
        cachedThreadPool.execute(() -> {
            try {
                // opt is never read, so what gets cleared is decided entirely by
                // SaveFileUtil.clearItemData.
                SaveFileUtil.clearItemData(activity);
                if (callback != null) {
                    callback.success(new Plugin_storage.Result_clear(1));
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(4), e.getMessage()));
                }
            }
        });
    }

    public boolean isEnabled() {
        return true;
    }

    // 获取登录账号信息
    public void accountData(Activity activity, Plugin_storage.Opt_accountData opt, final Callback<Plugin_storage.Result_accountData> callback) {
        Log.i("SaveFileUtil", "【账号数据】" + opt.saveFileName);
        // Runs on the calling thread, unlike the item methods, and that includes the file read.
        ArrayList<SaveLoginBean> loginInfo = PluginAdapter_storage_file.getUserData(activity, opt.saveFileName);
        if (loginInfo != null && loginInfo.size() > 0) {
            // The callback receives the accounts as a JSON array string in Result_accountData,
            // with status 1.
            String bindData = new Gson().toJson(loginInfo);
            Log.i("SaveFileUtil", "【获取到账户数据】--> " + loginInfo.size());
            if (callback != null) {
                callback.success(new Plugin_storage.Result_accountData(1, bindData));
            }
        } else {
            Log.i("SaveFileUtil", "【未获取到账号数据】");
            if (callback != null) {
                // A missing file, an empty file and a file with no three-field record all end here
                // with code 5, because getUserData returns an empty list for each of them.
                callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(5)));
            }
        }
    }


    public static ArrayList<SaveLoginBean> getUserData(Activity activity, String saveFileName) {
        File accountFile = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            // 清空之前的数据
            if (arraySaveLogin == null) {
                arraySaveLogin = new ArrayList<>();
            } else {
                arraySaveLogin.clear();
            }

            // 获取文件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                accountFile = SaveFileUtil.getAccountFile(activity, saveFileName);
            } else {
                accountFile = new File(SaveFileUtil.getDownLoadDir(), "modo/modo_save");
            }
            Log.i("SaveFileUtil", "file--> " + accountFile.getAbsolutePath());
            if (accountFile == null || !accountFile.exists()) {
                Log.i("SaveFileUtil", "文件不存在，返回空列表");
                return arraySaveLogin;
            }

            // 直接使用 FileReader 读取
            fileReader = new FileReader(accountFile);
            bufferedReader = new BufferedReader(fileReader);

            StringBuilder allLines = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined with no separator, so line breaks in the file vanish and a
                // single record may span several lines.
                allLines.append(line);
            }

            // 处理读取到的数据
            Log.i("SaveFileUtil", "allLine length--> " + allLines.length());
            if (allLines.length() > 0) {
                // For example, "a|b|c&&d|e" splits into "a|b|c" and "d|e". A file holding only
                // "&&" gives an empty array, because split drops trailing empty strings.
                String[] userList = allLines.toString().split("&&");
                if (userList.length > 0) {
                    for (int i = 0; i < userList.length; i++) {
                        String userInfo = userList[i];
                        // Skips empty pieces, such as the leading one from "&&a|b|c".
                        if (userInfo != null && !userInfo.isEmpty()) {
                            // The pipe sits in a character class because a bare "|" is a regex
                            // alternation of two empty patterns and would split between every
                            // character.
                            String[] sList = userInfo.split("[|]");
                            // Only records with exactly three fields are kept. "x|y|" yields two
                            // fields because the trailing empty one is dropped, so it is skipped,
                            // while "x||z" keeps its empty middle field and is accepted.
                            if (sList.length == 3) {
                                Log.i("SaveFileUtil", "z----> getUserData record " + i);
                                arraySaveLogin.add(new SaveLoginBean(sList[0], sList[1], sList[2]));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, and records parsed before the failure stay in the
            // returned list.
            Log.e("SaveFileUtil", "读取账号数据时出错: " + e.getMessage());
            e.printStackTrace();

        } finally {
            // 关闭所有打开的资源
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return arraySaveLogin;
    }


}
