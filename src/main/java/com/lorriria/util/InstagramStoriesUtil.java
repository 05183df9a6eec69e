package com.lorriria.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Hands an image to the Instagram app's feed or story composer. */
public class InstagramStoriesUtil {

    private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

    /** Shares the image file through the app's HyFileprovider; false when nothing could be started. */
    public static boolean shareToFeed(Activity activity, File imageFile) {
        return share(activity, imageFile, new Intent(Intent.ACTION_SEND), false);
    }

    /** Opens the image as a story background; sourceApplication is the sharing app's Facebook app id. */
    public static boolean shareToStory(Activity activity, File imageFile, String sourceApplication) {
        Intent intent = new Intent("com.instagram.share.ADD_TO_STORY");
        intent.putExtra("source_application", sourceApplication);
        return share(activity, imageFile, intent, true);
    }

    /** The image goes as the intent's data for a story background, else as its stream extra. */
    private static boolean share(Activity activity, File imageFile, Intent intent, boolean asData) {
        try {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".HyFileprovider", imageFile);
            if (asData) {
                intent.setDataAndType(uri, "image/*");
            } else {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }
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
