package com.lorriria.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Hands an image to the Instagram app's feed composer. */
public class InstagramStoriesUtil {

    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /** Shares the image file through the app's HyFileprovider; false when nothing could be started. */
    public static boolean shareToFeed(Activity activity, File imageFile) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".HyFileprovider", imageFile);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage(INSTAGRAM_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.grantUriPermission(INSTAGRAM_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
