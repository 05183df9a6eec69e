/*
 * Shows a full-screen dialog that plays one video from the app's assets or from a URL or path,
 * tells the caller how playback ended, and then dismisses itself, which pauses and releases the
 * player. The static showDialog builds and shows it. onCreate sets up the window, then the
 * optional skip button, and starts playback last. The skip button exists only when a SkipConfig is
 * given: its corner, screen-fraction offsets and image come from that config, and its size is
 * raised to a minimum. Touches reveal it, and lifting the finger starts a timer that hides it
 * again.
 */
package com.lorriria.nt.ability.plugin.game.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dueeeke.videoplayer.player.VideoView;
import com.lorriria.modolibrary.R;
import com.lorriria.util.FileUtil;
import com.lorriria.util.GameVideoUtil;

import java.io.IOException;
import java.io.InputStream;

public class PlayGameVideoDialog extends Dialog {

    private static String TAG = "PlayGameVideoDialog";
    /**
     * Minimum skip button size in dp. It is converted with the screen density before being applied
     * as both the layout size and the view minimum.
     */
    private static final int MIN_SKIP_BUTTON_WIDTH_DP = 88;
    private static final int MIN_SKIP_BUTTON_HEIGHT_DP = 32;

    /**
     * Chooses the video source in initVideo: true opens videoPlayUrl as an asset file descriptor,
     * and false hands it to the player as a URL or path.
     */
    private boolean isAsstesExists = true;
    private String videoPlayUrl = "";
    private boolean isAr = false;
    /**
     * True only when a SkipConfig was supplied. It gates the skip button's visibility and all
     * touch-driven show and hide handling.
     */
    private boolean mCanSkip = false;

    private PlayGameVideoCallback mCallback;

    private ModoVideoView mPlayer;
    private ImageButton mBtnPass;
    private GameVideoUtil.SkipConfig mSkipConfig;

    /**
     * Delay after a finger lifts before the skip button is hidden again; zero or less turns the
     * automatic hide off.
     */
    private int showTimeoutMs = 3000;
    /**
     * Posted on the skip button to call the overridden hide, which hides only the button, not the
     * dialog.
     */
    private final Runnable hideAction = this::hide;

    /**
     * Shows the dialog with no SkipConfig, so the skip button stays hidden for the whole playback.
     */
    public static void showDialog(Activity context, boolean isAsstesExists, String videoPlayUrl, Boolean isAr, PlayGameVideoCallback callback) {
        showDialog(context, isAsstesExists, videoPlayUrl, isAr, null, callback);
    }

    public static void showDialog(Activity context, boolean isAsstesExists, String videoPlayUrl, Boolean isAr, GameVideoUtil.SkipConfig skipConfig, PlayGameVideoCallback callback) {
        PlayGameVideoDialog dialog = new PlayGameVideoDialog(context, isAsstesExists, videoPlayUrl, isAr, skipConfig, callback);
        dialog.show();
    }

    /**
     * Only stores the arguments; views are looked up in onCreate. A null isAr throws when it is
     * unboxed into the boolean field.
     */
    private PlayGameVideoDialog(Context context, boolean asstesExists, String videoPlayUrl, Boolean isAr, GameVideoUtil.SkipConfig skipConfig, PlayGameVideoCallback callback) {
        super(context, R.style.StyleAgreement);
        Log.i(TAG,"---> PlayGameVideoDialog");
        isAsstesExists = asstesExists;
        this.videoPlayUrl = videoPlayUrl;
        this.isAr = isAr;
        mCallback = callback;
        this.mSkipConfig = skipConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_play_game_video);
        Log.i(TAG,"---> onCreate");
        View bgView = findViewById(android.R.id.content);
        if(bgView != null){
            bgView.setBackgroundColor(getContext().getResources().getColor(R.color.plugin_modo_black2));
        }

        // Neither outside touches nor back close the dialog, so it ends only through completion,
        // error, volume failure or the skip button.
        setCanceledOnTouchOutside(false);

        setCancelable(false);

        // Makes the window full-screen and keeps the screen on during playback, with a black
        // window, status bar and navigation bar behind the video.
        Window window = this.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;

            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.plugin_modo_black2)));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(getContext().getResources().getColor(R.color.plugin_modo_black2));
            window.setNavigationBarColor(getContext().getResources().getColor(R.color.plugin_modo_black2));
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // isAr true picks the layout's btn_pass_left view instead of btn_pass.
        mBtnPass = findViewById(isAr ? R.id.btn_pass_left : R.id.btn_pass);
        // 使用 ic_pass_store
        Drawable defaultSkipDrawable = null;
        // getIdentifier returns 0 when the host package has no ic_pass_store mipmap. In that case
        // the library's own icon is used and passImageId becomes null, which tells
        // applyDefaultSkipDrawable to reuse that drawable instead of a resource id.
        Integer passImageId = getContext().getResources().getIdentifier("ic_pass_store", "mipmap", getContext().getPackageName());
        if(passImageId == 0){
            defaultSkipDrawable = getContext().getResources().getDrawable(R.mipmap.ic_pass_store);
            mBtnPass.setImageDrawable(defaultSkipDrawable);
            passImageId = null;
        }else{
            mBtnPass.setImageResource(passImageId);
        }
        // The config's layout and image are applied only when skipping is allowed. Otherwise the
        // button is GONE and stays so, because touch handling also checks mCanSkip.
        mCanSkip = mSkipConfig != null;
        Log.i(TAG, "---> mCanSkip " + mCanSkip);
        mBtnPass.setVisibility(mCanSkip ? View.VISIBLE : View.GONE);
        if(mCanSkip){
            applySkipButtonLayout(mSkipConfig);
            loadSkipButtonImage(mSkipConfig, defaultSkipDrawable, passImageId);
        }
        // The skip is reported to the callback before dismissing, so the callback runs before the
        // player is released.
        mBtnPass.setOnClickListener((v) -> {
            if (mCallback != null) {
                mCallback.onPlayPass();
            }
            doFinish();
        });
        Log.i(TAG,"onCreate: "+videoPlayUrl);
        // Playback starts last, after the window and skip button are configured.
        initVideo(isAsstesExists,videoPlayUrl);
    }

    @Override
    public void dismiss() {
        // 暂停并关闭播放器
        if (mPlayer != null) {
            // Pauses, then releases the player before the dialog closes; completion, error, volume
            // failure and skip all end here.
            mPlayer.pause();
            mPlayer.release();
        }
        super.dismiss();
    }

    private void doFinish() {
        dismiss();
    }

    /**
     * An empty or missing imagePath keeps the icon set in onCreate. Both a decode that yields
     * nothing and any exception fall back to the default icon.
     */
    private void loadSkipButtonImage(GameVideoUtil.SkipConfig skipConfig, Drawable defaultSkipDrawable, Integer passImageId) {
        if(skipConfig == null || TextUtils.isEmpty(skipConfig.imagePath)){
            return;
        }

        try {
            boolean loaded = false;
            if(skipConfig.imageIsAsset){
                // Asset paths are normalized by FileUtil before opening; local paths are used as
                // given.
                String assetPath = FileUtil.normalizeAssetPath(skipConfig.imagePath);
                Log.i(TAG, "loadSkipButtonImage use asset path=" + assetPath);
                loaded = loadAssetDrawable(assetPath);
            }else{
                Log.i(TAG, "loadSkipButtonImage use local path=" + skipConfig.imagePath);
                loaded = loadLocalDrawable(skipConfig.imagePath);
            }

            if(!loaded){
                applyDefaultSkipDrawable(defaultSkipDrawable, passImageId);
            }
        } catch (Exception e) {
            Log.w(TAG, "loadSkipButtonImage error: " + e.getMessage());
            applyDefaultSkipDrawable(defaultSkipDrawable, passImageId);
        }
    }

    /**
     * Decodes the asset into the skip button and resizes the button to fit it. Returns false when
     * the asset can't be opened or decoded, so the caller falls back. The stream is closed in
     * finally on every path.
     */
    private boolean loadAssetDrawable(String assetPath){
        InputStream is = null;
        try {
            is = getContext().getAssets().open(assetPath);
            Drawable drawable = Drawable.createFromStream(is, assetPath);
            if(drawable == null){
                Log.w(TAG, "loadAssetDrawable drawable is null, assetPath=" + assetPath);
                return false;
            }
            mBtnPass.setImageDrawable(drawable);
            ensureMinimumSkipButtonSize(drawable);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "loadAssetDrawable failed, assetPath=" + assetPath + ", err=" + e.getMessage());
            return false;
        } finally {
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(TAG, "loadAssetDrawable close failed: " + e.getMessage());
                }
            }
        }
    }

    private boolean loadLocalDrawable(String localPath){
        // createFromPath returns null when the file is missing or can't be decoded, and that is
        // reported as false.
        Drawable drawable = Drawable.createFromPath(localPath);
        if(drawable == null){
            Log.w(TAG, "loadLocalDrawable failed, localPath=" + localPath);
            return false;
        }
        mBtnPass.setImageDrawable(drawable);
        ensureMinimumSkipButtonSize(drawable);
        return true;
    }

    /**
     * Prefers the host app's resource id, otherwise the library drawable captured in onCreate. It
     * then re-applies the minimum size to whatever image the button now shows.
     */
    private void applyDefaultSkipDrawable(Drawable defaultSkipDrawable, Integer passImageId){
        Log.w(TAG, "loadSkipButtonImage fallback to default drawable");
        if(passImageId != null){
            mBtnPass.setImageResource(passImageId);
        }else if(defaultSkipDrawable != null){
            mBtnPass.setImageDrawable(defaultSkipDrawable);
        }
        Drawable currentDrawable = mBtnPass.getDrawable();
        if(currentDrawable != null){
            ensureMinimumSkipButtonSize(currentDrawable);
        }
    }

    /**
     * Scales the drawable's intrinsic size up, keeping its aspect ratio, until both sides reach
     * the minimum; larger images keep their own size. Does nothing unless the button sits in a
     * RelativeLayout.
     */
    private void ensureMinimumSkipButtonSize(Drawable drawable){
        if(drawable == null || !(mBtnPass.getLayoutParams() instanceof RelativeLayout.LayoutParams)){
            return;
        }

        int minWidth = dpToPx(MIN_SKIP_BUTTON_WIDTH_DP);
        int minHeight = dpToPx(MIN_SKIP_BUTTON_HEIGHT_DP);
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Drawables that report no intrinsic size (zero or negative) take the minimum size
        // exactly, since the scale then comes out as 1.
        if(drawableWidth <= 0 || drawableHeight <= 0){
            drawableWidth = minWidth;
            drawableHeight = minHeight;
        }

        // Example at density 2: the minimum is 176x64 px. A 100x40 drawable gives scale max(1.76,
        // 1.6) = 1.76, so the button becomes 176x70. A 200x80 drawable gives 0.88, which is below
        // 1, so it stays 200x80.
        float scale = Math.max((float) minWidth / drawableWidth, (float) minHeight / drawableHeight);
        int targetWidth = drawableWidth;
        int targetHeight = drawableHeight;
        if(scale > 1f){
            targetWidth = Math.round(drawableWidth * scale);
            targetHeight = Math.round(drawableHeight * scale);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnPass.getLayoutParams();
        // setLayoutParams is called only when the size actually changes, which avoids a needless
        // relayout.
        if(params.width != targetWidth || params.height != targetHeight){
            params.width = targetWidth;
            params.height = targetHeight;
            mBtnPass.setLayoutParams(params);
        }

        mBtnPass.setMinimumWidth(minWidth);
        mBtnPass.setMinimumHeight(minHeight);
        Log.i(TAG, "ensureMinimumSkipButtonSize width=" + targetWidth + ", height=" + targetHeight
                + ", minWidth=" + minWidth + ", minHeight=" + minHeight);
    }

    /**
     * Moves the skip button to one of four corners, with offsets given as fractions of the screen.
     * A missing direction, a parent other than RelativeLayout, or an unknown direction leaves the
     * XML layout untouched.
     */
    private void applySkipButtonLayout(GameVideoUtil.SkipConfig skipConfig) {
        if(skipConfig == null || TextUtils.isEmpty(skipConfig.direction)){
            return;
        }
        if(!(mBtnPass.getLayoutParams() instanceof RelativeLayout.LayoutParams)){
            return;
        }

        // Case and hyphens are normalized, so "Top-Left" and "top_left" are both accepted.
        String dir = skipConfig.direction.toLowerCase().replace('-', '_');
        if(!dir.equals("top_left") && !dir.equals("top_right") && !dir.equals("bottom_left") && !dir.equals("bottom_right")){
            return;
        }

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // All four offsets are computed, but each corner uses only its own two sides. Left and
        // right scale by screen width, top and bottom by screen height.
        int leftPx = percentToPx(skipConfig.left, screenWidth);
        int topPx = percentToPx(skipConfig.top, screenHeight);
        int rightPx = percentToPx(skipConfig.right, screenWidth);
        int bottomPx = percentToPx(skipConfig.bottom, screenHeight);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBtnPass.getLayoutParams();
        // Every parent alignment rule and margin from the XML is cleared first, so the new
        // corner's rules do not combine with the old ones.
        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        params.setMarginStart(0);
        params.setMarginEnd(0);

        // The horizontal offset is written both as a left or right margin and as a start or end
        // margin.
        if(dir.equals("top_left")){
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.leftMargin = leftPx;
            params.topMargin = topPx;
            params.setMarginStart(leftPx);
        }else if(dir.equals("top_right")){
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.rightMargin = rightPx;
            params.topMargin = topPx;
            params.setMarginEnd(rightPx);
        }else if(dir.equals("bottom_left")){
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.leftMargin = leftPx;
            params.bottomMargin = bottomPx;
            params.setMarginStart(leftPx);
        }else if(dir.equals("bottom_right")){
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.rightMargin = rightPx;
            params.bottomMargin = bottomPx;
            params.setMarginEnd(rightPx);
        }

        mBtnPass.setLayoutParams(params);
        Log.i(TAG, "applySkipButtonLayout dir=" + dir
                + ", leftPx=" + params.leftMargin
                + ", topPx=" + params.topMargin
                + ", rightPx=" + params.rightMargin
                + ", bottomPx=" + params.bottomMargin);
    }

    /**
     * Clamps the fraction to 0..1 and truncates the product. For example, 0.05 of a 1080 px width
     * is 54 px, 1.5 is treated as 1, and a non-positive screen size gives 0.
     */
    private int percentToPx(float percent, int screenSize){
        if(screenSize <= 0){
            return 0;
        }
        if(percent < 0f){
            percent = 0f;
        }
        if(percent > 1f){
            percent = 1f;
        }
        return (int) (screenSize * percent);
    }

    private int dpToPx(int dp){
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 88 dp at
        // density 1.5 is 132 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Binds the player to the asset or URL source, connects state changes to the loading view and
     * the end handlers, and then starts playback.
     */
    private void initVideo(boolean asstesExists, String videoPlayUrl) {
        mPlayer = findViewById(R.id.player);

        if(asstesExists){
            AssetFileDescriptor assetsFd = null;
            AssetManager mAssetManager = getContext().getResources().getAssets();
            try {
                // An open failure is only logged here.
                assetsFd = mAssetManager.openFd(FileUtil.normalizeAssetPath(videoPlayUrl));
            } catch (IOException e) {
                Log.i(TAG,"e ==>>>> "+e.toString());
                e.printStackTrace();
            }
            mPlayer.setAssetFileDescriptor(assetsFd);
        }else{
            Log.i(TAG,"path ==>>>> "+videoPlayUrl);
            mPlayer.setUrl(videoPlayUrl);

        }

        mPlayer.setBackgroundColor(getContext().getResources().getColor(R.color.plugin_modo_black2));
        mPlayer.setPlayerBackgroundColor(getContext().getResources().getColor(R.color.plugin_modo_black2));
        mPlayer.setScreenScaleType(0);

        mPlayer.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // The loading indicator shows while preparing or buffering and hides once prepared
                // or buffered. Completion and error end the dialog through their handlers.
                if(playState == VideoView.STATE_BUFFERING || playState == VideoView.STATE_PREPARING){
                    findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
                }
                if(playState == VideoView.STATE_BUFFERED || playState == VideoView.STATE_PREPARED){
                    findViewById(R.id.loadingView).setVisibility(View.GONE);
                }
                if(playState == VideoView.STATE_PLAYBACK_COMPLETED){
                    onPlayCompleted();
                }
                if(playState == VideoView.STATE_ERROR){
                    onPlayError();
                }
            }
        });
        // A failed volume change is reported to the caller as a normal completion, not as an
        // error.
        mPlayer.setCallbackVolumeError(() -> {
            onPlayCompleted();
        });
        mPlayer.start();
    }

    /**
     * The callback runs first, then the dismissal that releases the player; onPlayError below
     * follows the same order.
     */
    private void onPlayCompleted(){
        if(mCallback != null){
            mCallback.onPlayOk();
        }
        doFinish();
    }

    private void onPlayError(){
        if(mCallback != null){
            mCallback.onPlayError();
        }
        doFinish();
    }

    /**
     * Hide the skip button.
     */
    @Override
    public void hide() {
        // Overrides Dialog.hide, so the dialog itself stays on screen. Only a visible skip button
        // is hidden, and any pending delayed hide is cancelled.
        if (mCanSkip && isVisible()) {
            mBtnPass.setVisibility(View.GONE);
            mBtnPass.removeCallbacks(hideAction);
        }
    }

    /**
     * @return visibility of the skip button.
     */
    public boolean isVisible() {
        return mBtnPass.getVisibility() == View.VISIBLE;
    }

    private void hideAfterTimeout() {
        // Removing the pending action before posting means repeated lifts restart a single 3000 ms
        // countdown instead of stacking several.
        mBtnPass.removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            mBtnPass.postDelayed(hideAction, showTimeoutMs);
        }
    }

    /**
     * Show the skip button on touch. It will go away
     * automatically after 3 seconds of inactivity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When skipping is not allowed, touches pass straight through and never reveal the button.
        if (!mCanSkip) {
            return super.dispatchTouchEvent(event);
        }
        // Pressing shows the button and cancels any countdown, so it stays visible while the
        // finger is down; lifting restarts the countdown. The event is always forwarded, so the
        // button's own click still works.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mBtnPass.setVisibility(View.VISIBLE);
            mBtnPass.removeCallbacks(hideAction);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            hideAfterTimeout();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Implemented by the caller to learn how playback ended: onPlayOk on completion or volume
     * failure, onPlayError on a player error, and onPlayPass on a skip tap.
     */
    public interface PlayGameVideoCallback {
        public void onPlayOk();
        public void onPlayError();
        public void onPlayPass();
    }

}
