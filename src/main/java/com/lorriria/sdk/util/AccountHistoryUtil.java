/*
 * Lazily loads the account history from preferences as Gson JSON into one cached list, held by an
 * app-wide singleton. addToHistory edits only that cached list, and saveHistory writes it back, so
 * edits are kept only after saveHistory is called. A user name appears once: adding it again moves
 * it to the front with the new password.
 */
package com.lorriria.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorriria.sdk.bean.ModoUserList;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.util.SPUtil;

import java.util.ArrayList;

/**
 * The native login form's account history (prefs "account_history"): the last accounts, newest
 * first, one per user name. Changes are kept in memory until saveHistory.
 */
public class AccountHistoryUtil {

    private static final String KEY = "account_history";
    private static AccountHistoryUtil sInstance;
    private final Context mContext;
    private ModoUserList mList;

    private AccountHistoryUtil(Context context) {
        // Only the application context is kept, so the process-wide instance holds no activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized AccountHistoryUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountHistoryUtil(context);
        }
        return sInstance;
    }

    /** The stored history, or null when none was saved. */
    public ModoUserList getHistory() {
        // Preferences are read only on the first call; after that the cached list is returned,
        // including any unsaved edits.
        if (mList == null) {
            String json = SPUtil.getInstance(mContext).getString(KEY);
            mList = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ModoUserList.class);
        }
        return mList;
    }

    public void addToHistory(String username, String password, ModoUserinfo userinfo) {
        // getHistory loads any saved list first, so a new list is made only when nothing was
        // stored.
        if (getHistory() == null) {
            mList = new ModoUserList();
        }
        // A list decoded from JSON that has no userList leaves that field null.
        if (mList.userList == null) {
            mList.userList = new ArrayList<>();
        }
        // The loop walks backwards so each removal leaves the unvisited indices valid, and every
        // entry with the name is dropped; e.g. adding a to [a, b, a] gives [a(new), b].
        for (int i = mList.userList.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(mList.userList.get(i).getUserName(), username)) {
                mList.userList.remove(i);
            }
        }
        // The passed userinfo object itself is changed and stored in the list.
        userinfo.setUserName(username);
        userinfo.setPassword(password);
        mList.userList.add(0, userinfo);
    }

    public void saveHistory() {
        // Nothing is written when no history was loaded or added.
        if (mList != null) {
            SPUtil.getInstance(mContext).putString(KEY, new Gson().toJson(mList));
        }
    }
}
