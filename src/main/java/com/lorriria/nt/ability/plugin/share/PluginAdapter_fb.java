/*
 * Shares an image or a link through the Facebook SDK's ShareDialog and reports each outcome as an
 * "fbShareEvent" carrying a Plugin_callback_bean. share checks its arguments. Type "1" downloads
 * and decodes the URL on a background pool and wraps the bitmap in SharePhotoContent. Type "2"
 * builds ShareLinkContent directly. Both go through showShareDialog, which on the UI thread calls
 * doInit when nothing is set up yet or the activity has changed, then shows the dialog. doInit
 * wires activity results into the current CallbackManager and turns the dialog's success, cancel
 * and error callbacks into events.
 */
package com.lorriria.nt.ability.plugin.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.util.PhoneUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginAdapter_fb extends PluginAdapter<Plugin_share> {

    private final static String TAG = "PluginAdapter_fb";
    /**
     * Static and cached, so every instance shares one pool and threads are created only as image
     * downloads need them.
     */
    private static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Replaced on every doInit; onActivityResult forwards only to the latest instance.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * The activity the current shareDialog was built with; showShareDialog compares it by identity
     * to decide whether to rebuild.
     */
    private Activity dialogActivity;

    public PluginAdapter_fb() {
        name = "fb";
        version = "1.0.0";
        apiList.add("share");
        classPath2CheckEnabled = ShareDialog.class.getName();
    }
    private void doInit(Activity activity){
        try {
            // The activity-result listener is added only on the first successful init, so
            // rebuilding for a new activity does not add a second listener; the one listener reads
            // the callbackManager field at event time.
            if (!isInited) {
                Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
                    @Override
                    public void onEvent(String s, ActivityEvent.Data_onActivityResult data_onActivityResult, Emitter emitter) {
                        onActivityResult(data_onActivityResult.activity,data_onActivityResult.requestCode,data_onActivityResult.resultCode,data_onActivityResult.intent);
                    }
                });
            }
            callbackManager = CallbackManager.Factory.create();
            // The dialog is bound to this activity; a share from another activity rebuilds it.
            shareDialog = new ShareDialog(activity);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.i(TAG,"fb callbask onSuccess-> ");
                    emit("fbShareEvent",new Plugin_callback_bean("success","",""));
                }
                @Override
                public void onCancel() {
                    Log.i(TAG,"fb callbask onCancel-> ");
                    emit("fbShareEvent",new Plugin_callback_bean("cancel","",""));
                }

                @Override
                public void onError(FacebookException error) {
                    // These defaults (1100, "unkonwn") stay only when Facebook is installed and
                    // the error carries no message.
                    String code = "1100";
                    String msg = "unkonwn";
                    // The install check wins over the error text: without com.facebook.katana the
                    // code is 1003 whatever the SDK reported.
                    if(!PhoneUtil.checkApkExist(activity,"com.facebook.katana")) {
                        code = "1003";
                        msg = "Facebook is not installed on the current device";
                    }else if(error != null && !TextUtils.isEmpty(error.getMessage())) {
                        msg = error.getMessage();
                        // Only this exact substring maps to 1000; any other message is passed
                        // through with code 1100.
                        if(msg.contains("Unable to show the provided content via the web or the installed version of the Facebook app. Some dialogs are only supported starting API 14.")) {
                            code = "1000";
                        }
                    }
                    Log.i(TAG,"fb callbask error-> "+msg);
                    emit("fbShareEvent",new Plugin_callback_bean("fail",code,msg));
                }
            });
            // Set only after the dialog and its callback are registered. If a rebuild throws
            // earlier, dialogActivity still names the old activity and the check in
            // showShareDialog fails.
            dialogActivity = activity;
            this.isInited = true;
        } catch (Error | Exception e) {
            Log.e(TAG, "Facebook share init failed", e);
        }
    }


    public void share(Activity activity, Plugin_share.Opt_share opts, Callback<Plugin_share.Result_share> callback) {
        Log.i(TAG,"fb share -> ");
        // Bad input is reported as a 1100 failure event instead of being thrown.
        if (activity == null || opts == null || TextUtils.isEmpty(opts.shareContent)) {
            emitShareFailure("invalid Facebook share arguments", null);
            return;
        }

        // 1:图片 2:链接
        if("1".equals(opts.contentType)) {
            // The download runs off the calling thread; showShareDialog moves back to the UI
            // thread to show the dialog.
            cachedThreadPool.execute(() -> {
                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(opts.shareContent);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // 15 seconds each for connecting and for reading.
                    urlConnection.setConnectTimeout(15_000);
                    urlConnection.setReadTimeout(15_000);
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    Bitmap bitmap;
                    try (InputStream inputStream = urlConnection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                    // decodeStream returns null for data it cannot decode; throwing sends that
                    // case to the same catch as network errors.
                    if (bitmap == null) {
                        throw new IllegalStateException("failed to decode Facebook share image");
                    }

                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    showShareDialog(activity, content);
                } catch (Throwable e) {
                    emitShareFailure("Facebook image share failed", e);
                } finally {
                    // Runs whether the share succeeded or failed.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            });
        } else if("2".equals(opts.contentType)) {
            try {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(opts.shareContent))
                        .setQuote(opts.shareTitle)
                        .build();
                showShareDialog(activity, content);
            } catch (Throwable e) {
                emitShareFailure("Facebook link share failed", e);
            }
        } else {
            // A null contentType also lands here, giving the message "unsupported Facebook
            // contentType: null".
            emitShareFailure("unsupported Facebook contentType: " + opts.contentType, null);
        }
    }

    @SuppressWarnings("unchecked")
    private void showShareDialog(Activity activity, ShareContent<?, ?> content) {
        activity.runOnUiThread(() -> {
            try {
                // doInit runs on the UI thread because it constructs a ShareDialog for this
                // activity.
                if (!isInited || dialogActivity != activity) {
                    doInit(activity);
                }
                // Checked again because doInit swallows its own exceptions, so calling it does not
                // prove the dialog exists.
                if (isInited && shareDialog != null && dialogActivity == activity) {
                    shareDialog.show(content);
                } else {
                    throw new IllegalStateException("Facebook ShareDialog is not initialized");
                }
            } catch (Throwable e) {
                emitShareFailure("show Facebook share dialog failed", e);
            }
        });
    }

    /**
     * Example: message "Facebook link share failed" with an exception message "x" yields details
     * "Facebook link share failed: x". A throwable with no message adds nothing. The code is
     * always 1100.
     */
    private void emitShareFailure(String message, Throwable throwable) {
        String details = message;
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            details += ": " + throwable.getMessage();
        }
        if (throwable == null) {
            Log.e(TAG, details);
        } else {
            Log.e(TAG, details, throwable);
        }
        emit("fbShareEvent", new Plugin_callback_bean("fail", "1100", details));
    }

    /**
     * Called from the listener registered in doInit; before the first init callbackManager is null
     * and the result is dropped.
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
