/*
 * Reports whether an asset packaged with the app can be opened, after stripping a leading asset
 * file-URL prefix.
 */
package org.egret.runtime.component.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

	private static final String kAssetFile = "file:////android_asset/";

	static public boolean exist(Context cx, String path) {
		if (path.startsWith(kAssetFile)) {
			path = path.substring(kAssetFile.length());
		}

		boolean ret = false;
		// Opening is the existence test; a missing asset throws IOException, which leaves the
		// result false.
		try {
			InputStream input = cx.getResources().getAssets().open(path);
			if (input != null) {
				ret = true;
			}
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
			}
		} catch (IOException e) {

		}

		return ret;
	}
}
