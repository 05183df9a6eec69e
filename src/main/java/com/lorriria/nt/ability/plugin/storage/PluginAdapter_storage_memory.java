/*
 * Keeps string items in a static HashMap that lasts only as long as the process and is shared by
 * every instance of this adapter. onInit creates the map once. setItem, getItem, removeItem and
 * clear each call init(activity) before touching the map, then report through the callback,
 * mapping exceptions to origin codes 1 to 4 from setDefaultMsg.
 */
package com.lorriria.nt.ability.plugin.storage;

import android.app.Activity;
import android.content.Context;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用内存保存字段
 *
 */
public class PluginAdapter_storage_memory extends PluginAdapter<Plugin_storage> {
	
	/**
	 * Keys are used exactly as given, with no prefix, and the map stays null until onInit runs.
	 */
	private static Map<String, String> mHashMap;
	
	
	public PluginAdapter_storage_memory() {
		this.name = "memory";
		this.version = "1.0.0";
		
		this.apiList.add("setItem");
		this.apiList.add("getItem");
		this.apiList.add("removeItem");
		this.apiList.add("clear");
	}

	@Override
	protected void onInit(Context context) {
		if (mHashMap == null) {
			mHashMap = new HashMap<>();
		}
	}

	public boolean isEnabled() {
		return true;
	}

	@Override
	protected void setDefaultMsg(Context context) {
		super.setDefaultMsg(context);
		
		mDefaultMsg.put(1, "set_item_error");
		mDefaultMsg.put(2, "get_item_error");
		mDefaultMsg.put(3, "remove_item_error");
		mDefaultMsg.put(4, "clear_item_error");
	}

	public void setItem(Activity activity, final Plugin_storage.Opt_setItem opt, final Callback<Plugin_storage.Result_setItem> callback) {
		try {
			init(activity);

			// A null key or value is accepted, because HashMap permits both.
			mHashMap.put(opt.key, opt.value);

			callback.success(new Plugin_storage.Result_setItem(1));
		} catch (Exception e) {
			callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(1), e.getMessage()));
		}
	}

	public void getItem(Activity activity, final Plugin_storage.Opt_getItem opt, final Callback<Plugin_storage.Result_getItem> callback) {
		try {
			init(activity);

			Plugin_storage.Opt_storage data = new Plugin_storage.Opt_storage();
			data.key = opt.key;
			// An unknown key gives a null value here, whereas the preferences and file adapters
			// fall back to an empty string.
			data.value = mHashMap.get(opt.key);
			
			callback.success(new Plugin_storage.Result_getItem(data));
		} catch (Exception e) {
			callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(2), e.getMessage()));
		}
	}

	public void removeItem(Activity activity, Plugin_storage.Opt_removeItem opt, final Callback<Plugin_storage.Result_removeItem> callback) {
		try {
			init(activity);

			mHashMap.remove(opt.key);

			callback.success(new Plugin_storage.Result_removeItem(1));
		} catch (Exception e) {
			callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(3), e.getMessage()));
		}
	}

	public void clear(Activity activity, Plugin_storage.Opt_clear opt, final Callback<Plugin_storage.Result_clear> callback) {
		try {
			init(activity);

			// Empties every entry, since this map holds nothing but this adapter's items.
			mHashMap.clear();

			callback.success(new Plugin_storage.Result_clear(1));
		} catch (Exception e) {
			callback.fail(new Msg_storage(getSubMsgCodeByOriginCode(4), e.getMessage()));
		}
	}
}
