// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry: the permissions a pick needs.
package com.luck.picture.lib.permissions;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.luck.picture.lib.config.SelectMimeType;

public class PermissionConfig {
    public static final String[] CAMERA = new String[]{Manifest.permission.CAMERA};

    public static String[] getReadPermissionArray(Context context, int chooseMode) {
        if (Build.VERSION.SDK_INT >= 33) {
            if (chooseMode == SelectMimeType.ofImage()) return new String[]{"android.permission.READ_MEDIA_IMAGES"};
            if (chooseMode == SelectMimeType.ofVideo()) return new String[]{"android.permission.READ_MEDIA_VIDEO"};
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
