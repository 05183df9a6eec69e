/*
 * Finds the React Native version embedded in the bundled asset by reading the whole file into
 * memory and scanning for a version marker. It returns null if the asset cannot be read or the
 * marker is absent.
 */
package com.lorriria.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class ReactNativeVersionReader {
    private final static String TAG = "RNVersionReader";
    private final static String FILE_NAME = "index.android.bundle";

    public static String getReactNativeVersion(Context context) {
        long t1 = System.currentTimeMillis();
        String s = getCharFromBundle(context);
        if (s == null) {
            return null;
        }
        int indexOfVersion = s.indexOf("RN_VERSION=\"v");
        if (indexOfVersion == -1) {
            Log.e(TAG, "无法找到RN版本号");
            return null;
        }

        //RN_VERSION="v1.0.2"; 这样开始
        int startIndex = indexOfVersion + 13;
        int endIndex = startIndex;
        for(;;endIndex++) {
            String matchStr = String.valueOf(s.charAt(endIndex));
            if (!Pattern.matches("^[0-9.]+$",matchStr)) {
                break;
            }
        }
        String version = s.substring(startIndex,endIndex);
        long t2 = System.currentTimeMillis();
        Log.d(TAG, "RN版本:" + version);
        Log.d(TAG, "读取RN版本所花费的时间:" + String.valueOf(t2 - t1) + "ms");
        return version;
    }

    private static String getCharFromBundle(Context context) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open(FILE_NAME), StandardCharsets.UTF_8));
            String str;
            // Lines are joined with no separator, so line breaks are dropped from the text that is
            // searched.
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            br.close();
            Log.d(TAG, "读取RN文件成功");
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "读取RN文件失败");
            e.printStackTrace();
        }
        return null;
    }
}
