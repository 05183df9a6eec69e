/*
 * Serves the player plugin's calls by driving a media library's global cache settings and its
 * singleton loader, and replies through each call's callback. Most methods change a global setting
 * and reply at once. getCacheSize and clearCache instead measure or delete a directory on a shared
 * thread pool and reply from that thread. load files its callback in a static map keyed by URI,
 * and each listener event for a URL removes and notifies every callback waiting on that URL, so
 * overlapping loads of one URI share a single outcome.
 */
package com.lorriria.nt.ability.plugin.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.loader.MediaLoader;
import com.aliyun.player.AliPlayerGlobalSettings;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.CacheUtils;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.FileUtil;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginAdapter_player extends PluginAdapter<Plugin_player> {

	public PluginAdapter_player() {
		this.name = "default";
		this.classPath2CheckEnabled = "com.aliyun.player.AliPlayerFactory";
		this.version = "1.0.0";
		this.apiList.add("enableLocalCache");
		this.apiList.add("enableNetworkBalance");
		this.apiList.add("load");
		this.apiList.add("setCacheFileClearConfig");
		this.apiList.add("getCacheSize");
		this.apiList.add("clearCache");
		this.apiList.add("setCacheUrlHashCallback");
	}

	@Override
	protected void setDefaultMsg(Context ctx) {
		// Adds the three negative codes used by load on top of the parent's defaults. load passes
		// them through getSubMsgCodeByOriginCode when it fails a callback.
		super.setDefaultMsg(ctx);
		mDefaultMsg.put(-1, "load_canceled");
		mDefaultMsg.put(-2, "uri_empty");
		mDefaultMsg.put(-3, "load_error");
	}

	/**
	 * Shared by all instances and creates threads as needed, so callbacks from getCacheSize and
	 * clearCache run on a pool thread, not the caller's.
	 */
	public static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

	/**
	 * Maps each URI to the callbacks still waiting on it. Every read and write synchronizes on the
	 * map itself.
	 */
	private static final Map<String, List<Callback<Plugin_player.Result_load>>> loadCallbacks = new HashMap<>();

	private static List<Callback<Plugin_player.Result_load>> takeLoadCallbacks(String url) {
		synchronized (loadCallbacks) {
			// Removing the entry means each callback is notified once. A second event for the same
			// URL, or one for a URL nobody asked for, yields an empty list and does nothing.
			List<Callback<Plugin_player.Result_load>> list = loadCallbacks.remove(url);
			return list != null ? list : new ArrayList<Callback<Plugin_player.Result_load>>();
		}
	}

	public void enableLocalCache(final Activity act, final Plugin_player.Opt_enableLocalCache jsonData, final Callback<Plugin_player.Result_enableLocalCache> callback) {
		AliPlayerGlobalSettings.enableLocalCache(jsonData.enabled, 0, FileUtil.resolvePath(act, jsonData.dir));
		long size = 0;
		if (!TextUtils.isEmpty(jsonData.dir)) {
			if (jsonData.dir.contains("/sdcard/") || jsonData.dir.startsWith("e-doc://") || jsonData.dir.startsWith("e-cache://")) {
				// Bytes divided twice by 1024 and truncated give whole megabytes, e.g. 3221225472
				// bytes becomes 3072. An empty dir leaves size at 0.
				size = (long) (DeviceUtil.getAvailableExternalMemorySize() / 1024f / 1024f);
			} else {
				size = (long) (DeviceUtil.getAvailableInternalMemorySize() / 1024f / 1024f);
			}
		}
		callback.success(new Plugin_player.Result_enableLocalCache(1, size));
	}

	public void enableNetworkBalance(Activity act, Plugin_player.Opt_enableNetworkBalance jsonData, Callback<Plugin_player.Result_enableNetworkBalance> callback) {
		AliPlayerGlobalSettings.enableNetworkBalance(jsonData.enabled);
		callback.success(new Plugin_player.Result_enableNetworkBalance(1));
	}

	public void load(final Activity act, final Plugin_player.Opt_load jsonData, final Callback<Plugin_player.Result_load> callback) {
		if (!TextUtils.isEmpty(jsonData.uri)) {
			final MediaLoader mediaLoader = MediaLoader.getInstance();
			synchronized (loadCallbacks) {
				// Repeated loads of the same URI before it finishes share one list, so a single
				// event answers all of them.
				List<Callback<Plugin_player.Result_load>> list = loadCallbacks.get(jsonData.uri);
				if (list == null) {
					list = new ArrayList<>();
					loadCallbacks.put(jsonData.uri, list);
				}
				list.add(callback);
			}
			// Replaces the singleton's listener on every call. Because callbacks live in the
			// static map, whichever listener is current still reaches every waiting caller for the
			// reported URL.
			mediaLoader.setOnLoadStatusListener(new MediaLoader.OnLoadStatusListener() {
				@Override
				public void onError(String url, int code, String msg) {
					for (Callback<Plugin_player.Result_load> cb : takeLoadCallbacks(url)) {
						if (cb != null) {
							cb.fail(new Msg_player(getSubMsgCodeByOriginCode(-3), new PlayerBean(url, code, msg)));
						}
					}
				}

				@Override
				public void onCompleted(String url) {
					for (Callback<Plugin_player.Result_load> cb : takeLoadCallbacks(url)) {
						if (cb != null) {
							cb.success(new Plugin_player.Result_load(url));
						}
					}
				}

				@Override
				public void onCanceled(String url) {
					for (Callback<Plugin_player.Result_load> cb : takeLoadCallbacks(url)) {
						if (cb != null) {
							cb.fail(new Msg_player(getSubMsgCodeByOriginCode(-1), new PlayerBean(url, null, "canceled")));
						}
					}
				}
			});
			// The callback is registered before loading starts, so an event raised for this URI
			// finds it in the map.
			mediaLoader.load(jsonData.uri, jsonData.duration);
		} else {
			// An empty or null uri fails at once with code -2 and never reaches the loader.
			callback.fail(new Msg_player(getSubMsgCodeByOriginCode(-2), new PlayerBean(jsonData.uri, null, "uri empty")));
		}
	}

	public void setCacheUrlHashCallback(Activity act, final Plugin_player.Opt_setCacheUrlHashCallback jsonData, Callback<Plugin_player.Result_setCacheUrlHashCallback> callback) {
		if (jsonData.enabled) {
			AliPlayerGlobalSettings.setCacheUrlHashCallback(url -> makeHash(url));
		} else {
			// Passing null removes the hash hook.
			AliPlayerGlobalSettings.setCacheUrlHashCallback(null);
		}
		callback.success(new Plugin_player.Result_setCacheUrlHashCallback(1));
	}

	public void setCacheFileClearConfig(Activity act, final Plugin_player.Opt_setCacheFileClearConfig jsonData, Callback<Plugin_player.Result_setCacheFileClearConfig> callback) {
		// The first argument is fixed at 0; only the two MB limits come from the caller.
		AliPlayerGlobalSettings.setCacheFileClearConfig(0, jsonData.maxCapacityMB, jsonData.freeStorageMB);
		callback.success(new Plugin_player.Result_setCacheFileClearConfig(1));
	}

	public void getCacheSize(final Activity act, final Plugin_player.Opt_getCacheSize jsonData, final Callback<Plugin_player.Result_getCacheSize> callback) {
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// An empty resolved path gives size 0, which is still formatted and reported as
				// success.
				String playerCacheDir = FileUtil.resolvePath(act, jsonData.path);
				long size = 0;
				if (!TextUtils.isEmpty(playerCacheDir)) {
					File cacheDir = new File(playerCacheDir);
					size = CacheUtils.getFolderSize(cacheDir);
				}
				if (callback != null) {
					callback.success(new Plugin_player.Result_getCacheSize(CacheUtils.getFormatSize(size)));
				}
			}
		});
	}

	public void clearCache(final Activity act, final Plugin_player.Opt_clearCache jsonData, final Callback<Plugin_player.Result_clearCache> callback) {
		cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String playerCacheDir = FileUtil.resolvePath(act, jsonData.path);
				if (!TextUtils.isEmpty(playerCacheDir)) {
					// The result of the deletion is not checked; the reply is status 1 either way.
					FileUtil.remove(playerCacheDir);
				}
				if (callback != null) {
					callback.success(new Plugin_player.Result_clearCache(1));
				}
			}
		});
	}

	private String makeHash(String key) {
		try {
			if (!TextUtils.isEmpty(key)) {
				Uri uri = Uri.parse(key);
				String head = uri.getScheme() + "://" + uri.getHost();
				if (!head.endsWith("/")) {
					head = head + "/";
				}
				key = key.replaceAll(head, "");
				// For mp4 URLs the first path segment and everything from "?" on are dropped: a
				// remainder "dir/sub/a.mp4?k=v" becomes "sub/a.mp4", so URLs differing only in
				// query hash the same.
				if (key.endsWith(".mp4") || key.contains(".mp4?")) {
					//去掉鉴权参数
					int i = key.indexOf("/");
					int j = key.indexOf("?");
					key = key.substring(i + 1, j == -1 ? key.length() : j);
				}
			}
			return getStrMD5(key);
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		return "";
	}

	private String getStrMD5(String str) {
		if (!TextUtils.isEmpty(str)) {
			try {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				char[] chars = str.toCharArray();
				// Each char is narrowed to its low 8 bits, so characters above 255 lose their high
				// byte before hashing.
				byte[] bytes = new byte[chars.length];
				for (int i = 0; i < chars.length; i++) {
					bytes[i] = (byte) chars[i];
				}
				byte[] md5Bytes = md5.digest(bytes);
				StringBuilder hexValue = new StringBuilder();
				for (int i = 0; i < md5Bytes.length; i++) {
					// Masking with 0xff maps a signed byte into 0..255. Values below 16 get a
					// leading zero so every byte gives two hex digits, e.g. 10 becomes "0A", for a
					// 32-character uppercase result.
					int val = ((int) md5Bytes[i]) & 0xff;
					if (val < 16)
						hexValue.append("0");
					hexValue.append(Integer.toHexString(val));
				}
				return hexValue.toString().toUpperCase();
			} catch (Exception | Error e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
