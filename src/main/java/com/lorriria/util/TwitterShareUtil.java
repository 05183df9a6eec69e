package com.lorriria.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;

import java.io.File;

public class TwitterShareUtil {
    
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String TWITTER_DEEP_LINK_SCHEME = "twitter://post?message=";
    
    /**
     * Check if Twitter is installed on the device
     */
    private static boolean isTwitterInstalled(Activity activity) {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, and any
            // exception maps to false.
            activity.getPackageManager().getApplicationInfo(TWITTER_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Get file URI from file, trying different FileProvider authorities
     */
    private static Uri getFileUri(Activity activity, File file) {
        // The order matters: the first authority that is declared and whose paths cover the file
        // wins.
        String[] providerAuthorities = {
            activity.getPackageName() + ".HyFileprovider",  // Use HyFileprovider first
            activity.getPackageName() + ".fileprovider",     // Then try default fileprovider
            activity.getPackageName() + ".qq.fileprovider"   // Finally try qq.fileprovider
        };
        
        IllegalArgumentException lastException = null;
        
        for (String providerAuthority : providerAuthorities) {
            try {
                // getUriForFile throws IllegalArgumentException for an undeclared authority or a
                // file outside its configured roots. Only that exception moves the loop on to the
                // next authority.
                Uri uri = FileProvider.getUriForFile(activity, providerAuthority, file);
                Log.d("TwitterShareUtil", "Successfully got URI using " + providerAuthority + ": " + uri);
                return uri;
            } catch (IllegalArgumentException e) {
                Log.w("TwitterShareUtil", "Failed to get URI using " + providerAuthority + ": " + e.getMessage());
                lastException = e;
            }
        }
        
        // If all providers fail, throw exception
        String errorMsg = "Failed to get file URI: " + file.getAbsolutePath() + ". File exists: " + file.exists() + ". Tried providers: " + String.join(", ", providerAuthorities);
        Log.e("TwitterShareUtil", errorMsg, lastException);
        // The cause is the exception from the last authority tried.
        throw new IllegalArgumentException(errorMsg, lastException);
    }
    
    /**
     * Share image to Twitter
     * @param activity The activity context
     * @param imageFile The image file to share
     * @param text Optional text to include in the tweet
     */
    public static void shareImageToTwitter(Activity activity, File imageFile, String text) {
        if (!isTwitterInstalled(activity)) {
            Log.w("TwitterShareUtil", "Twitter not installed");
            return;
        }
        
        if (imageFile == null || !imageFile.exists()) {
            Log.w("TwitterShareUtil", "Image file is null or not exists");
            return;
        }

        // Called outside any try, so a failure here ends the share with an exception.
        Uri imageUri = getFileUri(activity, imageFile);
        String mimetype = imageFile.getName().endsWith(".mp4") ? "video/*" : "image/*";

        // Grant URI permissions
        activity.grantUriPermission(TWITTER_PACKAGE, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimetype);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        
        // Add text if provided
        if (text != null && !text.isEmpty()) {
            share.putExtra(Intent.EXTRA_TEXT, text);
        }
        
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the intent to the package means a null resolveActivity below shows that
        // Twitter has no matching activity.
        share.setPackage(TWITTER_PACKAGE);

        // Check if Twitter can handle the intent
        if (activity.getPackageManager().resolveActivity(share, 0) != null) {
            Log.d("TwitterShareUtil", "Twitter can handle image intent directly");
            try {
                safedk_Activity_startActivityForResult(activity, share, 1001);
                return;
            } catch (Exception e) {
                // A failed launch falls through to the final error log.
                Log.w("TwitterShareUtil", "Failed to start Twitter directly: " + e.getMessage());
            }
        }
        
        Log.e("TwitterShareUtil", "No Twitter activity can handle share intent");
    }
    
    /**
     * Share text to Twitter
     * @param activity The activity context
     * @param text The text to share
     */
    public static void shareTextToTwitter(Activity activity, String text) {
        if (!isTwitterInstalled(activity)) {
            Log.w("TwitterShareUtil", "Twitter not installed");
            return;
        }
        
        if (text == null || text.isEmpty()) {
            Log.w("TwitterShareUtil", "Text is null or empty");
            return;
        }
        
        PackageManager pm = activity.getPackageManager();
        
        // Try standard share intent first
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setPackage(TWITTER_PACKAGE);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Each later fallback runs only when this intent doesn't resolve or fails to start.
        if (pm.resolveActivity(shareIntent, 0) != null) {
            try {
                Log.d("TwitterShareUtil", "Twitter can handle text intent directly");
                safedk_Activity_startActivityForResult(activity, shareIntent, 1001);
                return;
            } catch (Exception e) {
                Log.w("TwitterShareUtil", "Failed to start Twitter ACTION_SEND: " + e.getMessage());
            }
        }
        
        // Try Twitter web intent (HTTPS)
        try {
            // Uri.encode percent-encodes the text, so "hi there" becomes "hi%20there". This intent
            // isn't tied to a package, so a browser may handle it.
            String webUrl = "https://twitter.com/intent/tweet?text=" + Uri.encode(text);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            if (pm.resolveActivity(webIntent, 0) != null) {
                Log.d("TwitterShareUtil", "Using Twitter web intent to open composer");
                safedk_Activity_startActivityForResult(activity, webIntent, 1001);
                return;
            }
        } catch (Exception e) {
            Log.w("TwitterShareUtil", "Failed to use Twitter web intent: " + e.getMessage());
        }
        
        // Last fallback: try Twitter deep link
        try {
            String twitterUrl = TWITTER_DEEP_LINK_SCHEME + Uri.encode(text);
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterUrl));
            twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            if (pm.resolveActivity(twitterIntent, 0) != null) {
                Log.w("TwitterShareUtil", "Fallback to Twitter deep link (may open empty composer)");
                safedk_Activity_startActivityForResult(activity, twitterIntent, 1001);
                return;
            }
        } catch (Exception e) {
            Log.w("TwitterShareUtil", "Failed to use Twitter deep link: " + e.getMessage());
        }
        
        Log.e("TwitterShareUtil", "No Twitter activity can handle share intent");
    }

    /**
     * Logs a fixed marker, ignores a null intent, then starts the activity for a result.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent,
            int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
