/*
 * Stores saved logins as a Gson JSON list. Each savePwd reads the whole list, drops any entry with
 * the same user name, puts the new entry first and writes the list back at once.
 */
package com.lorriria.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorriria.sdk.bean.SaveLoginBean;
import com.lorriria.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/** Saved logins (user name, password, login type), newest first, one per user name, in prefs "save_login". */
public class SaveLoginUtil {

    private static final String KEY = "save_login";

    public static List<SaveLoginBean> getUserData(Context context) {
        String json = SPUtil.getInstance(context).getString(KEY);
        List<SaveLoginBean> list = TextUtils.isEmpty(json) ? null
                : new Gson().fromJson(json, new TypeToken<List<SaveLoginBean>>() {
                }.getType());
        // Missing or empty preferences give an empty list, so the result is never null and callers
        // can iterate without a check.
        return list == null ? new ArrayList<>() : list;
    }

    public static void savePwd(Context context, String username, String password, String loginType) {
        List<SaveLoginBean> list = getUserData(context);
        // The loop runs backwards so removals keep the unvisited indices valid; e.g. saving b over
        // [a, b] gives [b, a].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(list.get(i).username, username)) {
                list.remove(i);
            }
        }
        SaveLoginBean bean = new SaveLoginBean();
        bean.username = username;
        bean.password = password;
        bean.loginType = loginType;
        list.add(0, bean);
        SPUtil.getInstance(context).putString(KEY, new Gson().toJson(list));
    }
}
