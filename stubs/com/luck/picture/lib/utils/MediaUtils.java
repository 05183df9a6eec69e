// Stand-in for PictureSelector (com.luck.picture.lib), not served by the registry.
package com.luck.picture.lib.utils;

import android.content.ContentUris;
import android.provider.MediaStore;

public class MediaUtils {
    /** The content uri of a MediaStore item. */
    public static String getRealPathUri(long id, String mimeType) {
        android.net.Uri base;
        if (mimeType != null && mimeType.startsWith("video")) {
            base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType != null && mimeType.startsWith("audio")) {
            base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        return ContentUris.withAppendedId(base, id).toString();
    }
}
