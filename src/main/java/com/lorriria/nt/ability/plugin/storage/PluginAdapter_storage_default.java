/*
 * Stores string items in the SharedPreferences that SPUtil returns during onInit, adding the
 * "storage_" prefix to every key. setItem, getItem and removeItem each act on one prefixed key,
 * while clear walks all entries and removes only those that carry the prefix. Each method reports
 * through the callback and turns any exception into a Msg_storage, using origin codes 1 to 4 from
 * setDefaultMsg.
 */
package com.lorriria.nt.ability.plugin.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.SPUtil;

import java.util.Map;

public class PluginAdapter_storage_default extends PluginAdapter<Plugin_storage> {

	private SharedPreferences mSharedPreferences;

	private static final String PREFEX_KEY = "storage_";
	
	public PluginAdapter_storage_default() {
		this.name = "default";
		this.version = "1.0.0";
		
		this.apiList.add("setItem");
		this.apiList.add("getItem");
		this.apiList.add("removeItem");
		this.apiList.add("clear");
	}

	@Override
	protected void onInit(Context context) {
		// onInit must run before any storage call, because every method dereferences
		// mSharedPreferences.
		mSharedPreferences = SPUtil.getInstance(context).prefs();
	}

	@Override
	protected void setDefaultMsg(Context context) {
		super.setDefaultMsg(context);
		
		mDefaultMsg.put(1, "set_item_error");
		mDefaultMsg.put(2, "get_item_error");
		mDefaultMsg.put(3, "remove_item_error");
		mDefaultMsg.put(4, "clear_item_error");
	}
	
	public void setItem(Activity activity, Plugin_storage.Opt_setItem opt, final Callback<Plugin_storage.Result_setItem> callback) {
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// A key "token" is stored as "storage_token", and a null key becomes "storage_null"
			// through string concatenation.
			editor.putString(PREFEX_KEY + opt.key, opt.value);
			// commit writes synchronously, so success is reported only after the write has been
			// attempted.
			editor.commit();

			callback.success(new Plugin_storage.Result_setItem(1));
		} catch (Exception e) {
			// Origin code 1 is the one setDefaultMsg pairs with "set_item_error". The exception
			// text travels along as the message.
			callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(1), e.getMessage()));
		}
	}

	public void getItem(Activity activity, Plugin_storage.Opt_getItem opt, final Callback<Plugin_storage.Result_getItem> callback) {
		try {
			// A missing key yields the default "", so the caller can't tell an absent item from
			// one stored as an empty string.
			String value = mSharedPreferences.getString(PREFEX_KEY + opt.key, "");

			Plugin_storage.Opt_storage data = new Plugin_storage.Opt_storage();
			data.key = opt.key;
			data.value = value;

			callback.success(new Plugin_storage.Result_getItem(data));
		} catch (Exception e) {
			callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(2), e.getMessage()));
		}
	}

	public void removeItem(Activity activity, Plugin_storage.Opt_removeItem opt, final Callback<Plugin_storage.Result_removeItem> callback) {
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(PREFEX_KEY + opt.key, "");
			editor.remove(PREFEX_KEY + opt.key);
			editor.commit();

			callback.success(new Plugin_storage.Result_removeItem(1));
		} catch (Exception e) {
			callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(3), e.getMessage()));
		}
	}

	/**
	 * Removes only entries with the prefix, so other entries in the same preferences survive a
	 * clear.
	 */
	public void clear(Activity activity, Plugin_storage.Opt_clear opt, final Callback<Plugin_storage.Result_clear> callback) {
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			Map<String, ?> keys = mSharedPreferences.getAll();
			for (Map.Entry<String, ?> entry : keys.entrySet()) {
				if (entry.getKey().startsWith(PREFEX_KEY)) {
					editor.remove(entry.getKey());
				}
			}
			// apply queues the disk write asynchronously, so success is reported before the write
			// completes, unlike the commit used by setItem and removeItem.
			editor.apply();

			callback.success(new Plugin_storage.Result_clear(1));
		} catch (Exception e) {
			callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(4), e.getMessage()));
		}
	}

	public boolean isEnabled() {
		return true;
	}
}
